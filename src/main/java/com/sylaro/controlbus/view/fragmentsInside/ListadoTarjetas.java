/*
 * Card list fragment: it inflates the localizar layout, titles the action bar and asks the
 * activity for the user's cards through getTarjetasUsuario, passing itself as the listener. A
 * non-null return is shown at once; otherwise the cards arrive through onSomethingReceived.
 * showTarjetas clears and refills the list and switches between the list and the no-cards text. A
 * tapped card records its index in selectedIndexTarjeta and hands over to parent.siguiente, and
 * getDataBundle sends that index.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.server.replies.GetUserInfoReply;
import com.sylaro.controlbus.util.SomethingReceivedListener;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ListLinearLayout;

public class ListadoTarjetas extends ParentInsideFragment implements SomethingReceivedListener<GetUserInfoReply>{
	private ListLinearLayout tarjetasList;
    /**
     * -1 means no card picked yet; the bundle sends it as is until a click with a selected item
     * replaces it.
     */
    private int selectedIndexTarjeta = -1;
    private TextView noTarjetas;

	public ListadoTarjetas(){
		super();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup navBar = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState, R.layout.localizar);
		tarjetasList = (ListLinearLayout)navBar.findViewById(R.id.tarjetaslist);
		noTarjetas = (TextView) navBar.findViewById(R.id.tarjetas_nodispone);
	    return navBar;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Log.i("BUSLICEO", "ComoLlegarWithMap.onActivityCreatedComoLlegar()");
		
		
		if (getActivity() != null){
			if (getSherlockActivity() != null){
				((TabsActivity)getSherlockActivity()).setActionBarTitle("Localizar");
			}
			askTarjetas();
		}

	}

	private void askTarjetas(){
		if (tarjetasList != null && noTarjetas != null){
			// While waiting, the no-cards text shows and the list is INVISIBLE, which keeps its
			// layout space.
			noTarjetas.setVisibility(View.VISIBLE);
			tarjetasList.setVisibility(View.INVISIBLE);
		}		
		// A null return leaves the waiting state above in place; only the listener callbacks
		// change it then.
		GetUserInfoReply tarjetas = ((TabsActivity)getActivity()).getTarjetasUsuario(this);
		if (tarjetas != null){
			showTarjetas(tarjetas);
		}
	}
	
	
	private void showTarjetas(GetUserInfoReply tarjetasReply) {
		Log.i("BUSLICEO", "ListadoTarjetas.showTarjetas() : " + tarjetasReply);
		tarjetasList.removeData();
		// endOfPetition turns the no-cards text on and stops loading; the branches below then
		// settle whether the list or the text stays visible.
		endOfPetition();
		if (tarjetasList != null) {
			tarjetasList.setOnItemClickListener(new MyTarjetaClickListener(tarjetasList));
			// A null reply shows the no-cards text and removes the list from the layout with GONE.
			if (tarjetasReply != null) {
				tarjetasList.addDataList(tarjetasReply.card,
						ListLinearLayout.ListLinearTypes.TARJETA);
				tarjetasList.setVisibility(View.VISIBLE);
				noTarjetas.setVisibility(View.GONE);
			} else {
				Log.w("BUSLICEO", "tarjetas null");
				noTarjetas.setVisibility(View.VISIBLE);
				tarjetasList.setVisibility(View.GONE);
			}
		} else {
			Log.w("BUSLICEO", "posteLinas null");
			noTarjetas.setVisibility(View.VISIBLE);
			tarjetasList.setVisibility(View.GONE);
		}
	}



	@Override
	public void onSomethingReceived(GetUserInfoReply tarjetasReply) {
		Log.i("BUSLICEO", "ListadoTarjetas.onSomethingReceived");
		// A reply for a screen already left has nowhere to go; the activity keeps the cards.
		if (getActivity() == null) return;
		showTarjetas(tarjetasReply);
	}

	private void endOfPetition(){
		noTarjetas.setVisibility(View.VISIBLE);
		((TabsActivity)getActivity()).setLoading(false);
	}

	@Override
	public void updateMenuBar() {
		TabsActivity.updateMenuBar(false, false, false, false, false, false);
	}




	@Override
	public void onItemSelected(int id) {
		Log.i("BUSLICEO", "ListadoTarjetas.onItemSelected() spinner id: "+id);
	}




	private class MyTarjetaClickListener implements View.OnClickListener {
		private ListLinearLayout tarjetasList;

		public MyTarjetaClickListener(ListLinearLayout tarjetasList) {
			this.tarjetasList = tarjetasList;
		}

		@Override
		public void onClick(View v) {
			if (tarjetasList != null) {
				Log.i("BUSLICEO","tarjeta selected selectedIndex "+ tarjetasList.getSelectedItemIndex() + " - "+ tarjetasList.getSelectedItem());
			}
			// Without a selected item the earlier index is kept, yet the screen still moves on.
			if (tarjetasList.getSelectedItem() != null) {
				selectedIndexTarjeta = tarjetasList.getSelectedItemIndex();
			}
			if (parent != null){
				parent.siguiente(ListadoTarjetas.this);
			}			
		}
	}

	/**
	 * Keys are the constant names as strings, e.g. "INDEX_TARJETA".
	 */
	public static enum Messages {
		INDEX_TARJETA,
		INDEX_RUTA
	}
	@Override
	public Bundle getDataBundle() {
		Bundle b = new Bundle();
		b.putInt(Messages.INDEX_TARJETA.toString(), selectedIndexTarjeta);
		return b;
	}

	@Override
	public void onSomethingReceivedError() {
			// An error shows the same layout as the waiting state: the text visible and the list
			// INVISIBLE.
			noTarjetas.setVisibility(View.VISIBLE);
			tarjetasList.setVisibility(View.INVISIBLE);
	}
}
