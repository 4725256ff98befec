/*
 * Runs a tab laid out with base_parentmap_tab. ListadoTarjetas leads to DetalleTarjeta, and that
 * leads to RutaTarjeta. goBack steps back one level at a time, and from MapFragmentLocalizar it
 * goes straight to the list. The list, detail and map screens are cached in fields, while a
 * RutaTarjeta is built new each time. Each move is one transaction replacing currentFragment in
 * R.id.fragment_container, and forward moves hand on the origin's bundle as the new screen's
 * arguments.
 */
package com.sylaro.controlbus.view.tab;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.fragmentsInside.DetalleTarjeta;
import com.sylaro.controlbus.view.fragmentsInside.ListadoTarjetas;
import com.sylaro.controlbus.view.fragmentsInside.MapFragmentLocalizar;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;
import com.sylaro.controlbus.view.fragmentsInside.RutaTarjeta;

public class LocalizarTab extends ParentTabFragment {

	/**
	 * Typed as the parent class, but holds a ListadoTarjetas once set.
	 */
	ParentInsideFragment listado;
	DetalleTarjeta tarjeta;
	MapFragmentLocalizar mapFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates base_parentmap_tab through the parent's four-argument onCreateView; MapaTab
		// uses the same layout.
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.base_parentmap_tab);
	}

	@Override
	protected ParentInsideFragment getFirstFragment() {
		return getListadoTarjetas();
	}

	/**
	 * Cached list; getFirstFragment and goBack both return this instance, so back from detail
	 * reuses it.
	 */
	protected ParentInsideFragment getListadoTarjetas() {
		if (listado == null) {
			listado = new ListadoTarjetas();
			listado.setParent(this);
		}
		return listado;
	}

	/**
	 * Cached detail: the same DetalleTarjeta is shown after every list selection and gets the
	 * list's bundle as arguments on each forward move.
	 */
	protected ParentInsideFragment getDetallesTarjeta() {
		if (tarjeta == null) {
			tarjeta = new DetalleTarjeta();
			tarjeta.setParent(this);
		}
		return tarjeta;
	}

	/**
	 * Lazily built map screen; the log reports whether it already existed.
	 */
	protected ParentInsideFragment getMapFragment() {
		Log.i("controlbus", "LocalizarTab getMapFragment. Map null? " + (mapFragment == null) + " .");

		if (mapFragment == null) {
			mapFragment = new MapFragmentLocalizar();
			mapFragment.setParent(this);
		}
		return mapFragment;
	}

	/**
	 * A new RutaTarjeta per call, so each route screen starts with only the arguments it is given.
	 */
	protected ParentInsideFragment getRutaTarjeta() {
		ParentInsideFragment detalle = new RutaTarjeta();
		detalle.setParent(this);
		return detalle;
	}

	@Override
	public void siguiente(ParentInsideFragment origen) {
		Log.i("BUSLICEO", "Siguiente desde LocalizarTab. Llama " + origen.getClass());
		ParentInsideFragment nextone = null;
		// List leads to detail, and detail leads to route. Other origins leave nextone unset and
		// stay where they are.
		if (origen instanceof ListadoTarjetas) {
			nextone = getDetallesTarjeta();
		} else if (origen instanceof DetalleTarjeta) {
			nextone = getRutaTarjeta();
		} else if (origen instanceof MapFragmentLocalizar) {
		} else {
			Log.e("BUSLICEO", "No hay coincidencias. AÑADIR instanceof nueva clase "
					+ origen.getClass().getSimpleName());
		}
		if (nextone == null)
			return;

		// Remove and add in one fade transaction, tagged by simple class name.
		getFragmentManager()
				.beginTransaction()
				.remove(currentFragment)
				.add(R.id.fragment_container, nextone, nextone.getClass().getSimpleName())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		// commit only schedules the transaction, so the arguments are set before the new screen is
		// attached.
		nextone.setArguments(origen.getDataBundle());
		currentFragment = nextone;

	}

	@Override
	public void goBack() {
		Log.i("BUSLICEO",
				"comoLllegarTab.goBack currentFragment " + currentFragment.getClass().getSimpleName() + " - current "
						+ currentFragment.getClass().getSimpleName());
		// Back from the list leaves through the activity; from detail it re-adds the cached list.
		if (currentFragment instanceof ListadoTarjetas) {
			Log.i("TabUsuario", "Ventana inicial iniciasesion --> salimos");
			((TabsActivity) getSherlockActivity()).realOnBackPressed();
		} else if (currentFragment instanceof DetalleTarjeta) {
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, getListadoTarjetas(), getListadoTarjetas().getClass()
							.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			currentFragment = getListadoTarjetas();
		} else if (currentFragment instanceof RutaTarjeta) {
			// From the route, back returns to the cached detail, which keeps the last arguments
			// set on it.
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, getDetallesTarjeta(), getDetallesTarjeta().getClass()
							.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			currentFragment = getDetallesTarjeta();
		} else if (currentFragment instanceof MapFragmentLocalizar) {
			// Back from the map goes to the list via getFirstFragment, not to a detail, and the
			// menu is then refreshed for the list.
			ParentInsideFragment precedentOne = getFirstFragment();
			Log.i("controlbus", "MapFragmentComoLlegarTAB precommit");
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, precedentOne, precedentOne.getClass().getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			Log.i("controlbus", "MapFragmentComoLlegarTAB postcommit");
			currentFragment = precedentOne;
			currentFragment.updateMenuBar();
		} else {
			Log.e("BUSLICEO", "comoLllegarTab.goBackgoback No hay coincidencias. AÑADIR instanceof nueva clase "
					+ currentFragment.getClass().getSimpleName());
		}

	}
}
