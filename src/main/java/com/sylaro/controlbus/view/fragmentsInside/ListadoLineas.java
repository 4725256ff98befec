/*
 * Bus line list fragment: lines come either from the activity's cached getPuntosLineas or from
 * askPuntosLineas, with this fragment passed as the listener. The Switch picks between current
 * lines (checked) and all lines, and each click requests again with its checked state. A request
 * hides the list and sets loading. onSomethingReceived tags the reply from the switch and calls
 * showServicios, which clears the list, refills it and shows it again. A tapped line hands over to
 * parent.siguiente, and getDataBundle carries the selected index and the switch state.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.util.SomethingReceivedListener;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ListLinearLayout;

public class ListadoLineas extends ParentInsideFragment implements SomethingReceivedListener<PuntosLineasResponse> {
	
	private Switch toggleActualesTodos;
	private ListLinearLayout lineasList;

	public ListadoLineas(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("BUSLICEO", "ListadoLineas.onCreateView()");
		ViewGroup navBar = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState, R.layout.lineas);
		lineasList = (ListLinearLayout)navBar.findViewById(R.id.lineasList);
		toggleActualesTodos = (Switch) navBar.findViewById(R.id.toggleActualesTodos);
		// The switch follows the lines shown, so a saved view state must not turn it back on.
		toggleActualesTodos.setSaveEnabled(false);
		toggleActualesTodos.setEnabled(true);
		return navBar;
    }
	
	/**
	 * The switch keeps its state: the list still holds the lines it was showing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("BUSLICEO", "ListadoLineas.onResume() toggleActualesTodos ¿null? "+(toggleActualesTodos==null));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Log.i("BUSLICEO", "ListadoLineas.onActivityCreated()");
		
		
		if (getSherlockActivity() != null){
			((TabsActivity)getSherlockActivity()).setActionBarTitle("Lineas");
			
		}
		
		toggleActualesTodos.setEnabled(true);
		// A cached reply skips the request and shows at once; otherwise the first request asks
		// with false, the same state setChecked(false) gives in the cached branch.
		if ((TabsActivity)getActivity() != null && ((TabsActivity)getActivity()).getPuntosLineas() != null){
			// The cached lines are all the lines, so the switch is off.
			toggleActualesTodos.setChecked(false);
			showServicios(((TabsActivity)getActivity()).getPuntosLineas());
		}else{
			//petición de información
			askServicios(false);
		}
		// The listener is attached after the first load, so setChecked above never triggers a
		// request.
		if (toggleActualesTodos != null){
			toggleActualesTodos.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.i("BUSLICEO", "ListadoLineas switch checked: "+toggleActualesTodos.isChecked());
					// The switch's new state is the request argument: checked asks for current
					// lines only.
					askServicios(toggleActualesTodos.isChecked());
				}
			});
		}
	}

	/**
	 * Hides the list while waiting; onLinesReceivedEnd makes it visible again after either a reply
	 * or an error.
	 */
	private void askServicios(boolean actuales) {
		((TabsActivity) getActivity()).setLoading(true);
		if (lineasList != null) {
			lineasList.setVisibility(View.INVISIBLE);
		}
		((TabsActivity)getActivity()).askPuntosLineas(actuales, this);
	}

	@Override
	public void onSomethingReceived(PuntosLineasResponse puntosLineas) {
		Log.d("BUSLICEO", "onSomethingReceived()");
		// The all-lines flag is the inverse of the switch: with the switch checked (current
		// lines), setIsTodos gets false.
		puntosLineas.setIsTodos(!toggleActualesTodos.isChecked());
		showServicios(puntosLineas);
	}

	@Override
	public void onSomethingReceivedError() {
		// On error the switch is re-enabled and the list shown again, but emptied of the earlier
		// lines.
		onLinesReceivedEnd();
		lineasList.removeData();
	}
	
	public void onLinesReceivedEnd(){
		toggleActualesTodos.setEnabled(true);
		lineasList.setVisibility(View.VISIBLE);
	}
	
	private void showServicios(PuntosLineasResponse puntosLineas) {
		Log.i("BUSLICEO", "ListadoLineas.showServicios() : " + puntosLineas);
		// Clearing first makes each reply replace the lines shown rather than append to them.
		lineasList.removeData();
		onLinesReceivedEnd();
		if (lineasList != null) {
			// A new listener is set on every refill; it holds the same list instance.
			lineasList.setOnItemClickListener(new MyLineClickListener(lineasList));
			if (puntosLineas != null) {
				lineasList.addDataList(puntosLineas.puntosLineas,
						ListLinearLayout.ListLinearTypes.LINEA);
			} else {
				Log.w("BUSLICEO", "Puntoslineas null");
			}
		} else {
			Log.w("BUSLICEO", "lineasList null");
		}

	}

	@Override
	public void onItemSelected(int itemId) {		
		// Every menu id is ignored on this screen.
		switch(itemId){
		    case R.id.itemFavoritoAdd:
			case R.id.itemFavoritoRemove:
			case R.id.itemRefresh:
			case R.id.itemMas:
			case R.id.itemMapa:
			case R.id.itemSearch:
				break;
		}
	}
	
	@Override
	public void updateMenuBar() {
		TabsActivity.updateMenuBar(false, false, false, false, false, false);
	}
	
	private class MyLineClickListener implements View.OnClickListener {
		private ListLinearLayout lineasList;

		public MyLineClickListener(ListLinearLayout lineasList) {
			this.lineasList = lineasList;
		}

		@Override
		public void onClick(View v) {
			if (lineasList != null) {
				Log.i("BUSLICEO","lineaselected selectedIndex "+ lineasList.getSelectedItemIndex() + " - "+ lineasList.getSelectedItem());
			}
			if (parent != null){
				parent.siguiente(ListadoLineas.this);
			}
		}
	}

	/**
	 * Bundle keys come from toString() on these constants, e.g. "SELECTED_LINE_INDEX".
	 */
	public static enum Messages {
		SELECTED_LINE_INDEX,
		IS_CURRENT_LINES
	}
	@Override
	public Bundle getDataBundle() {
		Bundle b = new Bundle();
		// The index is read from the list when the bundle is built, not stored at click time as in
		// ListadoTarjetas.
		b.putInt(Messages.SELECTED_LINE_INDEX.toString(), lineasList.getSelectedItemIndex());
		b.putBoolean(Messages.IS_CURRENT_LINES.toString(), toggleActualesTodos.isChecked());
		
		return b;
	}
}
