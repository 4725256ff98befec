/*
 * Holds a stop-monitoring answer as a tree of public-field classes, running from the delivery info
 * down to each visit's vehicle journey and its call at the stop. getMonitoredStopVisit walks from
 * Answer to StopMonitoringDelivery to its visit array, so callers don't check each level
 * themselves. Times, delays and distances are kept as strings and refs as ints.
 */
package com.sylaro.controlbus.siri.server.responses;

public class GetStopMonitoringResult extends BasicSiriResult {
	
	public ServiceDeliveryInfo ServiceDeliveryInfo;
	public Answer Answer;
	
	public static class ServiceDeliveryInfo {
		public String ResponseTimestamp;
	}

	/**
	 * Returns null, not an empty array, when any level is missing, so callers must null-check
	 * before iterating.
	 */
	public MonitoredStopVisit[] getMonitoredStopVisit() {
		if (Answer!=null && Answer.StopMonitoringDelivery!=null && Answer.StopMonitoringDelivery.MonitoredStopVisit!=null) {
			return Answer.StopMonitoringDelivery.MonitoredStopVisit;
		} else {
			return null;
		}
	}
	
	public static class Answer {
		public StopMonitoringDelivery StopMonitoringDelivery;
	}
	
	public static class StopMonitoringDelivery {
		public boolean Status;
		public String ValidUntil;
		public int MonitoringRef;
		public MonitoredStopVisit[] MonitoredStopVisit;
	}
	
	
	
	public static class MonitoredStopVisit {
		public String RecordedAtTime;
		public int MonitoringRef;
		public MonitoredVehicleJourney MonitoredVehicleJourney;
	}

	public static class MonitoredVehicleJourney {
		public int LineRef; 
		public int DirectionRef;
		public String OperatorRef;
		public String PublishedLineName;
		public String DestinationShortName;
		public String DestinationName;
		public String DirectionName;
		public int OriginRef;
		public String OriginName;
		public String OriginShortName;
		/**
		 * Uses the base class's Location, so coordinates are floats.
		 */
		public Location VehicleLocation;
		public int Velocity;
		public int Bearing;
		public String Delay;
		public boolean Monitored;
		public int RouteRef;
		public int DestinationRef;
		public int CourseOfJourneyRef;
		public MonitoredCall MonitoredCall;
		public int VehicleRef;
	}

	public static class MonitoredCall {
		public String ExpectedArrivalTime;
		public String ExpectedDepartureTime;
		public String DistanceFromStop;
		public int StopPointRef;
		public String StopPointName;
	}

}
