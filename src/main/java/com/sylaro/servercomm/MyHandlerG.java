package com.sylaro.servercomm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sylaro.utils.MyJSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recibe la respuesta de sendAsynchronousRequest bajo "receivedString" y la convierte en T.
 * Vacía o "Error ..." va a onNullReply, un error distinto de 0 a onError y el resto a doAction.
 */
public abstract class MyHandlerG<T> extends Handler {

	private final Class<T> replyClass;

	public MyHandlerG(Class<T> replyClass) {
		super();
		this.replyClass = replyClass;
	}

	public abstract void doAction(T reply) throws IllegalStateException, JSONException, NullPointerException;
	public abstract void onError(T reply);
	public abstract void onNullReply();

	/** Código de error de la respuesta. */
	protected int getError(T reply) {
		return ((BaseReply) reply).error;
	}

	/** Objeto JSON del que se rellena la respuesta. */
	protected JSONObject getReplyObject(JSONObject received) throws JSONException {
		return received;
	}

	@Override
	public void handleMessage(Message msg) {
		String receivedString = msg.getData().getString("receivedString");
		if (receivedString == null || receivedString.length() == 0 || receivedString.startsWith("Error ")) {
			Log.e("BUSLICEO", "MyHandlerG " + replyClass.getSimpleName() + " problema recibiendo: " + receivedString);
			onNullReply();
			return;
		}
		try {
			T reply = MyJSONParser.populateObjectFromJSON(replyClass, getReplyObject(new JSONObject(receivedString)));
			if (getError(reply) != 0) {
				onError(reply);
			} else {
				doAction(reply);
			}
		} catch (JSONException e) {
			Log.e("BUSLICEO", "MyHandlerG " + replyClass.getSimpleName() + " error convirtiendo JSON: " + e.getMessage());
			onNullReply();
		} catch (IllegalStateException e) {
			Log.e("BUSLICEO", "MyHandlerG " + replyClass.getSimpleName() + " IllegalStateException: " + e.getMessage());
			onNullReply();
		} catch (NullPointerException e) {
			Log.e("BUSLICEO", "MyHandlerG " + replyClass.getSimpleName() + " NullPointerException: " + e.getMessage());
			e.printStackTrace();
			onNullReply();
		}
	}
}
