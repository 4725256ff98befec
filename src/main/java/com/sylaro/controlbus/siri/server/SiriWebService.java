/*
 * Contract for the SIRI calls, each taking the Handler that receives the reply, plus the service
 * namespace, default address and shared response and method-name keys.
 */
package com.sylaro.controlbus.siri.server;

import android.os.Handler;

public interface SiriWebService
{
    // Constants
    String NAMESPACE    = "http://tempuri.org/";
    /**
     * Default endpoint, used by KSoapSiri unless the controlbus.siri.url system property is set.
     */
    String URL          = "http://203.0.113.10:8015/SIRI/SiriWS.asmx";

    // Response
    String IS_RESPONSE_OK = "is_response_ok";
    String ERROR_RESPONSE_CODE = "error_response_code";
    String ERROR_RESPONSE_WHY = "error_response_why";

    // METHODS NAMES
    String VERSION = "version";
    String CONSULTAR_LLEGADAS = "ConsultarLlegadas";
    String LOGIN = "login";
    String PASSWORD = "password";
    String USERNAME = "username";

    void getStopPoints(Handler handler);
    void getLinesDiscovery(Handler handler);
	void getStopMonitoring(String poste, Handler handler);
	void getVersion(Handler handler);
}
