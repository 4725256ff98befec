package com.sylaro.servercomm;

import com.sylaro.servercomm.serverobjects.BasicServerReply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyHandlerG para respuestas BasicServerReply: si nameReply no está vacío la respuesta va dentro de
 * esa clave.
 */
public abstract class MyHandler<T extends BasicServerReply> extends MyHandlerG<T> {

	private final String nameReply;

	public MyHandler(Class<T> replyClass, String nameReply) {
		super(replyClass);
		this.nameReply = nameReply == null ? "" : nameReply;
	}

	@Override
	protected int getError(T reply) {
		return reply.error;
	}

	@Override
	protected JSONObject getReplyObject(JSONObject received) throws JSONException {
		return nameReply.length() == 0 ? received : received.getJSONObject(nameReply);
	}
}
