/*
 * Shows the details of one saved route from one of the user's cards. onActivityCreated reads the
 * card and route indices from the arguments and takes the cards from TabsActivity. If both indices
 * are in range, it stores the route and fills the name/value rows with its name, line, boarding
 * and alighting stops and a day text made from dayWeekMask. The menu bar is set with all flags
 * off, and menu selections are only logged.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.CardRoutes;
import com.sylaro.controlbus.server.replies.GetUserInfoReply;
import com.sylaro.controlbus.util.UsefulFunctions;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.PairNameValue;

public class RutaTarjeta extends ParentInsideFragment {

	private CardRoutes rutaTarjeta;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.ruta_tarjeta);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	Log.i("BUSLICEO", "ComoLlegarWithMap.onActivityCreatedComoLlegar()");
	
	if(getActivity() != null) {
		if(getSherlockActivity() != null)
			((TabsActivity)getSherlockActivity()).setActionBarTitle("Detalles Ruta");
		
		// The arguments must not be null here; a missing key makes getInt return 0, which selects
		// the first card or route.
		Bundle b = getArguments();
		int indexTarjeta = b.getInt(ListadoTarjetas.Messages.INDEX_TARJETA.toString());
		int indexRuta = b.getInt(ListadoTarjetas.Messages.INDEX_RUTA.toString());
		Log.d("BUSLICEO", "RutaTarjeta onActivityCreated() - indexTarjeta:" + indexTarjeta + ",indexRuta:" + indexRuta);
		GetUserInfoReply us = ((TabsActivity) getSherlockActivity()).getTarjetasUsuario(null);
		// Each index must be non-negative and below its array's length, so with two cards an
		// indexTarjeta of 2 fails and nothing is shown. The route array and the chosen route must
		// also be non-null.
		if(us != null && us.card != null && indexTarjeta >= 0  && indexRuta>=0 &&
		   us.card.length>indexTarjeta && 
		   us.card[indexTarjeta].route != null && us.card[indexTarjeta].route.length>indexRuta && 
		   us.card[indexTarjeta].route[indexRuta] != null) {
			
			rutaTarjeta = us.card[indexTarjeta].route[indexRuta];
			initRuta();
		}
	}
 }
	
	/**
	 * The route's line, stopUp and stopDown must be non-null, and each row must be a PairNameValue
	 * in the activity's layout.
	 */
	private void initRuta(){
		if (rutaTarjeta !=null) {
			((PairNameValue)getActivity().findViewById(R.id.ruta_nombre)).setValue(rutaTarjeta.name);
			((PairNameValue)getActivity().findViewById(R.id.ruta_servicio)).setValue(rutaTarjeta.line.name);
			((PairNameValue)getActivity().findViewById(R.id.ruta_psubida)).setValue(rutaTarjeta.stopUp.name);
			((PairNameValue)getActivity().findViewById(R.id.ruta_pbajada)).setValue(rutaTarjeta.stopDown.name);
			
			((PairNameValue)getActivity().findViewById(R.id.ruta_dias)).setValue(UsefulFunctions.getDaysStringFromServer(rutaTarjeta.dayWeekMask));
		}
	}

	@Override
	public Bundle getDataBundle() {
		return new Bundle();
	}

	@Override
	public void updateMenuBar() {
		TabsActivity.updateMenuBar(false, false, false, false, false, false);
	}

	@Override public void onItemSelected(final int id) {
		Log.i("BUSLICEO", "ListadoTarjetas.onItemSelected() spinner id: " + id);
	}
	
}
