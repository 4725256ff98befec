/*
 * Holds one step of a route leg as filled in by the parser. It stores the end points, the encoded
 * polyline, the plain-text instruction, distance and duration as both numbers and text, the travel
 * mode, and transit details for transit steps. isTransit and isWalking compare the travel mode
 * string. The marker methods build map marker text from the stored values.
 */
package com.google.maps.android.personal.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Step implements Serializable{

	private static final long serialVersionUID = -1602092318997990366L;
	
	private LatLng start;
	private LatLng end;
	private String polyline;
	private String instruction;
	private int length;
	/**
	 * distance and distanceText hold the same step distance as a number and as display text;
	 * duration and durationText are paired in the same way.
	 */
	private double distance;
	private String distanceText;
	private int duration;
	private String travelMode;
	private String durationText;

	private TransitDetails transitDetails;
	
	
	
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	
	public String getInstruction(){
		return this.instruction;
	}
	
	public void setStartPoint(LatLng point) {
		this.start = point;
	}

	public LatLng getStartPoint() {
		return start;
	}
	
	/**
	 * The parser sets length to the same value as the numeric distance; Route.addStep sums length
	 * into the route.
	 */
	public void setLength(int distance) {
		this.length = distance;
	}
	
	public int getLength(){
		return this.length;
	}
	
	public void setDistance(double distance){
		this.distance=distance;
	}
	
	public void setDistance(String distanceText){
		this.distanceText=distanceText;
	}
	
	public double getDistance(){
		return this.distance;
	}
	
	public String getDistanceText(){
		return distanceText;
	}

	public LatLng getEndPoint() {
		return end;
	}
	
	public void setEndPoint(LatLng end) {
		this.end = end;
	}
	
	public void setPolyline(String points) {
		this.polyline = points;
	}
	
	public String getPolyline() {
		return polyline;
	}

	public int getDuration() {
		return this.duration;
	}

	public String getDurationText() {
		return this.durationText;
	}
	public void setDuration(int duration) {
		this.duration=duration;
	}

	public void setDuration(String durationText) {
		this.durationText=durationText;
	}
	
	public String getTravelMode() {
		return this.travelMode;
	}
	public void setTravelMode(String travelMode) {
		this.travelMode=travelMode;
	}


	public TransitDetails getTransitDetails() {
		return this.transitDetails;
	}
	
	public void setTransitDetails(TransitDetails transitDetails) {
		this.transitDetails=transitDetails;
	}
	
	
	/*
	 * 
	 * 
	 * UTILIDADES 
	 */
	
	
	public boolean isTransit(){
		// Null-checked and case-insensitive, so "transit" and "TRANSIT" both match.
		return this.getTravelMode()!=null && this.getTravelMode().equalsIgnoreCase("TRANSIT"); //TODO utilizar enum
	}
	
	public boolean isWalking(){
		return this.getTravelMode()!=null && this.getTravelMode().equalsIgnoreCase("WALKING");  //TODO utilizar enum
	}


	
	
	public String getMarkerTitle(){
		String aux = "";
		isTransit();
		// Built from the two text fields, for example "(5 mins) 0.4 km"; an unset field shows as
		// "null".
		aux += "(" + getDurationText() + ") " + getDistanceText();
		return aux;
	}
	
	public String getMarkerDesc(){
		// Requires the instruction to be set, since replaceAll is called on it; "Walk to" becomes
		// "Caminar a" and "towards" becomes "hacia".
		StringBuilder ins = new StringBuilder( getInstruction().replaceAll("Walk to", "Caminar a").replaceAll("towards", "hacia"));
		// Transit detail text is appended on a new line only when the step is transit and has
		// details.
		if(isTransit() && getTransitDetails() != null){
			ins.append("\n" + getTransitDetails().getMarkerDesc());
		}
		return ins.toString();
		
	}


}
