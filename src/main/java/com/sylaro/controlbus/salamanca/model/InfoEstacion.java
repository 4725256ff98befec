/*
 * Stop for maps and lists, identified by its code in nom, with a position, a description and
 * optional arrival details. A discovery result fills only the code, location and name. A StopPoint
 * also fills the arrival fields and sets hasArrivalTimeInfo. equals and hashCode use nom alone, so
 * a code-only instance finds a full one in a list.
 */
package com.sylaro.controlbus.salamanca.model;

import com.google.android.gms.maps.model.LatLng;
import com.sylaro.controlbus.model.StopPoint;
import com.sylaro.controlbus.siri.server.responses.StopPointsDiscoveryResult;
import com.sylaro.controlbus.util.UsefulFunctions;

import java.io.Serializable;

public class InfoEstacion implements Serializable {
	private static final long serialVersionUID = 7091870755721512922L;

	public String nom="";
	public float lat = 0;
	public float lon = 0;
	public String desc="";
	
	public boolean hasArrivalTimeInfo = false;
	public String expectedArrivalTime;
	public String estimatedArrivalTime;
	public int delay;
	public boolean arrived;

	
	public InfoEstacion() {}
	
	/**
	 * Code-only instance, used as the search key in getInfoEstacionByCode.
	 */
	public InfoEstacion(String cod) {
		super();
		this.nom = cod;
	}
	
	public InfoEstacion(StopPointsDiscoveryResult.AnnotatedStopPointRef as) {
		this(String.valueOf(as.StopPointRef));
		this.desc = as.StopName;
		// Without a location, the stop stays at 0,0.
		if (as.Location != null) {
			this.lat = as.Location.Latitude;
			this.lon = as.Location.Longitude;
		}
	}

	public InfoEstacion(StopPoint s) {
		this(String.valueOf(s.spRef));

		this.desc = s.spName;
		// Coordinate text that is empty or unparsable becomes 0.
		this.lat = s.getLatitude();
		this.lon = s.getLongitude();
		
		this.hasArrivalTimeInfo = true;
		this.expectedArrivalTime = s.expectedArrivalTime;
		this.estimatedArrivalTime = s.estimatedArrivalTime;
		this.delay = s.delay;
		this.arrived = s.busArrived;
	}
	
	public LatLng getLatLong() {
		return new LatLng(lat, lon);
	}

	public String getMarkerDescription() {
		// A passed stop shows the estimated time and any other stop shows the expected time;
		// either prints as null when unset.
		return arrived ? "Pasado a las "+estimatedArrivalTime : "Llegada esperada: "+expectedArrivalTime;
	}
	
	public String getDescripcion() {
		return UsefulFunctions.capitalizeWords(desc);
	}

	/**
	 * The same stop when the code (nom) is the same.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof InfoEstacion && nom.equals(((InfoEstacion) o).nom);
	}

	@Override
	public int hashCode() {
		return nom.hashCode();
	}

	@Override
	public String toString() {
		return "InfoEstacion "+this.nom+" - "+this.desc;
	}
}
