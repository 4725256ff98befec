/*
 * Screen for adding a bus stop alert. It shows the nuevo_favorito layout and wires its button to
 * read a stop number and a name from two text fields. TabsActivity adds the alert only when the
 * number is non-empty and matches a stop in the list the activity holds. Each failed check is
 * reported with a short toast, and the menu bar is given no items.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.DevuelveParadasResponse;
import com.sylaro.controlbus.salamanca.model.InfoEstacion;
import com.sylaro.controlbus.view.TabsActivity;

public class AlertaNuevo extends ParentInsideFragment {
	
	@Override
	public Bundle getDataBundle() {
		// no hay datos
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.nuevo_favorito);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
	        if (getSherlockActivity() != null) {
	            ((TabsActivity) getSherlockActivity()).setActionBarTitle("Añadir Poste");
	        }
			// The button is looked up among the activity's views; if it is not found, no listener
			// is attached and the screen has no action.
			View button = getActivity().findViewById(R.id.nuevo_favorito_button);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("controlbus", "AlertaNuevo button onclick");
						String nposte = ((TextView)getActivity().findViewById(R.id.nuevo_favorito_numero_editText)).getText().toString();
						String nombrePoste= ((TextView)getActivity().findViewById(R.id.nuevo_favorito_nombre_editText)).getText().toString();
						if (getActivity() != null) {
							if (nposte != null && nposte.length() > 0) {
								// Checking the number needs the stop list cached in TabsActivity.
								// If that list is still null, the click does nothing, and no toast
								// is shown.
								DevuelveParadasResponse paradas = ((TabsActivity)getSherlockActivity()).getParadas();
								if (paradas != null) {
									// The typed number must match a known stop code. For example,
									// entering a code that is not in the list shows the not-found
									// toast and adds nothing.
									InfoEstacion ie = paradas.getInfoEstacionByCode(nposte);
									if(ie != null) {
										((TabsActivity)getSherlockActivity()).addAlertaToAlertas(nposte, nombrePoste);
									} else {
										Toast.makeText(getActivity(), "Poste inexistente", Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(getActivity(), "Escriba un número de poste", Toast.LENGTH_SHORT).show();
							}
						} else {
							Log.w("controlbus", "getActivity null !!!!");
						}
					}
				});
			}
		}
	}

	@Override
	public void onItemSelected(int itemId) {
	}
	
	@Override
	public void updateMenuBar() {
		// Passes false for all six menu bar flags.
		TabsActivity.updateMenuBar(false, false, false, false, false, false);
	}
}
