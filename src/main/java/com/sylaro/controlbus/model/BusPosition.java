/*
 * Serializable bus position made of an integer reference, optional title and subtitle, and a
 * Coordinate built from latitude and longitude text.
 */
package com.sylaro.controlbus.model;

import java.io.Serializable;

public class BusPosition implements Serializable {
	private static final long serialVersionUID = -6097371939190476244L;
	public int bRef;
	public String infoTitle;
	public String infoSubtitle;
	public Coordinate coordinate;

	public BusPosition() {
	}

	/**
	 * Title and subtitle stay null here; empty or unparsable coordinate strings become 0 through
	 * Coordinate.
	 */
	public BusPosition(int _bRef, String _latitude, String _longitude) {
		super();
		this.bRef = _bRef;
		this.coordinate = new Coordinate(_latitude, _longitude);
	}

	public BusPosition(int _bRef, String _infoTitle, String _infoSubtitle, String _latitude, String _longitude) {
		super();
		this.bRef = _bRef;
		this.infoTitle = _infoTitle;
		this.infoSubtitle = _infoSubtitle;
		this.coordinate = new Coordinate(_latitude, _longitude);
	}
	
}
