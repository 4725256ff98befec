/*
 * Turns a Directions API JSON response into Directions, Route and Step objects. parse() reads the
 * whole response from the inherited input stream into one string. parseDirections then builds one
 * Route per entry in "routes". parseRoute reads the first leg and hands each of its steps to
 * parseStep, which adds transit details when the step's travel mode is transit. The static methods
 * also accept a JSON string or object already in hand. Errors are logged: parse() and the
 * deprecated parseRoute() return null, while parseDirections returns whatever routes it built
 * before the failure.
 */
package com.google.maps.android.personal;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.personal.model.Directions;
import com.google.maps.android.personal.model.Route;
import com.google.maps.android.personal.model.Step;
import com.google.maps.android.personal.model.TransitDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleParser extends XMLParser implements Parser{

	
	private static final String TAG = "android-maps-utils";

	public GoogleParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public Directions parse() {
		// Stays null if reading or parsing throws, since every exception is caught below and only
		// logged.
		Directions directions=null;
		try {
			String result = convertStreamToString(this.getInputStream());
			directions = parseDirections(result);
		} catch (Exception e) {
			Log.e(TAG, "Google JSON Parser - " + feedUrl);
			e.printStackTrace();
		} 
		return directions;
	}
	
	/**
	 * Parses only the first element of "routes"; an empty array, bad JSON or any other exception
	 * is logged and gives null.
	 */
	@Deprecated
	public Route parseRoute(){
		
		try {
			String result = convertStreamToString(this.getInputStream());
			JSONObject jObject = new JSONObject(result);
			JSONArray jRoutes = jObject.getJSONArray("routes");
			JSONObject jRoute = jRoutes.getJSONObject(0);
			return parseRoute(jRoute);
		} catch (JSONException e) {
			Log.e(TAG, "Google JSON Parser - JSONException parseando route " + e + ": " + e.getMessage() + " - " + feedUrl);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, "Google JSON Parser - " + feedUrl);
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static Directions parseDirections(String dir) throws JSONException {
		return parseDirections(new JSONObject(dir));
	}
	
	/**
	 * A failure in any route stops the loop but keeps the routes added so far, so callers get a
	 * possibly partial but non-null result; a missing "routes" key gives an empty Directions.
	 */
	public static Directions parseDirections(JSONObject jObject) {
		Directions directions = new Directions();
		try {
			JSONArray jRoutes = jObject.getJSONArray("routes");
			
			int num = jRoutes.length();
			for (int i=0; i<num; i++) {
				JSONObject jRoute = jRoutes.getJSONObject(i);
				Route route = parseRoute(jRoute);
				directions.addRoute(route);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Google JSON Parser - JSONException parseando directions " + e + ": " + e.getMessage() + " - " );
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, "Google JSON Parser -  " + e + ": " + e.getMessage() + " - " );
			e.printStackTrace();
		} 
		return directions;
	}
	
	public static Route parseRoute(String route)throws JSONException {
		return parseRoute(new JSONObject(route));
	}
	
	public static Route parseRoute(JSONObject jRoute) throws JSONException{
		Route route = new Route();

		JSONArray jLegs = jRoute.getJSONArray("legs");
		// Only the first leg is read, so the name, distance, duration and steps all describe that
		// leg alone.
		JSONObject jLeg = jLegs.getJSONObject(0);

		// For example, start "A" and end "B" give the name "A a B".
		String nombre = jLeg.getString("start_address") + " a " + jLeg.getString("end_address");
		route.setName(nombre);

		String copyrights = jRoute.getString("copyrights");
		route.setCopyright(copyrights);

		// Takes the numeric "value" of the leg's distance and duration, not their display text.
		route.setDistance(jLeg.getJSONObject("distance").getInt("value"));
		route.setDuration(jLeg.getJSONObject("duration").getInt("value"));

		// isNull(0) is true for an empty array, because index 0 holds no value, so warnings are
		// only copied when a first warning exists.
		if(!jRoute.getJSONArray("warnings").isNull(0)){
			JSONArray jWarnings = jRoute.getJSONArray("warnings");
			for (int i=0; i<jWarnings.length();i++){
				route.addWarning(jWarnings.getString(i));
			}
		}

		
		JSONObject boundNE = jRoute.getJSONObject("bounds").getJSONObject("northeast");
		JSONObject boundSW = jRoute.getJSONObject("bounds").getJSONObject("southwest");
		route.setBoundsNorthEast(new LatLng(boundNE.getDouble("lat"), boundNE.getDouble("lng")));
		route.setBoundsSouthWest(new LatLng(boundSW.getDouble("lat"), boundSW.getDouble("lng")));
		
		
		JSONArray jSteps = jLeg.getJSONArray("steps");
		int num = jSteps.length();
		for (int j=0; j<num; j++) {
			JSONObject jStep = jSteps.getJSONObject(j);
			Step step = parseStep(jStep);
			
			// addStep also adds the step's length to the route's running length and appends its
			// decoded polyline points, so steps must be added in travel order.
			route.addStep(step);
		}

		return route;
	}
	
	
	/*
	 * Parses one step of a leg: locations, distance, duration, instructions,
	 * polyline, travel mode and, for transit steps, the transit details.
	 */
	public static Step parseStep(JSONObject jStep) throws JSONException{
		
		JSONObject jSPoint = jStep.getJSONObject("start_location");
		LatLng startPoint = new LatLng(jSPoint.getDouble("lat"), jSPoint.getDouble("lng"));
		
		
		JSONObject jEPoint = jStep.getJSONObject("end_location");
		LatLng endPoint = new LatLng(jEPoint.getDouble("lat"), jEPoint.getDouble("lng"));
		// The same numeric distance is stored below as both the step's length and its distance.
		int length = jStep.getJSONObject("distance").getInt("value");
		String dist = jStep.getJSONObject("distance").getString("text");
		
		Step step = new Step();
		step.setStartPoint(startPoint);
		step.setEndPoint(endPoint);
		step.setLength(length);
		step.setDuration(jStep.getJSONObject("duration").getInt("value"));
		step.setDuration(jStep.getJSONObject("duration").getString("text"));
		step.setDistance(length);
		step.setDistance(dist);
		// Removes every match of a pattern running from '<' to '>', so the markup in the
		// instruction is dropped and only its text remains.
		String inst = jStep.getString("html_instructions").replaceAll("<(.*?)*>", "");
		step.setInstruction(inst);

		step.setPolyline(jStep.getJSONObject("polyline").getString("points"));
		
		
		// The travel mode must be set before the isTransit() check below, because that check reads
		// it from the step.
		String travel = jStep.getString("travel_mode");
		step.setTravelMode(travel);
		
		
		if(step.isTransit()){
			JSONObject trans = jStep.getJSONObject("transit_details");
			
			JSONObject aStop = trans.getJSONObject("arrival_stop").getJSONObject("location");
			JSONObject dStop = trans.getJSONObject("departure_stop").getJSONObject("location");
			
			TransitDetails td = new TransitDetails();
			td.setEnd(new LatLng(aStop.getDouble("lat"), aStop.getDouble("lng")));
			td.setStart(new LatLng(dStop.getDouble("lat"), dStop.getDouble("lng")));
			td.setArrivalTime(trans.getJSONObject("arrival_time").getString("text"));
			td.setDepartureTime(trans.getJSONObject("departure_time").getString("text"));
			
			td.setArrivalStopName(trans.getJSONObject("arrival_stop").getString("name"));
			
			
			td.setHeadsign(trans.getString("headsign"));
			td.setNumStops(trans.getInt("num_stops"));
			// headway and short_name are optional: a missing headway leaves the field unset, and a
			// missing short_name is only logged.
			if(trans.has("headway")){
				td.setHeadway(trans.getInt("headway"));
			}
			
			//empiezo con Line
			JSONObject lineJS = trans.getJSONObject("line");
			td.setName(lineJS.getString("name"));
			if(lineJS.has("short_name")){
				td.setShortName((lineJS.getString("short_name")));
			}else{
				Log.e(TAG, "ERROR - line JS no tiene 'short_name': " + lineJS.toString());
			}
			
			td.setLineColor(lineJS.getString("color"));
			
			// Only the first agency of the line is used; a missing agency url is stored as an
			// empty string.
			JSONObject agency = lineJS.getJSONArray("agencies").getJSONObject(0);
			td.setAgencyName(agency.getString("name"));
			String url = "";
			if(agency.has("url")){
				url = agency.getString("url");
			}
			td.setAgencyUrl(url);
			
			td.setVehicleIcon(lineJS.getJSONObject("vehicle").getString("icon"));
			
			step.setTransitDetails(td);
		}

		return step;
	}
	
	
	
	/** converts InputStream to String, joining its lines without line breaks, and closes the stream
	 * 
	 * @param in
	 * @return a String with the content read; on a read error, what was read up to that point
	 */
	private static String convertStreamToString(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sBuf = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sBuf.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "Google parser, stream2string");
		} finally {
			try {
				// Closing the stream here means the same stream cannot be read again after
				// parsing.
				in.close();
			} catch (IOException e) {
				Log.e(TAG, "Google parser, stream2string");
			}
		}
		return sBuf.toString();
	}
}
