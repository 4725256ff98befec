package com.sylaro.servercomm;

/**
 * Campos comunes de las respuestas del servidor JSON: error 0 es correcto.
 */
public class BaseReply {
	public int error;
	public String errorDesc;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " error: " + error + (errorDesc != null ? " - " + errorDesc : "");
	}
}
