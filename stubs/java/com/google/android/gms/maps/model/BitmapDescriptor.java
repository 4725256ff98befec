// A plain stand-in for Google Play services maps, not the real thing; members the app calls only.
// Keeps what it was made from, so a test can tell the icons apart.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	/** 0 unless made by fromResource */
	public final int resourceId;
	/** null unless made by fromBitmap */
	public final Bitmap bitmap;
	/** NaN unless made by defaultMarker */
	public final float hue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.hue = hue;
	}
}
