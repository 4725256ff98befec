package com.sylaro.servercomm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Base of the SOAP clients (.asmx, SOAP 1.1). The request runs on a background thread; the reply
 * arrives at the handler as a Message whose data holds it under "receivedString". On any failure
 * that text starts with "Error ".
 */
public abstract class KSoap {

	private static final int TIMEOUT = 20000;

	public abstract String getNamespace();
	public abstract String getServerUrl();
	public abstract String getControlCode();

	// Parameters added to every request; none by default
	public LinkedList<PropertyInfo> getExtraParams() {
		return null;
	}

	// true: the handler gets the method's result as text; false: the raw XML received
	protected boolean getResponseAsSoap() {
		return true;
	}

	protected void addExtraMapping(SoapSerializationEnvelope soapEnvelope) {
	}

	public PropertyInfo createPropertyInfo(String name, Object value) {
		PropertyInfo p = new PropertyInfo();
		p.setName(name);
		p.setValue(value);
		p.setType(value != null ? value.getClass() : PropertyInfo.STRING_CLASS);
		p.setNamespace(getNamespace());
		return p;
	}

	public void sendSoapRequestVoid(String method, Handler h) {
		sendSoapRequest(method, h, new PropertyInfo[0]);
	}

	public void sendSoapRequest(String method, Handler h, PropertyInfo... params) {
		SoapObject request = new SoapObject(getNamespace(), method);
		for (PropertyInfo p : params)
			request.addProperty(p);
		send(method, h, request);
	}

	// body goes inside the method element: <method xmlns=namespace><body .../></method>
	public void sendSoapRequest(String method, Handler h, SoapObject body) {
		SoapObject request = new SoapObject(getNamespace(), method);
		request.addSoapObject(body);
		send(method, h, request);
	}

	private void send(final String method, final Handler h, final SoapObject request) {
		LinkedList<PropertyInfo> extra = getExtraParams();
		if (extra != null)
			for (PropertyInfo p : extra)
				request.addProperty(p);

		new Thread() {
			@Override
			public void run() {
				String receivedString;
				try {
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					addExtraMapping(envelope);

					HttpTransportSE transport = new HttpTransportSE(getServerUrl(), TIMEOUT);
					transport.debug = true;
					Log.d("BUSLICEO", "KSoap " + method + " -> " + getServerUrl());
					transport.call(getNamespace() + method, envelope);
					Log.d("BUSLICEO", "KSoap request: " + transport.requestDump);

					receivedString = getResponseAsSoap() ? envelope.getResponse().toString() : transport.responseDump;
				} catch (Exception e) {
					Log.e("BUSLICEO", "KSoap " + method + " error: " + e);
					receivedString = "Error " + e;
				}

				Bundle b = new Bundle();
				b.putString("receivedString", receivedString);
				Message msg = new Message();
				msg.setData(b);
				h.sendMessage(msg);
			}
		}.start();
	}
}
