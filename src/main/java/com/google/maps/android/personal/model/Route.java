package com.google.maps.android.personal.model;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Route implements Serializable{

	private static final long serialVersionUID = -4367695479936282057L;
	
	private String name;
	private String country;
	private String copyright;
	private List<String> warnings;
	private int length; //sum(steps.length)
	/**
	 * Set by the parser from the leg's total distance; it is kept separately from length, which is
	 * summed from the steps.
	 */
	private int distance;
	private int duration;
	private LatLng boundsNorthEast;
	private LatLng boundsSouthWest;
	
	private List<Step> steps = new LinkedList<Step>();
	private final List<LatLng> points = new LinkedList<LatLng>();
	
	
	/**
	* Creates an Empty Route
	**/
	public Route() {
		this.warnings = new LinkedList<String>();
		this.distance=0;
	}
	
	public int countSteps(){
		return this.steps.size();
	}
	
	public void addPoint(LatLng point) {
		this.points.add(point);
	}
	
	public void addPoints(List<LatLng> points) {
		this.points.addAll(points);
	}
    
	public List<LatLng> getPoints() {
		return this.points;
	}
	
	public void addWarning(String warning) {
		this.warnings.add(warning);
	}
	
	public void addStep(Step step) {
		this.steps.add(step);
		this.addLength(step.getLength());
		// PolyUtil.decode turns the step's encoded polyline string into LatLng points, which are
		// appended after those of earlier steps.
		this.addPoints(PolyUtil.decode(step.getPolyline()));
	}
    
	public List<Step> getSteps() {
		return this.steps;
	}

	public void setName(String name) {
		this.name = name;
	}
	
    public String getName() {
		return name;
	}
	
    public void setCopyright(String copyright) {
		this.copyright = copyright;
    }
	
	public String getCopyright() {
		return copyright;
	}
	
	/**
	 * Replaces the whole list; passing null makes getAllWarningsSeparatedBy return an empty
	 * string.
	 */
	public void setWarning(List<String> warnings) {
		this.warnings = warnings;
	}
	
    public List<String> getWarnings() {
		return warnings;
    }
    
    public String getAllWarningsSeparatedByNewline() {
    	return getAllWarningsSeparatedBy("\n");
    }
    
    /**
     * Each kept warning is followed by the separator, so ["a", "", "b"] with ", " gives "a, b, "
     * with a trailing separator; a null or empty list gives "".
     */
    public String getAllWarningsSeparatedBy(String s) {
    	String salida = "";

        // join all non-empty warnings of the route, each followed by the separator
        if (getWarnings() != null && getWarnings().size() > 0) {
        	StringBuilder sb = new StringBuilder();
            for (String warning : getWarnings()) {
                if (warning != null && !warning.isEmpty())
                    sb.append(warning + s);
            }
            salida = sb.toString();
        }
        
        return salida;
    }

	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void addLength(int distance) {
		this.length +=distance;
	}
	
	/**
	 * Overwrites the sum built up by addStep.
	 */
	public void setLength(int length) {
		this.length = length;
	}
	
	public int getLength(){
		return this.length;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return this.duration;
	}

	public LatLng getBoundsNorthEast() {
		return boundsNorthEast;
	}
	
	public LatLng getBoundsSouthWest() {
		return boundsSouthWest;
	}
	
	public void setBoundsNorthEast(LatLng boundsNorthEast) {
		this.boundsNorthEast = boundsNorthEast;
	}
	
	public void setBoundsSouthWest(LatLng boundsSouthWest) {
		this.boundsSouthWest = boundsSouthWest;
	}

	
	/**
	 * Requires at least one step; on an empty list get(-1) throws IndexOutOfBoundsException.
	 */
	public Step getLastStep(){
		return steps.get(steps.size() - 1);
	}

	
	/**
	 * Counts the steps whose travel mode is transit, compared case-insensitively.
	 */
	public int countTransbordos(){
		int trans = 0;
		for(Step step:getSteps()){
			if(step.isTransit())
				trans++;
		}
		
		return trans;
	}
	
	
	@Override
	public String toString() {
		return "Route " + name;
	}

	/**
	 * Returns true as soon as one walking step has a distance greater than maxDistance; transit
	 * and other steps are never compared.
	 */
	public boolean filterByDistance(int maxDistance) {
		Log.i("android-map-utils",
				"Route.filterByDistance() " + "" + maxDistance + " - Route.name: " + this.name + " - steps: " + this.steps.size() + " - Transbordos: " + countTransbordos());
		for (Step step : getSteps()) {
			if(step.isWalking()){
				
				Log.i("android-map-utils", "Route.filterByDistance() Walking distance - " + step.getDistance());
				// getDistance is the step's numeric distance as a double, so 850.0 against a
				// maxDistance of 800 returns true and ends the scan.
				if(step.getDistance() > maxDistance){
					return true;
				}
			}
		}
		
		return false;
	}
}
