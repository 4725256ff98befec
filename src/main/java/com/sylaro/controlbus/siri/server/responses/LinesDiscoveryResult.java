/*
 * Models a lines-discovery answer in which each line has a name, an optional colour extension and
 * up to two directions of ordered stops with shape points. Helpers split the line name on '-' into
 * origin and destination, and turn the integer colour into an Android colour. Other helpers join
 * the stops, or the first stop's shape points, of the first two directions into one array through
 * BoxOfUtils.mergeArrays. When a needed level is missing these helpers return an empty array and
 * log an error instead of returning null.
 */
package com.sylaro.controlbus.siri.server.responses;

import android.graphics.Color;
import android.util.Log;

import com.sylaro.utils.BoxOfUtils;

public class LinesDiscoveryResult extends BasicSiriResult {
	
	public Answer Answer;	
	
	public static class Answer {
		public AnnotatedLineRef[] AnnotatedLineRef;
	}
	
	public static class AnnotatedLineRef {
		public int LineRef;
		public String LineName;
		public boolean Monitored;
		public Directions Directions;
		public Extensions Extensions;

		/**
		 * Returns the text before the first '-', untrimmed, so "Centro - Playa" gives "Centro ". A
		 * null LineName throws.
		 */
		public String getOrigenName() {
			return LineName.split("-")[0];
		}
		
		/**
		 * Returns the second '-' segment, trimmed, or "" when there is no '-'. "Centro - Playa"
		 * gives "Playa", and any third segment is ignored.
		 */
		public String getDestinoName() {
			String[] names = LineName.split("-");
			return hasDestinoName() ? names[1].trim() : "";
		}
		
		private boolean hasDestinoName() {
			return LineName.split("-").length>1;
		}
		
		/**
		 * Falls back to black when there are no extensions or the colour is 0. For example,
		 * 0xFF1E88E5 becomes "#ff1e88e5", an opaque ARGB colour, and 0x0000FF "#0000ff".
		 */
		public int getColor() {
			int color = Color.BLACK;
			
			if(Extensions!=null && Extensions.LineColor != 0) {
				// zero-padded: 6 digits (RGB) or, with alpha, 8 (ARGB)
				String hexColor =  String.format((Extensions.LineColor >>> 24) == 0 ? "%06x" : "%08x", Extensions.LineColor);
				if (!hexColor.startsWith("#")) hexColor = "#" + hexColor;
				color = Color.parseColor(hexColor);
			}
			
			return color;
		}
	}
	
	public static class Directions {
		public Direction[] Direction;

		/**
		 * Uses only the shape of the first stop-pattern entry of each direction: direction 0's
		 * points, with direction 1's appended when present. Returns an empty array when any level
		 * of direction 0 is missing.
		 */
		public Point[] getPathLine() {
			Point[] pathLine = new Point[0];
			if (Direction!=null && Direction.length>0 && Direction[0]!=null && Direction[0].Stops!=null && 
					Direction[0].Stops.StopPointInPattern!=null && Direction[0].Stops.StopPointInPattern.length>0 && Direction[0].Stops.StopPointInPattern[0]!=null && 
					Direction[0].Stops.StopPointInPattern[0].OnwardLinkShape!=null && 
					Direction[0].Stops.StopPointInPattern[0].OnwardLinkShape.Point!=null) {
				pathLine = Direction[0].Stops.StopPointInPattern[0].OnwardLinkShape.Point;
				if (Direction.length>1 && Direction[1]!=null && Direction[1].Stops!=null && 
						Direction[1].Stops.StopPointInPattern!=null && Direction[1].Stops.StopPointInPattern.length>0 && Direction[1].Stops.StopPointInPattern[0]!=null && 
						Direction[1].Stops.StopPointInPattern[0].OnwardLinkShape!=null && 
						Direction[1].Stops.StopPointInPattern[0].OnwardLinkShape.Point!=null) {
					pathLine = BoxOfUtils.mergeArrays(pathLine, Direction[1].Stops.StopPointInPattern[0].OnwardLinkShape.Point);
				}
			} else {
				Log.e("BUSLICEO", "LinesDiscoveryResult.getPathLine() --> Direction null!!");
			}
			return pathLine;
		}

		/**
		 * Concatenates direction 0's stops and then direction 1's without removing duplicates.
		 * Returns an empty array when direction 0 has no stop list.
		 */
		public StopPointInPattern[] getStopPoints() {
			StopPointInPattern[] stopPoints = new StopPointInPattern[0];
			if (Direction!=null && Direction.length>0 && Direction[0]!=null && Direction[0].Stops!=null && 
					Direction[0].Stops.StopPointInPattern!=null ) {
				stopPoints = Direction[0].Stops.StopPointInPattern;
				if (Direction.length>1 && Direction[1]!=null && Direction[1].Stops!=null && Direction[1].Stops.StopPointInPattern!=null) {
					stopPoints = BoxOfUtils.mergeArrays(stopPoints, Direction[1].Stops.StopPointInPattern);
				}
			} else {
				Log.e("BUSLICEO", "LinesDiscoveryResult.getStopPoints() --> Direction null!!");	
			}
			return stopPoints;
		}
	}	
	
	public static class Extensions {
		public int LineColor;
	}
	
	public static class Direction {
		public int DirectionRef;
		public String DirectionName;
		public Stops Stops;
	}
	
	public static class Stops {
		public StopPointInPattern[] StopPointInPattern;
	}
	
	public static class StopPointInPattern {
		public int StopPointRef;
		public String StopName;
		public Location Location;
		public OnwardLinkShape OnwardLinkShape;
		public int Order;
	}	
	
	public static class OnwardLinkShape {
		public Point[] Point;
	}


}
