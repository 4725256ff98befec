// A plain stand-in for Google Play services maps, not the real thing; members the app calls only.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {}

	/** Nothing to load here. */
	public static void initialize(Context context) {}
}
