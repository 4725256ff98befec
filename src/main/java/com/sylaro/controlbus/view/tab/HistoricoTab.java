/*
 * Moves between the screens of the history tab. siguiente picks the next inner fragment from the
 * class of its caller, and goBack returns toward the history list. Each move is one transaction
 * that removes currentFragment from R.id.fragment_container and adds the replacement. The history
 * list and line detail are cached in fields, while stop and new-favourite screens are built on
 * each call. The calling screen's data bundle is handed on as the next screen's arguments.
 */
package com.sylaro.controlbus.view.tab;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.fragmentsInside.DetalleLinea;
import com.sylaro.controlbus.view.fragmentsInside.FavoritoNuevo;
import com.sylaro.controlbus.view.fragmentsInside.HistoricoFragment;
import com.sylaro.controlbus.view.fragmentsInside.ListadoLineas;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;
import com.sylaro.controlbus.view.fragmentsInside.PosteFragment;

public class HistoricoTab extends ParentTabFragment {

	/**
	 * Lazily built first screen, reused for every return to the history list.
	 */
	private HistoricoFragment historicoFragment;
	private DetalleLinea detalleLinea;

	@Override
	protected ParentInsideFragment getFirstFragment() {
		if (historicoFragment == null) {
			historicoFragment = new HistoricoFragment();
			historicoFragment.setParent(this);
		}
		return historicoFragment;
	}

	/**
	 * Same instance on each forward move from the lines list.
	 */
	private ParentInsideFragment getDetalleLinea() {
		if (detalleLinea == null) {
			detalleLinea = new DetalleLinea();
			detalleLinea.setParent(this);
		}
		return detalleLinea;
	}

	private ParentInsideFragment getPosteFragment() {
		return new PosteFragment().setParent(this);
	}

	/**
	 * A new FavoritoNuevo per call, with this tab as its parent.
	 */
	private ParentInsideFragment getNuevoFavoritoFragment() {
		return new FavoritoNuevo().setParent(this);
	}

	@Override
	public void siguiente(ParentInsideFragment origen) {
		Log.i("BUSLICEO", "Siguiente desde HistoricoTab. Llama " + origen.getClass());
		ParentInsideFragment nextone = null;

		// From the history list, a present and non-empty MSG_SELECTED_POSTE_NUMBER opens a stop.
		// With the key missing or empty, the new-favourite screen opens instead.
		if (origen instanceof HistoricoFragment) {
			Bundle b = origen.getDataBundle();
			if (b.containsKey("MSG_SELECTED_POSTE_NUMBER")
					&& b.getString("MSG_SELECTED_POSTE_NUMBER").length() > 0) {
				nextone = getPosteFragment();
			} else {
				nextone = getNuevoFavoritoFragment();
			}
		} else if (origen instanceof ListadoLineas) {
			nextone = getDetalleLinea();
		} else if (origen instanceof DetalleLinea) {
			nextone = getPosteFragment();
		} else {
			Log.e("BUSLICEO", "No hay coincidencias. AÑADIR instanceof nueva clase "
					+ origen.getClass().getSimpleName());
		}

		// One fade transaction swaps the screens, tagged by simple class name, such as
		// "PosteFragment".
		getFragmentManager()
				.beginTransaction()
				.remove(currentFragment)
				.add(R.id.fragment_container, nextone, nextone.getClass().getSimpleName())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		// Set after commit, which only schedules the transaction, so the new screen has its
		// arguments by the time it is attached.
		nextone.setArguments(origen.getDataBundle());
		currentFragment = nextone;
	}

	@Override
	public void goBack() {

		Log.i("BUSLICEO",
				"HistoricoTab.goBack currentFragment " + currentFragment.getClass().getSimpleName() + " - current "
						+ currentFragment.getClass().getSimpleName());
		// Back from the history list leaves via the activity. From a stop or a new favourite, it
		// re-adds the cached history list.
		if (currentFragment instanceof HistoricoFragment) {
			Log.i("TabUsuario", "Ventana inicial favoritos --> salimos");
			((TabsActivity) getSherlockActivity()).realOnBackPressed();
		} else if ((currentFragment instanceof PosteFragment) || (currentFragment instanceof FavoritoNuevo)) {
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, getFirstFragment(), getFirstFragment().getClass().getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			// getFirstFragment returns the cached field here, so this is the same object that was
			// just added.
			currentFragment = getFirstFragment();
		} else {
			Log.e("TabUsuario", "goback No hay coincidencias. AÑADIR instanceof nueva clase "
					+ currentFragment.getClass().getSimpleName());
		}

	}
}
