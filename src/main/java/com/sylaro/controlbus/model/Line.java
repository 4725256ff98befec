/*
 * Plain holder for a line's reference, name and colour, plus a directions array that the
 * constructors leave null.
 */
package com.sylaro.controlbus.model;

public class Line {
	public String lRef;
	public String lName;
	public Direction[] directions;
	public String color;

	public Line() {
		super();
	}

	public Line(String _lRef, String _lName, String _color) {
		super();
		this.lRef = _lRef;
		this.lName = _lName;
		this.color = _color;
	}
	
	
}
