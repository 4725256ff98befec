package com.google.maps.android.personal.model;

import android.util.Log;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Directions implements Serializable {

	private static final long serialVersionUID = -6921208171318942846L;
	
	private final List<Route> routes = new LinkedList<Route>();
	
	public  Directions() {}
	
	public void addRoute(Route route) {
		routes.add(route);
	}
	
	public void addRoutes(List<Route> routes) {
		this.routes.addAll(routes);
	}
    
	public List<Route> getRoutes() {
		return routes;
	}
	
	
	/**
	 * Removes every route that has a walking step longer than maxDistance meters, keeping the
	 * others in order.
	 */
	public void filterByDistance(int maxDistance) {
		Log.i("android-map-utils", "Directions.filterByDistance() " + "distance " + maxDistance);
		if(routes == null || routes.size() <= 0){
			//nothing that do
			return;
		}
		// An index loop is used because removing from the list during a for-each would throw
		// ConcurrentModificationException.
		for (int j=0;j<routes.size();j++){
			Route route = routes.get(j);
			if( route.filterByDistance(maxDistance)){
				Log.i("android-map-utils", "Directions.filterByDistance()  Eliminamos - " + route);
				routes.remove(route);
				// the next route moved into index j
				j--;
			}
		}
		
	}
}
