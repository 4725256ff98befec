// A plain stand-in for Google Play services maps, not the real thing; members the app calls only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position.target, position.zoom);
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(target, Float.NaN);
	}

	/**
	 * Centres on the bounds. With no map size to fit, the zoom is the one at which the larger
	 * span fills 360 degrees / 2^zoom (2 to 21); the padding does not change it.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
		float zoom = span > 0 ? (float) (Math.log(360 / span) / Math.log(2)) : 21;
		return new CameraUpdate(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2),
				Math.max(2, Math.min(21, zoom)));
	}
}
