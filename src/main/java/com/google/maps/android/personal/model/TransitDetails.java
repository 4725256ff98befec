package com.google.maps.android.personal.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Transit part of a step: the line, its stops and times, as GoogleParser reads them.
 */
public class TransitDetails implements Serializable {

	private static final long serialVersionUID = 5176322098457134261L;

	private LatLng start;
	private LatLng end;
	private String departureTime;
	private String arrivalTime;
	private String arrivalStopName;
	private String headsign;
	private int numStops;
	private int headway;
	private String name;
	private String shortName;
	private String lineColor;
	private String agencyName;
	private String agencyUrl;
	private String vehicleIcon;

	public void setStart(LatLng start) {
		this.start = start;
	}

	public void setEnd(LatLng end) {
		this.end = end;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public void setArrivalStopName(String arrivalStopName) {
		this.arrivalStopName = arrivalStopName;
	}

	public void setHeadsign(String headsign) {
		this.headsign = headsign;
	}

	public void setNumStops(int numStops) {
		this.numStops = numStops;
	}

	public void setHeadway(int headway) {
		this.headway = headway;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * As the API gives it, e.g. "#1a2b3c"; MapFragmentLocalizar adds the '#' when it is missing.
	 */
	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}

	public String getLineColor() {
		return lineColor;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public void setAgencyUrl(String agencyUrl) {
		this.agencyUrl = agencyUrl;
	}

	public void setVehicleIcon(String vehicleIcon) {
		this.vehicleIcon = vehicleIcon;
	}

	/**
	 * Two lines for the step's marker, e.g. "Línea 5 hacia Centro" and "Salida 10:05, llegada
	 * 10:20 a Plaza Mayor (6 paradas)". The short name is used when the line has one.
	 */
	public String getMarkerDesc() {
		return "Línea " + (shortName != null ? shortName : name) + " hacia " + headsign
				+ "\nSalida " + departureTime + ", llegada " + arrivalTime + " a " + arrivalStopName
				+ " (" + numStops + " paradas)";
	}
}
