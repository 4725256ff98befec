// A plain stand-in for Google Play services maps, not the real thing; members the app calls only.
// Its view is a plain coloured FrameLayout; its one GoogleMap keeps what the app draws.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout v = new FrameLayout(inflater.getContext());
		v.setBackgroundColor(0xffe8e4d8);
		return v;
	}

	public GoogleMap getMap() {
		return map;
	}
}
