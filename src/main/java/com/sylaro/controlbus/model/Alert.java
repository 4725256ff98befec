/*
 * Serializable holder for a user alert: a name, the chosen route and stop point as Tuple pairs,
 * minutes to arrival, a notify time string, an activation flag and a day-of-week mask. Fields are
 * public and can also be reached through plain getters and setters.
 */
package com.sylaro.controlbus.model;

import java.io.Serializable;

public class Alert implements Serializable{
	private static final long serialVersionUID = 1445965583468150417L;
	
	/**
	 * Only stored and returned through the getter and setter; this class never reads its bits.
	 */
	public int dayWeekMask;
	
	public int idAlert;
	public String name;
	public Tuple selectedRoute;
	public Tuple selectedStopPoint;
	public	int minutesToArrival;
	public String notifyTime;
	public boolean activated;
	
	public Alert() {}
	
	/**
	 * Creates an alert that starts activated; idAlert, minutesToArrival and dayWeekMask stay 0 and
	 * notifyTime stays null.
	 */
	public Alert(String name, Tuple selectedStopPoint, Tuple selectedRoute) {
		this.name = name;
		this.selectedStopPoint = selectedStopPoint;
		this.selectedRoute = selectedRoute;
		this.activated = true;
	}

	/**
	 * Returns the name, so the description has the same text and is null while no name is set.
	 */
	public String getDescripcion(){
		return getName();
	}
	
	public int getidAlert() {
		return idAlert;
	}

	public void setidAlert(int idAlert) {
		this.idAlert = idAlert;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Tuple getSelectedRoute() {
		return selectedRoute;
	}

	public void setSelectedRoute(Tuple selectedRoute) {
		this.selectedRoute = selectedRoute;
	}

	public Tuple getSelectedStopPoint() {
		return selectedStopPoint;
	}

	public void setSelectedStopPoint(Tuple selectedStopPoint) {
		this.selectedStopPoint = selectedStopPoint;
	}

	public int getminutesToArrival() {
		return minutesToArrival;
	}

	public void setminutesToArrival(int minutesToArrival) {
		this.minutesToArrival = minutesToArrival;
	}

	public String getnotifyTime() {
		return notifyTime;
	}

	public void setnotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}

	public boolean getActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	/**
	 * @return the dayWeekMask
	 */
	public int getDayWeekMask() {
		return dayWeekMask;
	}

	/**
	 * @param dayWeekMask the dayWeekMask to set
	 */
	public void setDayWeekMask(int dayWeekMask) {
		this.dayWeekMask = dayWeekMask;
	}

}
