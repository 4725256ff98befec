// A plain stand-in for Google Analytics, not the real thing; members the app calls only.
package com.google.android.gms.analytics;

public final class Tracker {

	/** the xml resource the tracker was configured from */
	public final int configResId;

	Tracker(int configResId) {
		this.configResId = configResId;
	}
}
