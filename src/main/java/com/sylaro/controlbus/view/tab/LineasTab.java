/*
 * Navigates the lines tab from the lines list to a line's detail, and from there to a stop, and
 * back the same way in reverse. siguiente and goBack each replace currentFragment in
 * R.id.fragment_container through one fade transaction. The list is cached. Line detail is cached
 * too, but rebuilt on every forward move, so only goBack from a stop brings back the earlier
 * detail. The tab also sends map menu clicks to the map tab and calls the activity's
 * stopTimerAskServicio when its view is destroyed.
 */
package com.sylaro.controlbus.view.tab;

import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.fragmentsInside.DetalleLinea;
import com.sylaro.controlbus.view.fragmentsInside.ListadoLineas;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;
import com.sylaro.controlbus.view.fragmentsInside.PosteFragment;

public class LineasTab extends ParentTabFragment {

	private ListadoLineas listadoLineas;
	private DetalleLinea detalleLinea;

	@Override
	protected ParentInsideFragment getFirstFragment() {
		return getListadoLineas();
	}

	/**
	 * Lazily built list shared by getFirstFragment and goBack, so back from detail shows the same
	 * instance.
	 */
	protected ParentInsideFragment getListadoLineas() {
		if (listadoLineas == null) {
			listadoLineas = new ListadoLineas();
			listadoLineas.setParent(this);
		}
		return listadoLineas;
	}

	/**
	 * With canUseCached false, a new detail is always built and replaces the field; with true, the
	 * field is reused when set. Example: list to detail A (new), stop back to A (cached), list to
	 * a new detail B.
	 */
	private ParentInsideFragment getDetalleLinea(boolean canUseCached) {
		if ((detalleLinea == null) || !canUseCached) {
			detalleLinea = new DetalleLinea();
			detalleLinea.setParent(this);
		}
		return detalleLinea;
	}

	@Override
	public void siguiente(ParentInsideFragment origen) {
		Log.i("BUSLICEO", "Siguiente desde LineasTab. Llama " + origen.getClass());
		ParentInsideFragment nextone = null;

		if (origen instanceof ListadoLineas) {
			// false gives a fresh detail for each line chosen.
			nextone = getDetalleLinea(false);
		} else if (origen instanceof DetalleLinea) {
			// A new stop screen each time; setParent is called as its own statement here.
			nextone = new PosteFragment();
			nextone.setParent(this);
		} else {
			Log.e("BUSLICEO", "No hay coincidencias. AÑADIR instanceof nueva clase "
					+ origen.getClass().getSimpleName());
		}

		// Remove and add in one transaction, tagged by simple class name.
		getFragmentManager()
				.beginTransaction()
				.remove(currentFragment)
				.add(R.id.fragment_container, nextone, nextone.getClass().getSimpleName())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		// commit only schedules the transaction, so these arguments are set before the new screen
		// is attached.
		nextone.setArguments(origen.getDataBundle());
		currentFragment = nextone;
	}

	@Override
	public void goBack() {
		Log.i("BUSLICEO",
				"LineasTab.goBack currentFragment " + currentFragment.getClass().getSimpleName() + " - current "
						+ currentFragment.getClass().getSimpleName());
		if (currentFragment instanceof ListadoLineas) {
			Log.i("LineasTab", "Ventana inicial iniciasesion --> salimos");
			((TabsActivity) getSherlockActivity()).realOnBackPressed();
		} else if (currentFragment instanceof DetalleLinea) {
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, getListadoLineas(), getListadoLineas().getClass().getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			currentFragment = getListadoLineas();
		} else if (currentFragment instanceof PosteFragment) {
			// true: the detail that led to this stop is shown again, still holding its earlier
			// arguments.
			ParentInsideFragment precedentOne = getDetalleLinea(true);
			getFragmentManager()
					.beginTransaction()
					.remove(currentFragment)
					.add(R.id.fragment_container, precedentOne, precedentOne.getClass().getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			currentFragment = precedentOne;
		} else {
			Log.e("LineasTab", "goback No hay coincidencias. AÑADIR instanceof nueva clase "
					+ currentFragment.getClass().getSimpleName());
		}
		// Runs after every branch, so the menu is refreshed for whichever screen currentFragment
		// now holds.
		currentFragment.updateMenuBar();
	}

	@Override
	public void onItemSelected(int id) {
		// The favourite, refresh, more and search ids are accepted but do nothing; only the map
		// item acts, switching to the map tab.
		if ((id == R.id.itemFavoritoAdd) || (id == R.id.itemFavoritoRemove)
				|| (id == R.id.itemRefresh) || (id == R.id.itemMas)) {
		} else if (id == R.id.itemMapa) {
			((TabsActivity) getSherlockActivity()).gotoTab(TabsActivity.EachTab.MAPA);
		} else if (id == R.id.itemSearch) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("BUSLICEO", "LineasTab onDestroy");

		// stopTimerAskServicio is called only while an activity is still attached.
		if (getActivity() != null) {
			((TabsActivity) getActivity()).stopTimerAskServicio();
		}

	}
}
