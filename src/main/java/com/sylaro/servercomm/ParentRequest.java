package com.sylaro.servercomm;

import com.sylaro.utils.MyJSONParser;

import org.json.JSONException;

/**
 * Base de las peticiones: el método del servidor sale del nombre de la clase (GetUser -> getUser)
 * y el cuerpo son sus campos públicos en JSON.
 */
public abstract class ParentRequest {

	public String getUrlMethod() {
		String name = getClass().getSimpleName();
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	public String getJson() throws JSONException {
		return MyJSONParser.parseObjectToJSONClass(this).toString();
	}
}
