package myorg.json;

/**
 * Thrown by XML on malformed text. Unchecked, so handlers may name it in their throws clauses.
 */
public class JSONException extends RuntimeException {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
