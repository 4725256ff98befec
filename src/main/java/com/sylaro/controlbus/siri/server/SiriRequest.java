/*
 * Builds the ksoap2 SoapObject tree for SIRI calls: an outer "request" element holding one or two
 * inner elements. Each inner element carries a timestamp, and usually the account id and key,
 * followed by the caller's pairs as string properties in the SIRI namespace. For GetStopMonitoring
 * the inner Request holds only the timestamp and the caller's pairs. A separate ServiceRequestInfo
 * element, which carries the account pairs, is placed before it.
 */
package com.sylaro.controlbus.siri.server;

import android.util.Pair;

import com.sylaro.utils.MyDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SiriRequest extends SoapObject
{
	/**
	 * Sent as AccountId and AccountKey on every inner element except the GetStopMonitoring
	 * Request.
	 */
	private static final String ACCOUNT_ID  = "YOUR_ACCOUNT_ID";
    private static final String ACCOUNT_KEY = "YOUR_ACCOUNT_KEY";

    public static final String NAMESPACE    = "http://www.siri.org.uk/siri";
    /**
     * Written as the version attribute on every inner element except ServiceRequestInfo.
     */
    private static final String VERSION     = "2.0";

    /**
     * toString returns the text given to each constant, which here equals the constant's own name.
     */
    public enum SiriRequests
    {
        StopPointsDiscovery ("StopPointsDiscovery"),
        LinesDiscovery ("LinesDiscovery"),
        GetStopMonitoring ( "GetStopMonitoring"),
        ServiceRequestInfo("ServiceRequestInfo");

        private final String name;

        SiriRequests(String s) {
            name = s;
        }

        public String toString(){
            return this.name;
        }
    }

    public static SiriRequest create( SiriRequests name, LinkedList<Pair<String, String>> params )
    {
        // GetStopMonitoring yields request → ServiceRequestInfo (timestamp, AccountId, AccountKey)
        // followed by Request (timestamp, MonitoringRef). Other names yield request → Request
        // only.
        return  (name.equals( SiriRequests.GetStopMonitoring )?
       new SiriRequest (
                SiriRequestInner.create(name, params),SiriRequestInner.create( SiriRequests.ServiceRequestInfo, null )) :
       new SiriRequest( SiriRequestInner.create(name, params) ) ) ;
    }

    public static boolean addTimestamp( List<Pair<String, String>> params )
    {
        // The current time, formatted by MyDate.stringForSiri, becomes the RequestTimestamp value.
        return params.add( new Pair( "RequestTimestamp", new MyDate(new Date().getTime()).stringForSiri() ));
    }

    public static boolean addIdKey( List<Pair<String, String>> params )
    {
        // && short-circuits, so AccountKey is added only if adding AccountId returned true, which
        // an ArrayList always does.
        return params.add( new Pair( "AccountId", ACCOUNT_ID ) ) && params.add(new Pair("AccountKey", ACCOUNT_KEY));
    }

    public static boolean addTimeAndIdKey( List<Pair<String, String>> params )
    {
        return addTimestamp(params) && addIdKey(params);
    }

    public static class SiriRequestInner extends SoapObject {

        public static SiriRequestInner create(SiriRequests requestName, LinkedList<Pair<String, String>> paramsRequest )
        {
            // A fresh list keeps the order timestamp, account pairs, then caller pairs, and leaves
            // the caller's list unchanged.
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

            switch(requestName)
            {
                case GetStopMonitoring:
                    addTimestamp(params);
                    break;

                default:
                    addTimeAndIdKey(params);
                    break;

            }

            // Every inner element is named "Request" except ServiceRequestInfo.
            String rootName = "Request";

            switch (requestName)
            {
                case ServiceRequestInfo:
                    rootName = "ServiceRequestInfo";
                    break;

                default:
                    break;
            }


            if(paramsRequest != null)
                params.addAll(paramsRequest);

            return new SiriRequestInner( params, rootName );
        }

        public SiriRequestInner( List<Pair<String, String>> params, String rootName ) {
            // The element itself has an empty namespace; only its child properties use the SIRI
            // namespace.
            super("", rootName);

            if(!rootName.equals("ServiceRequestInfo"))
                super.addAttribute("version", VERSION);
            // Every inner element gets an empty xmlns attribute, ServiceRequestInfo included.
            addAttribute("xmlns", "");

            // Añadir los parámetros
            if( params != null ) {
                ListIterator<Pair<String, String>> li = params.listIterator();

                while( li.hasNext() ) {
                    Pair<String,String> pair = li.next();
                    PropertyInfo p = new PropertyInfo();
                    // Each pair becomes one string property in list order; for LinesDiscovery that
                    // is RequestTimestamp, AccountId, AccountKey, LinesDetailLevel.
                    p.setName(pair.first);
                    p.setValue(pair.second);
                    p.setType(PropertyInfo.STRING_CLASS);
                    p.setNamespace(NAMESPACE);
                    addProperty(p);
                }
            }
        }
    }

    public SiriRequest( SiriRequestInner request )
    {
        // Outer wrapper element named "request" in no namespace.
        super("","request");

        this.addSoapObject(request);
    }

    public SiriRequest( SiriRequestInner request, SiriRequestInner serviceRequestInfo  )
    {
        super("","request");

        // ServiceRequestInfo is added first, so it comes before the Request element in the output.
        this.addSoapObject(serviceRequestInfo);
        this.addSoapObject(request);
    }
}
