/*
 * Implements the SIRI service calls on top of the KSoap base. Each call picks a SiriRequests value
 * and collects any extra name/value pairs. sendSoapSiriRequest wraps those pairs with
 * SiriRequest.create and passes the method name, the handler and the request to sendSoapRequest;
 * the handler later receives the reply. The overridden hooks set the namespace, the server
 * address, a tolerant envelope and a null control code, and getResponseAsSoap returns false.
 */
package com.sylaro.controlbus.siri.server;

import android.os.Handler;
import android.util.Pair;

import com.sylaro.servercomm.KSoap;

import java.util.LinkedList;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class KSoapSiri extends KSoap implements SiriWebService
{

    private final boolean DEBUG_SOAP = false;
    private static final String TAG = "controlbus";
    /**
     * Sent as the LinesDetailLevel parameter of every lines discovery call.
     */
    private static final String linesDetailLevel = "full";

    @Override
    public void getStopPoints(Handler handler)
    {
        sendSoapSiriRequest( SiriRequest.SiriRequests.StopPointsDiscovery, handler, null );
    }

    @Override
    public void getLinesDiscovery(Handler handler) {
        LinkedList<Pair<String, String>> params = new LinkedList();
        // This pair is placed after the timestamp and account pairs that SiriRequest adds itself.
        params.add(Pair.create("LinesDetailLevel", linesDetailLevel));
        sendSoapSiriRequest( SiriRequest.SiriRequests.LinesDiscovery, handler, params );
    }

    @Override
    public void getStopMonitoring(String poste, Handler handler) {
        LinkedList<Pair<String, String>> params = new LinkedList();
        // The stop reference goes in as MonitoringRef; SiriRequest puts a ServiceRequestInfo
        // element alongside this call.
        params.add(Pair.create("MonitoringRef", poste));
        sendSoapSiriRequest( SiriRequest.SiriRequests.GetStopMonitoring, handler, params );
    }

    @Override
    public void getVersion(Handler handler) {
        // Calls the version method through sendSoapRequestVoid without building a SiriRequest.
        sendSoapRequestVoid( "version", handler );
    }

    public void sendSoapSiriRequest( SiriRequest.SiriRequests name, Handler handler, LinkedList<Pair<String, String>> params ) {
        // The enum's text, for example "LinesDiscovery", is passed as the method name; null params
        // are allowed and add nothing beyond the default pairs.
        sendSoapRequest( name.toString(), handler, SiriRequest.create(name, params) );
    }



    public KSoapSiri() { super(); }

    @Override
    protected boolean getResponseAsSoap() {
        return false;
    }

    @Override
    public String getNamespace() { return SiriWebService.NAMESPACE; }

    @Override
    protected void addExtraMapping(SoapSerializationEnvelope soapEnvelope) {
        // Lets deserialisation skip reply elements that have no mapped property instead of
        // throwing, and leaves null-valued properties out of the outgoing envelope.
        soapEnvelope.avoidExceptionForUnknownProperty = true;
        soapEnvelope.skipNullProperties=true;
    }

    @Override
    public String getControlCode() {
        // No control code is supplied for SIRI calls.
        return null;
    }

    @Override
    public String getServerUrl() {
        // the system property controlbus.siri.url points it at another server
        return System.getProperty("controlbus.siri.url", SiriWebService.URL);
    }
}
