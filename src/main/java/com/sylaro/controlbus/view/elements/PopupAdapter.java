package com.sylaro.controlbus.view.elements;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sylaro.controlbus.R;

/**
 * Info window of the map markers: the title and, under it, the whole snippet, every line of it
 * (the default window shows only the first).
 */
public class PopupAdapter implements GoogleMap.InfoWindowAdapter {

	private final LayoutInflater inflater;

	public PopupAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * null keeps the default frame, with getInfoContents() inside it.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View popup = inflater.inflate(R.layout.popup, null);
		((TextView) popup.findViewById(R.id.popup_title)).setText(marker.getTitle());
		((TextView) popup.findViewById(R.id.popup_snippet)).setText(marker.getSnippet());
		return popup;
	}
}
