/*
 * Models a stop-points discovery answer, where each stop has a ref, a name, a location and the
 * line/direction pairs that serve it.
 */
package com.sylaro.controlbus.siri.server.responses;

public class StopPointsDiscoveryResult extends BasicSiriResult {

	
	private static final long serialVersionUID = 4351038202102262976L;
	
	public Answer Answer;
	
	public static class Answer {
		public AnnotatedStopPointRef [] AnnotatedStopPointRef;
	}
	
	public static class AnnotatedStopPointRef {
		public int StopPointRef;
		public String StopName;
		public Location Location;
		public Lines Lines;
	}

	public static class Lines {
		/**
		 * Package-private, unlike the other fields, so code outside this package can't read it
		 * directly.
		 */
		LineDirection[] LineDirection;
	}
	
	public static class LineDirection {
		public int LineRef;
		public int DirectionRef;
	}

}
