/*
 * Shared base giving response models a float latitude/longitude type and a Point subtype.
 */
package com.sylaro.controlbus.siri.server.responses;

public class BasicSiriResult {
	
	public static class Location {
		public float Latitude;
		public float Longitude;
	}
	
	public static class Point extends Location { }
}
