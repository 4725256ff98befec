/*
 * Android Handler that turns reply text into a typed result. handleMessage(Message) reads the text
 * stored under "receivedString" and passes it on. In JSON mode the text is parsed directly;
 * otherwise the <nameReply> element is cut out of the XML, some xmlns attributes are stripped, and
 * the rest is converted with XML.toJSONObject. The matching object is then populated into
 * replyClass through MyJSONParser and passed to doAction. Empty text, text starting with "Error ",
 * a missing element, a null result and the caught exceptions all end in onNullReply.
 * setLoadingFromMemory also switches JSON mode, so it must be called before the message arrives.
 */
package com.sylaro.controlbus.siri.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sylaro.controlbus.siri.server.responses.BasicSiriResult;
import com.sylaro.utils.MyJSONParser;
import com.sylaro.utils.NicePrinting;

import myorg.json.XML;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SiriHandler<T extends BasicSiriResult> extends Handler {

    private Class<T> replyClass;
    protected String nameReply;
    /**
     * Holds the raw text once it passes the empty and "Error " checks, then is replaced by the
     * JSON text after conversion. getReceivedText therefore returns JSON after a good parse, which
     * is the form accepted when isJSON is true.
     */
    private String received = "";
    private boolean loadingFromMemory = false;
	private boolean isJSON = false; // When true the received text is parsed directly as JSON instead of SOAP XML.


    public SiriHandler(Class replyClass, String nameReply) {

        super();
        this.replyClass = replyClass;

        // A null name becomes "", which later makes the whole JSON object be populated instead of
        // a named child.
        this.nameReply = nameReply ==  null?"":nameReply;

    }
    public String getReceivedText() {
        return  received;
    }

    /**
     * Exceptions it throws of these three types are caught in handleMessage and end in
     * onNullReply.
     */
    public abstract void doAction(T result) throws IllegalStateException, JSONException, NullPointerException;		// Function that must do the real work, here as abstract.
    public abstract void onError(T result);
    /**
     * Called for every failure path in handleMessage, including parse exceptions and a null
     * populated object.
     */
    public abstract void onNullReply();

    public void handleMessage(String receivedString) {

        JSONObject jsonReceived = null;
        T result = null;

        // Null is treated as empty, so both it and text such as "Error 500" reach onNullReply
        // without touching received.
        if(receivedString == null)
            receivedString = "";

        if(receivedString.length() == 0 || receivedString.startsWith("Error ")){
            Log.e("BUSLICEO", "SiriHandler Problema recibiendo: "+receivedString);

            onNullReply();
            return;
        }
        else
            received = receivedString;

        try {
            Log.i("BUSLICEO", "SiriHandler " + nameReply + " loadingFromMemory " + loadingFromMemory);
            if (isJSON) {
                long t1 = System.currentTimeMillis();
                jsonReceived = new JSONObject(receivedString);
                long t2 = System.currentTimeMillis();
                Log.i("BUSLICEO", "SiriHandler " + nameReply + " new JSONObject(value) tiempo: " + (t2 - t1));
            } else {

            String tmp = receivedString;

            // With nameReply "StopPointsDelivery" the markers are "<StopPointsDelivery>" and
            // "</StopPointsDelivery>"; the opening tag is found only when written exactly so, with
            // no attributes.
            String ini = "<"+nameReply+">";
            String end = "</"+nameReply+">";

            // sometimes siri returns too much rubble

            int iniPos = receivedString.indexOf(ini);
            // When the closing tag is absent indexOf gives -1, so endPos becomes end.length() - 1,
            // which the check below catches.
            int endPos = receivedString.indexOf(end)+end.length();
            Log.i("BUSLICEO", "SiriHandler " + nameReply + " ini: " + iniPos + " - end: " + endPos );

            // without the reply element (an error or a fault) there is nothing to read
            if (iniPos < 0 || endPos < end.length()) {
                onNullReply();
                return;
            }
            // Keeps the text from the opening tag through the closing tag, dropping the envelope
            // and anything around it.
            tmp = tmp.substring(iniPos, endPos);
            // Removes only these three exact attribute forms, each with its leading space, so they
            // do not turn into xmlns keys in the converted JSON.
            tmp = tmp.replace(" xmlns=\"http://tempuri.org/\"","").replace(" xmlns=\"http://www.siri.org.uk/siri\"","").replace(" xmlns=\"\"","");

            // and convert to json
            long t1 = System.currentTimeMillis();
            jsonReceived = XML.toJSONObject(tmp);
            long t2 = System.currentTimeMillis();
            Log.i("BUSLICEO", "SiriHandler " + nameReply + " XML.toJSONObject tiempo: " + (t2 - t1));
            }

			received = jsonReceived.toString();
			// Text loaded from memory is not logged again.
			if( !loadingFromMemory )
			NicePrinting.truncateLog("BUSLICEO", "SiriHandler " + nameReply + " JSON: "+received);


            // Class-level parser settings, reset before every population.
            MyJSONParser.setPrivacyLevel(0);
            MyJSONParser.DEBUG = false;

            if(jsonReceived != null)
            {
                JSONObject jsonObj;
				// With a name, getJSONObject throws JSONException when the key is missing or is
				// not an object, which leads to onNullReply.
				if( nameReply.length() == 0 ) {
					jsonObj = jsonReceived;
				} else {
					jsonObj = jsonReceived.getJSONObject(nameReply);
				}
                long tx = System.currentTimeMillis();
                result = replyClass.cast( MyJSONParser.populateObjectFromJSON(replyClass,jsonObj) );
                long ty = System.currentTimeMillis();
                Log.i("BUSLICEO", "SiriHandler " + nameReply + " populating tiempo: " + (ty-tx));
            }

            if( result != null ) {
                if( result !=  null) {
                    Log.e( "BUSLICEO", "Todo ok: doAction" );
                    doAction(result);
                } else {
                    Log.e( "BUSLICEO", "Handler Error " );
                    onError(result);
                }
            } else {
                // A null populated object counts as a failed conversion.
                Log.e( "BUSLICEO", "Objeto parseado nulo! :(" );
                onNullReply();	// El JSON no se ha podido transformar por completo en el objeto
            }

        } catch(JSONException jsonexception) {

            // Only these three exception types are caught; any other exception propagates out of
            // handleMessage.
            Log.e( "BUSLICEO", "SiriHandler " + nameReply + " Error convertiendo a JSON. "+jsonexception.getMessage());
            onNullReply();		// El string no se ha podido transformar por completo en el JSON

        } catch (IllegalStateException e) {

            Log.e( "BUSLICEO", "SiriHandler " + nameReply + " IllegalStateException: "+e.getMessage());
            onNullReply();

        } catch (NullPointerException e) {

            Log.e( "BUSLICEO", "SiriHandler " + nameReply + " NullPointerException: "+e.getMessage());
            e.printStackTrace();
            onNullReply();

        }
    }

    public void handleMessage(Message msg) {

        // A missing key gives null, which handleMessage treats as an empty reply.
        String receivedString = msg.getData().getString("receivedString");
        handleMessage( receivedString );
    }

    public void setLoadingFromMemory(boolean loadingFromMemory) {
        // Also switches JSON mode; a later setIsJSON call can override it.
        this.loadingFromMemory = loadingFromMemory;
        setIsJSON(loadingFromMemory);
    }

	public void setIsJSON(boolean isJSON) { this.isJSON = isJSON; }
	
    public boolean getLoadingFromMemory() {
        return loadingFromMemory;
    }

    /** Handler that just logs the outcome and does nothing with the result, success or failure. */
    public static class SiriHandlerVoid extends SiriHandler {
        public SiriHandlerVoid(Class replyClass, String nameReply) {
            super( replyClass, nameReply);
        }

        @Override
        public void doAction(BasicSiriResult result) throws IllegalStateException, JSONException, NullPointerException {
            Log.i( "BUSLICEO", "SiriHandlerVoid action ok " );
        }

        @Override
        public void onError(BasicSiriResult result) {
            Log.i( "BUSLICEO", "SiriHandlerVoid error reply " );

        }

        @Override
        public void onNullReply() {
            Log.i( "BUSLICEO", "SiriHandler null reply " );
        }
    }
}
