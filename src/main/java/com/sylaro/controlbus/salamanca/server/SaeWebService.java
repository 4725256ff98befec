/*
 * Declares the SAE SOAP contract: the namespace and endpoint, the operation and parameter names
 * sent on the wire, response keys, fixed credentials, and four calls that each take a Handler and
 * return nothing, so any result must come back through that Handler.
 */
package com.sylaro.controlbus.salamanca.server;

import android.os.Handler;

/**
 * Interface with the available Web Services
 */
public interface SaeWebService {
	final String NAMESPACE = "IngeniaSAE";
	final String URL = "http://soap-host.example/ws/service.asmx";

	// Method names
	final String CONSULTAR_LLEGADAS = "ConsultarLlegadas";
	final String DEVUELVE_PARADAS = "DevuelveParadas";
	final static String PUNTOS_LINEAS = "puntosLineas";
	final static String VERSION = "version";
		
	
	// Parameter names
	final static String USERNAME = "username";
	final static String PASSWORD = "password";
	final static String LOGIN = "login";

	// Response keys
	final static String IS_RESPONSE_OK = "is_response_ok";
	final static String ERROR_RESPONSE_CODE = "error_response_code";
	final static String ERROR_RESPONSE_WHY = "error_response_why";
	
	/**
	 * Sent as the username and password properties on every call KSoapSae makes.
	 */
	final static String user = "demo";
	final static String pass = "YOUR_PASSWORD";


	void consultarLlegadas(String codigoPoste, Handler h);
		
	
	void devuelveParadas(Handler h);
	void puntosLineas(Handler h);
	
	void getVersion(Handler h);
}
