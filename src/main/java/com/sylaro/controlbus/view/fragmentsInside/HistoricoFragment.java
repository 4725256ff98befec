/*
 * Favourites list fragment: it inflates lista_favoritos, keeps a reference to its list and titles
 * the action bar. The selectedFavorito string is the state that the handlers and the bundle share.
 * The itemMas menu action clears it before calling parent.siguiente, while OnClickListenerPoste
 * first copies the chosen PosteFavorito number into it. getDataBundle then sends whatever value it
 * holds at that moment.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.ConsultaLlegadasResponse;
import com.sylaro.controlbus.salamanca.model.PosteFavorito;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.elements.ListLinearLayout;

public class HistoricoFragment extends ParentInsideFragment {
	
	private ListLinearLayout favoritosList;
    protected ConsultaLlegadasResponse llegadasPoste;
	/**
	 * An empty string, not null, means no stop chosen; it is what the bundle carries when nothing
	 * was picked or after itemMas cleared it.
	 */
	String selectedFavorito = "";

	
	public HistoricoFragment(){
		super();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup navBar = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState, R.layout.lista_favoritos);
		favoritosList = (ListLinearLayout)navBar.findViewById(R.id.favoritosList);
	    return navBar;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		
		if (getSherlockActivity() != null){
			((TabsActivity)getSherlockActivity()).setActionBarTitle("Favoritos");
			
		}

	}
		
     
	@Override
	public void onItemSelected(int itemId) {
		// Only itemMas acts; every other listed id reaches a break and is ignored here.
		switch(itemId){
	   	    case R.id.itemFavoritoAdd:
	   	    case R.id.itemFavoritoRemove:
			case R.id.itemRefresh:
	   		    break;
			case R.id.itemMas:
				// Needs both parent and its activity, so the step is skipped while the fragment is
				// detached.
				if (parent != null && parent.getSherlockActivity() != null){
					selectedFavorito = "";
					parent.siguiente(this);
				}
	   		    break;
			case R.id.itemSearch:

				break;
			case R.id.itemMapa:
				break;
			}
   }
	
	@Override
	public void updateMenuBar() {
		// Only the fourth flag is true on this screen; the other fragments pass all false.
		TabsActivity.updateMenuBar(false, false, false, true, false, false);
	}


	private class OnClickListenerPoste implements View.OnClickListener{
		private ListLinearLayout posteList;

		public OnClickListenerPoste(ListLinearLayout posteLinas){
			this.posteList = posteLinas;
		}
		@Override
		public void onClick(View v) {
			// A null list or a null selection leaves selectedFavorito as it was, yet
			// parent.siguiente still runs below.
			if (posteList != null){
   				Log.i("BUSLICEO","favoritosList selectedIndex "+posteList.getSelectedItemIndex()+ " - "+posteList.getSelectedItem());
   				if (posteList.getSelectedItem() != null){
   					selectedFavorito = ((PosteFavorito)posteList.getSelectedItem()).getNumero();
   				}
			}
			if (parent != null){
				parent.siguiente(HistoricoFragment.this);
			}
		}
    }

	@Override
	public Bundle getDataBundle() {
			   Bundle b = new Bundle();
			   // The key is a literal string here, not a Messages constant as in the other
			   // fragments.
			   b.putString("MSG_SELECTED_POSTE_NUMBER", selectedFavorito);
			   return b;
	}
}
