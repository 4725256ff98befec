/*
 * Sends each SAE web service call as a SOAP request through the inherited sendSoapRequest, passing
 * the operation name from SaeWebService, the caller's Handler and the fixed user and pass
 * credentials as named properties. Only consultarLlegadas adds a third property, the stop code.
 * getNamespace and getServerUrl hand the interface's NAMESPACE and URL back to the base class.
 */
package com.sylaro.controlbus.salamanca.server;

import android.os.Handler;

import com.sylaro.servercomm.KSoap;

import java.util.LinkedList;

import org.ksoap2.serialization.PropertyInfo;

/**
 * SOAP client for the SAE web service, built on KSoap.
 */
public class KSoapSae extends KSoap implements SaeWebService {

	private static final String TAG = "controlbus";
	
	private final boolean DEBUG_SOAP = false;	
	
	@Override
	public void consultarLlegadas(String parada,Handler h) {
		// The caller's parada is sent under the name codigoPoste, the name the interface uses for
		// this argument.
		sendSoapRequest(CONSULTAR_LLEGADAS,
				h,
				createPropertyInfo(USERNAME, user),
				createPropertyInfo(PASSWORD, pass),
				createPropertyInfo("codigoPoste", parada));
		
	}
	
	@Override
	public void devuelveParadas(Handler h) {
		sendSoapRequest(DEVUELVE_PARADAS,
				h,
				createPropertyInfo(USERNAME, user),
				createPropertyInfo(PASSWORD, pass));
	}
	
	@Override
	public void puntosLineas(Handler h) {
		sendSoapRequest(PUNTOS_LINEAS,
				h,
				createPropertyInfo(USERNAME, user),
				createPropertyInfo(PASSWORD, pass));
	}
	@Override
	public void getVersion(Handler h) {
		sendSoapRequest(VERSION, h,
				createPropertyInfo(USERNAME, user),
				createPropertyInfo(PASSWORD, pass));
	}
	

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}
	

	@Override
	public String getServerUrl() {
		return URL;
	}
	

	@Override
	public LinkedList<PropertyInfo> getExtraParams() {
		return null;
	}
	
	@Override
	public String getControlCode() {
		return null;
	}

}
