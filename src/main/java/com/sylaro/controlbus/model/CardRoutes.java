/*
 * Serializable route entry for a card: a line and up and down stops as Tuple pairs, a display
 * name, a colour string and a day-of-week mask.
 */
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
	 * The parameter order differs from the field order: name, line, up stop, down stop, colour,
	 * then mask.
	 */
	public CardRoutes(String _name, Tuple _line, Tuple _stopUp, Tuple _stopDown, String _colour, int _dayWeekMask) {
		super();
		this.name = _name;
		this.line = _line;
		this.stopUp = _stopUp;
		this.stopDown = _stopDown;
		this.colour = _colour;
		this.dayWeekMask = _dayWeekMask;
	}

}
