/*
 * Sends JSON POST requests to a server API and passes each reply to an Android Handler. Subclasses
 * supply the base URL, an optional control key and a log tag. sendAsynchronousRequest starts an
 * AsyncTask whose background thread calls sendRequest, which makes up to three HTTP attempts, and
 * then handlerRequest, which wraps the reply text in a Message. getSafeIntFromString is a separate
 * helper for parsing numbers.
 */
package com.sylaro.servercomm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AspApiPostServer	{

	public String getRequestUrl(String method){
		return getServerUrl().concat("api/"+method);
	}

	public abstract String getServerUrl();
	public abstract String getControlKey();
	
	public abstract String getTAG();

	// convert InputStream to String
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		// Reads the stream line by line and drops the line breaks, so "a\nb" becomes "ab". The
		// stream is closed before returning, and the reader uses the platform default charset.
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}


	public void sendAsynchronousRequest(ParentRequest request, final Handler handler){


		AsyncTask<ParentRequest, ?, ?> async = new AsyncTask<ParentRequest, Object, Object>() {
			@Override
			protected Object doInBackground(ParentRequest... arg) {
				Log.d(getTAG(), "sendAsynchronousRequest do in background");
				// The reply is read first and then passed on, so the handler gets exactly one
				// message per request, posted from the background thread.
				handlerRequest(sendRequest());
				return null;
			}

			public boolean isNumeric(String str){  
				// Accepts "42" and "-3.5", but not ".5", "1e3" or an empty string.
				return str.matches("-?\\d+(\\.\\d+)?");  // match a number with optional '-' and decimal.  
			}  

			private void handlerRequest(String receivedString){

				Bundle b = new Bundle();

				// Any reply of five characters or fewer is replaced, including the empty string
				// that sendRequest returns after every attempt fails.
				if(receivedString.length()<=5){
					receivedString="Error indeterminado";
				}

				Message msg = new Message();
				msg.setData(b);
				// The handler reads the reply under the key "receivedString".
				b.putString("receivedString", receivedString);
				handler.sendMessage(msg);		

			}

			
			private String sendRequest() {
				String response = "";
				String URL = getRequestUrl(request.getUrlMethod());
				Log.d(getTAG(), "sendAsynchronousRequest sendRequest " + URL);

				InputStream inputStream = null;
				int finalStatus=0;
				HttpURLConnection conn = null;
				// Each pass opens a new connection. A successful read returns at once, and a
				// thrown exception moves on to the next pass.
				for(int i=0; i<3 ; i++){
					try {
						URL url = new URL(URL);
						byte[] postData = request.getJson().getBytes("UTF-8");
						int postDataLength = postData.length;
						conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setInstanceFollowRedirects(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/json"); 
						conn.setRequestProperty("charset", "utf-8");
						conn.setRequestProperty("Content-Length", Integer.toString( postDataLength ));
						 // The X-ControlKey header is sent only when the subclass returns a
						 // non-empty key.
						 if (getControlKey() != null
								&& getControlKey().length() > 0) {
							conn.setRequestProperty("X-ControlKey",getControlKey());
						}
						conn.setUseCaches(false);
						DataOutputStream wr = new DataOutputStream( conn.getOutputStream());
						wr.write( postData );
						
						wr.flush();
						wr.close();
						
						
						Log.d(getTAG(), i + " Conectando a " +URL);
						Log.d(getTAG(), i + " Request: " +request.getJson());

						// HttpURLConnection throws an IOException here for error statuses, so a
						// 4xx or 5xx reply counts as a failed attempt and is retried.
						InputStream in = new BufferedInputStream(conn.getInputStream());

						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder out = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							out.append(line);
						}
						reader.close();
						response = out.toString();
						Log.i(getTAG(), "sendRequest: response: " + response);
						// The finally block still runs before this return and disconnects the
						// connection.
						return response;

			
					}
					catch (final NullPointerException e) {
						e.printStackTrace();
					} 
					catch (final UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (final ClientProtocolException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					}
					catch (Exception e){
						e.printStackTrace();
					}
					finally {
						// every attempt lets its connection go, whether it read a reply or failed
						if (conn != null)
							conn.disconnect();
						// finalStatus stays 0 in this method, so the loop ends through this break
						// only after the third attempt. A success on that attempt has already
						// stored its body in response, which the return after the loop then gives
						// back.
						if (finalStatus == 200 || i == 2){
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							//se sale si es 200 o es el ultimo intento
							break;
						}
					}
					}
					// Reached only when the third attempt has finished, giving the last stored
					// body or "" if no attempt succeeded.
					return response;
				}
				
				@Deprecated
				@SuppressWarnings("deprecation")
				private String oldSendRequest() {
					String response = "";
					String URL = getRequestUrl(request.getUrlMethod());
					Log.d(getTAG(), "sendAsynchronousRequest sendRequest " + URL);

					InputStream inputStream = null;
					
					int i=0;
					// salgo becomes true only after a reply body has been read, which ends the
					// loop.
					boolean salgo=false;
					
					// up to three attempts; stops at the first answer
					while(!salgo && i < 3) {			
						try {
							DefaultHttpClient httpclient = new DefaultHttpClient();
							HttpPost httpost = new HttpPost(URL);
							String req = request.getJson();
							StringEntity se = new StringEntity(req);
							se.setContentType("application/json");
							se.setContentEncoding("UTF-8");
							httpost.setHeader("Accept", "application/json;charset=UTF-8");
							httpost.setHeader("Content-type", "application/json;charset=UTF-8");
							
							if (getControlKey() != null && getControlKey().length() > 0) {
								httpost.setHeader("X-ControlKey", getControlKey());
							}
							httpost.setEntity(se);


							Log.d(getTAG(), "Header Content-type: '" + httpost.getHeaders("Content-type")[0].getValue() + "'");
							Log.d(getTAG(), i + " Conectando a " +URL);
							Log.d(getTAG(), i + " Request: " +req);

							HttpResponse httpResponse = httpclient.execute(httpost);

							inputStream = httpResponse.getEntity().getContent();

							response = convertInputStreamToString(inputStream);
							Log.i(getTAG(), "sendRequest: response: " + response);


							salgo=true;
						} 
						catch (final NullPointerException e) {
							e.printStackTrace();
						} 
						catch (final UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (final ClientProtocolException e) {
							e.printStackTrace();
						} catch (final IOException e) {
							e.printStackTrace();
						}
						catch (Exception e){
							e.printStackTrace();
						}
						finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Incrementing in finally counts every attempt, whether it succeeded
							// or threw.
							i++;
						}
					}

					return response;
				}

		};
		async.execute();

	}


	// Parses s as an int; 0 when it is null, empty or not a number
 	public static int getSafeIntFromString(String s){
		if( s!=null && s.length()>0) {

			try{
				// Returns 0 for a NumberFormatException, for example on "abc" or on "99999999999",
				// which overflows int.
				return Integer.parseInt(s);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		return 0;
	}

/**
 * Always 0 here unless a subclass overrides it.
 */
public int getIdEmpresa(){ return 0;}
}
