package com.google.maps.android.personal;

import com.google.maps.android.personal.model.Directions;

/**
 * Parser that produces Directions from a Google Maps API response.
 */
public interface Parser
{
	/**
	 * GoogleParser returns null when reading or parsing fails.
	 */
	public Directions parse();
}
