/*
 * Pair of a code and a name, whose string form is just the name, or null when the name is unset.
 */
package com.sylaro.controlbus.model;

public class Tuple {
	public String name;
	public String code;
	
	public Tuple() {
		
	}
	
	public Tuple(String _code, String _name) {
		super();
		this.code = _code;
		this.name = _name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}
