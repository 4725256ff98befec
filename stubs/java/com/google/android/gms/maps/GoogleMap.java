// A plain stand-in for Google Play services maps, not the real thing; members the app calls only.
// It draws nothing: it keeps the markers, polylines, camera, listener and info window the app
// sets, and tests read them back with the getters marked "for tests" and clickMarker().
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap() {}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		return p;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		infoWindowMarker = null;
		infoWindowView = null;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	/** No animation: the camera is where it ends at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** No location layer here. */
	public void setMyLocationEnabled(boolean enabled) {}

	public void setPadding(int left, int top, int right, int bottom) {}

	/**
	 * Called by Marker.showInfoWindow(): records the marker and asks the adapter for its view
	 * (getInfoWindow first, then getInfoContents), as the map would to draw it.
	 */
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		infoWindowView = null;
		if (infoWindowAdapter != null) {
			infoWindowView = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindowView == null) infoWindowView = infoWindowAdapter.getInfoContents(marker);
		}
	}

	/**
	 * For tests: a tap on the marker. The listener runs first; unless it returns true, the
	 * default follows: the info window opens and the camera centres on the marker.
	 */
	public boolean clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return true;
		marker.showInfoWindow();
		animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		return false;
	}

	/** For tests: markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** For tests: polylines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** For tests: the marker whose info window is open, or null. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** For tests: the view the InfoWindowAdapter gave for it, or null without an adapter. */
	public View getInfoWindowView() {
		return infoWindowView;
	}
}
