/*
 * Stop with its coordinates held as text, plus arrival state, times and delay; getLatitude and
 * getLongitude parse the text again on each call.
 */
package com.sylaro.controlbus.model;

public class StopPoint {
	public String spRef;
	public String spName;
	public String lat;
	public String lon;
	public boolean busArrived;
	public boolean arrivedBorrar;
	public Coordinate location;
	public String estimatedArrivalTime;
	public String expectedArrivalTime;
	public int delay;
	public boolean personArrived;
	
	@Override
	public String toString() {
		return "StopPoint "+spName+" ("+spRef+")";
	}
	
	/**
	 * Reads comma decimals such as "5,66" and returns 0 for null, empty or unparsable text, so a
	 * missing coordinate reads as 0.
	 */
	public static float getSafeFloat(String str) {
		if (str == null || str.isEmpty()) return 0;
		try {
			return Float.parseFloat(str.replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}
	
	public float getLatitude() {
		return getSafeFloat(lat);
	}
	
	public float getLongitude() {
		return getSafeFloat(lon);
	}
}
