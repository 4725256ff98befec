/*
 * Runs the map tab in base_parentmap_tab. The map screen is cached in mapFragment and given this
 * tab's own arguments. It leads to a new stop screen, and both siguiente and goBack from the stop
 * return to that same map. Route points delivered to the tab reach the map only once it exists.
 * When the view is destroyed, the tab calls the activity's stopTimerAskServicio and removes the
 * SupportMapFragment found at R.id.mymap.
 */
package com.sylaro.controlbus.view.tab;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.fragmentsInside.MapFragment;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;
import com.sylaro.controlbus.view.fragmentsInside.PosteFragment;

import java.util.List;

public class MapaTab extends ParentTabFragment {

	/**
	 * Null until getFirstFragment first runs; handleGetDirectionsResult checks for that.
	 */
	MapFragment mapFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.base_parentmap_tab);
	}

	@Override
	protected ParentInsideFragment getFirstFragment() {
		Log.i("controlbus", "MapaTab getfirstfragment. Map null? " + (mapFragment == null) + " .");

		if (mapFragment == null) {
			mapFragment = new MapFragment();
			mapFragment.setParent(this);
			// This tab's arguments reach the map once, at creation; later calls return the cached
			// map without touching them.
			mapFragment.setArguments(getArguments());
		}
		return mapFragment;
	}

	// Passes the route points on to the map fragment, if there is one
	public void handleGetDirectionsResult(List<LatLng> directionPoints) {
		Log.w("BUSLICEO", "handleGetDirectionsResult MapaTab - map " + mapFragment);
		if (mapFragment != null) {
			mapFragment.handleGetDirectionsResult(directionPoints);
		}

	}

	@Override
	public void goBack() {
		Log.i("BUSLICEO",
				"MapaTab.goBack currentFragment " + currentFragment.getClass().getSimpleName() + " - current "
						+ currentFragment.getClass().getSimpleName());
		// Back from the map leaves through the activity; back from a stop re-adds the cached map.
		if (currentFragment instanceof MapFragment) {
			Log.i("MapaTab", "Ventana inicial MapFragment --> salimos");
			((TabsActivity) getSherlockActivity()).realOnBackPressed();
		} else if (currentFragment instanceof PosteFragment) {
			// precedentOne is the cached map, so the same instance returns.
			ParentInsideFragment precedentOne = getFirstFragment();
			Log.i("controlbus", "MapaTab precommit");
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, precedentOne, precedentOne.getClass().getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			Log.i("controlbus", "MapaTab postcommit");
			currentFragment = precedentOne;
			// The menu is refreshed for the map just restored.
			currentFragment.updateMenuBar();
		} else {
			Log.e("MapaTab", "goback No hay coincidencias. AÑADIR instanceof nueva clase "
					+ currentFragment.getClass().getSimpleName());
		}

	}

	@Override
	public void siguiente(ParentInsideFragment origen) {
		Log.i("BUSLICEO", "Siguiente desde MapasTab. Llama " + origen.getClass());
		ParentInsideFragment nextone = null;

		// From the map, a new PosteFragment each time. From a stop, the cached map again, which
		// then gets the stop's bundle as its arguments further down.
		if (origen instanceof MapFragment) {
			nextone = new PosteFragment();
			nextone.setParent(this);
		} else if (origen instanceof PosteFragment) {
			nextone = getFirstFragment();
		} else {
			Log.e("BUSLICEO", "No hay coincidencias. AÑADIR instanceof nueva clase "
					+ origen.getClass().getSimpleName());
		}

		// Remove and add in one fade transaction, tagged by simple class name.
		getFragmentManager()
				.beginTransaction()
				.remove(currentFragment)
				.add(R.id.fragment_container, nextone, nextone.getClass().getSimpleName())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		// commit only schedules the transaction, so these arguments are set before the screen is
		// attached.
		nextone.setArguments(origen.getDataBundle());
		currentFragment = nextone;

	}

	@Override
	public void onDestroyView() {
		// The parent's teardown runs first, then stopTimerAskServicio, only while an activity is
		// attached.
		super.onDestroyView();
		Log.i("BUSLICEO", "MapTab onDestroy");
		if (getActivity() != null) {
			((TabsActivity) getActivity()).stopTimerAskServicio();
		}

		// The map fragment inside R.id.mymap is removed along with this view. Nothing is done when
		// none is found. The activity may already have saved its state, hence allowing state loss.
		SupportMapFragment f = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mymap);
		if (f != null) {
			getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}

	}

}
