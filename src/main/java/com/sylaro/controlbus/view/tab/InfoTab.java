/*
 * Builds the information tab. Its first screen is the static nested InfoTarifasInside, which shows
 * the info_tarifas layout. siguiente does nothing, so no screen of this tab moves forward. goBack
 * either leaves through the activity or removes line detail.
 */
package com.sylaro.controlbus.view.tab;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.fragmentsInside.DetalleLinea;
import com.sylaro.controlbus.view.fragmentsInside.ListadoLineas;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;

public class InfoTab extends ParentTabFragment {

	/**
	 * Static nested, as the framework requires of fragment classes so it can recreate them without
	 * an outer instance.
	 */
	public static class InfoTarifasInside extends ParentInsideFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Uses the parent's four-argument onCreateView with info_tarifas as the layout.
			return super.onCreateView(inflater, container, savedInstanceState,
					R.layout.info_tarifas);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The title is set only while attached, since getSherlockActivity can be null.
			super.onActivityCreated(savedInstanceState);

			// XXX TODO META rellenar esto de valores reales
			if (getSherlockActivity() != null) {
				((TabsActivity) getSherlockActivity())
						.setActionBarTitle("Información");
			}
		}

		@Override
		public Bundle getDataBundle() {
			// Returns null, so this screen supplies no bundle to pass on.
			return null;
		}

		@Override
		public void updateMenuBar() {
			// Passes false for all six flags of the shared menu bar update.
			TabsActivity.updateMenuBar(false, false, false, false, false, false);
		}

		@Override
		public void onItemSelected(int id) {
			// Every listed menu id is accepted and ignored, so no menu item triggers any action on
			// this screen.
			if ((id == R.id.itemFavoritoAdd) || (id == R.id.itemFavoritoRemove)
					|| (id == R.id.itemRefresh) || (id == R.id.itemMas)
					|| (id == R.id.itemMapa)) {
			} else if (id == R.id.itemSearch) {
			}
		}
	}

	@Override
	protected ParentInsideFragment getFirstFragment() {
		// A new instance on each call, not cached, and no parent is set on it.
		return new InfoTarifasInside();
	}

	/**
	 * Empty, so a call from any screen leaves the tab unchanged.
	 */
	@Override
	public void siguiente(ParentInsideFragment origen) {
	}

	@Override
	public void goBack() {
		Log.i("BUSLICEO",
				"InfoTab.goBack currentFragment " + currentFragment.getClass().getSimpleName() + " - current "
						+ currentFragment.getClass().getSimpleName());
		// Back from the info screen or the lines list leaves the tab. From line detail the screen
		// is only removed, with nothing added in its place.
		if (currentFragment instanceof InfoTarifasInside || currentFragment instanceof ListadoLineas) {
			Log.i("TabUsuario", "Ventana inicial iniciasesion --> salimos");
			((TabsActivity) getSherlockActivity()).realOnBackPressed();
		} else if (currentFragment instanceof DetalleLinea) {
			getFragmentManager().beginTransaction().remove(currentFragment).commit();
		} else {
			Log.e("TabUsuario", "goback No hay coincidencias. AÑADIR instanceof nueva clase "
					+ currentFragment.getClass().getSimpleName());
		}
	}

}
