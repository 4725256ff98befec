package com.sylaro.controlbus.model;

import java.io.Serializable;

public class CardRoutes implements Serializable{
	private static final long serialVersionUID = 306849378901273503L;
	
	public Tuple stopUp;
	public Tuple stopDown;
	public Tuple line;
	public String name;
	public String colour;
	public	int dayWeekMask;
	
	public CardRoutes() {
		
	}

	/**
	 * The line and stop arguments go to line, stopUp and stopDown; the parameter names do not
	 * match the field names.
	 */
	public CardRoutes(String _name, Tuple _lineName, Tuple _stopNameUp, Tuple _stopNameDown, String _colour, int _dayWeekMask) {
		super();
		this.name = _name;
		this.line = _lineName;
		this.stopUp = _stopNameUp;
		this.stopDown = _stopNameDown;
		this.colour = _colour;
		this.dayWeekMask = _dayWeekMask;
	}

}
