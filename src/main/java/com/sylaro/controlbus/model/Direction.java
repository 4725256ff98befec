/*
 * One direction of a line: reference, name, hour text and colour, plus its buses, stops and path
 * coordinates.
 */
package com.sylaro.controlbus.model;

public class Direction {
	public String dRef;
	public String dName;
	public String dHour;
	public BusPosition[] bus;
	public String color;
	public StopPoint[] stops;
	public Coordinate[] coordinatesPathLine;

	public Direction() {
		
	}
	
	public Direction(String _dRef, String _dName, String _dHour, String _color) {
		super();
		this.dRef = _dRef;
		this.dName = _dName;
		this.dHour = _dHour;
		this.color = _color;
	}
	
	/**
	 * Origin and destination names come from the first and last stop; with a null or empty stops
	 * array both return an empty string.
	 */
	public String getOrigenName() {
		return stops != null && stops.length > 0 ? stops[0].spName : "";
	}
	
	public String getDestinoName() {
		return stops != null && stops.length > 0 ? stops[stops.length-1].spName : "";
	}
}
