/*
 * Drives the screen flow inside the alerts tab. Inner screens call siguiente to move forward, and
 * goBack handles the back key. Both swap the single screen in R.id.fragment_container by removing
 * currentFragment and adding the next one in one fade transaction. The alerts list and line detail
 * are created once and reused, while stop and new-alert screens are built fresh on each visit. The
 * calling screen's data bundle becomes the next screen's arguments, so whatever a screen puts
 * there is what the following one receives.
 */
package com.sylaro.controlbus.view.tab;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.fragmentsInside.AlertaNueva;
import com.sylaro.controlbus.view.fragmentsInside.AlertasFragment;
import com.sylaro.controlbus.view.fragmentsInside.DetalleLinea;
import com.sylaro.controlbus.view.fragmentsInside.ListadoLineas;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;
import com.sylaro.controlbus.view.fragmentsInside.PosteFragment;

public class AlertasTab extends ParentTabFragment {

	/**
	 * Cached first screen, built lazily and registered with this tab as its parent.
	 */
	private AlertasFragment alertasFragment;
	private DetalleLinea detalleLinea;

	@Override
	protected ParentInsideFragment getFirstFragment() {
		if (alertasFragment == null) {
			alertasFragment = new AlertasFragment();
			alertasFragment.setParent(this);
		}
		return alertasFragment;
	}

	/**
	 * The same DetalleLinea instance is returned on every visit from the lines list.
	 */
	private ParentInsideFragment getDetalleLinea() {
		if (detalleLinea == null) {
			detalleLinea = new DetalleLinea();
			detalleLinea.setParent(this);
		}
		return detalleLinea;
	}

	/**
	 * A new stop screen on each call, unlike the cached list and detail; setParent's return value
	 * is what this method returns.
	 */
	private ParentInsideFragment getPosteFragment() {
		return new PosteFragment().setParent(this);
	}

	private ParentInsideFragment getNuevoAlertaFragment() {
		return new AlertaNueva().setParent(this);
	}

	@Override
	public void siguiente(ParentInsideFragment origen) {
		Log.i("BUSLICEO", "Siguiente desde AlertasTab. Llama " + origen.getClass());
		ParentInsideFragment nextone = null;

		// Routing by the caller's class: a stop with a number leads to a new alert, the alerts
		// list always does, the lines list leads to line detail, and line detail leads to a stop.
		if (origen instanceof PosteFragment) {
			Bundle b = origen.getDataBundle();
			// containsKey is checked first, so length() is only reached for a key that is present.
			if (b.containsKey("MSG_SELECTED_POSTE_NUMBER")
					&& b.getString("MSG_SELECTED_POSTE_NUMBER").length() > 0) {
				nextone = getNuevoAlertaFragment();
			}
		} else if (origen instanceof AlertasFragment) {
			nextone = getNuevoAlertaFragment();
		} else if (origen instanceof ListadoLineas) {
			nextone = getDetalleLinea();
		} else if (origen instanceof DetalleLinea) {
			nextone = getPosteFragment();
		} else {
			Log.e("BUSLICEO", "No hay coincidencias. AÑADIR instanceof nueva clase "
					+ origen.getClass().getSimpleName());
		}

		// No next screen (a stop without a number, or an unlisted origin): stay where we are.
		if (nextone == null)
			return;
		// Removal and addition share one transaction, so the container holds one screen at a time;
		// the tag is the simple class name, such as "AlertaNueva".
		getFragmentManager()
				.beginTransaction()
				.remove(currentFragment)
				.add(R.id.fragment_container, nextone, nextone.getClass().getSimpleName())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		// commit only schedules the transaction, so the arguments are in place before the new
		// screen is attached.
		nextone.setArguments(origen.getDataBundle());
		// currentFragment is the inherited field that goBack reads to decide where back leads.
		currentFragment = nextone;
	}

	@Override
	public void goBack() {

		Log.i("BUSLICEO",
				"AlertasTab.goBack currentFragment " + currentFragment.getClass().getSimpleName() + " - current "
						+ currentFragment.getClass().getSimpleName());
		// Back from the alerts list leaves through the activity; back from a stop or new alert
		// re-adds the cached alerts list. Line detail and the lines list match no branch, so back
		// from them only logs.
		if (currentFragment instanceof AlertasFragment) {
			Log.i("controlbus", "AlertasTab Ventana inicial alertas --> salimos");
			((TabsActivity) getSherlockActivity()).realOnBackPressed();
		} else if ((currentFragment instanceof PosteFragment) || (currentFragment instanceof AlertaNueva)) {
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, getFirstFragment(), getFirstFragment().getClass().getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			currentFragment = getFirstFragment();
		} else {
			Log.e("TabUsuario", "goback No hay coincidencias. AÑADIR instanceof nueva clase "
					+ currentFragment.getClass().getSimpleName());
		}

	}
}
