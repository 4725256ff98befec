/*
 * Screen for adding a favourite stop: it inflates the nuevo_favorito layout, sets the action bar
 * title once the activity exists, and attaches a click listener to its button that only writes a
 * log line. It switches every menu bar flag off and returns no data bundle.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.TabsActivity;

public class FavoritoNuevo extends ParentInsideFragment{
    
	public FavoritoNuevo(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.nuevo_favorito);
    }
	
   @Override
   public void onActivityCreated(Bundle savedInstanceState){
	   super.onActivityCreated(savedInstanceState);
	   // The activity may be gone by now, so both the title and the button lookup depend on it
	   // being non-null.
	   if (getActivity() != null){
		   if (getSherlockActivity() != null){
			   ((TabsActivity)getSherlockActivity()).setActionBarTitle("Añadir Poste");
		   }
		   // The button is looked up through the activity rather than the fragment view; a missing
		   // button just leaves no listener.
		   View button = getActivity().findViewById(R.id.nuevo_favorito_button);
		   if (button != null){
			   button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Log.i("controlbus", "FavoritoNuevo button onclick");
				}
				   
			   });
		   }
	   }
   }

@Override
public void onItemSelected(int id) {
	//Nada de momento
}

@Override
public void updateMenuBar() {
	TabsActivity.updateMenuBar(false, false, false, false, false, false);
}

@Override
public Bundle getDataBundle() {
	// Returns null where the other screens return a Bundle, because nothing is selected here.
	return null;
}

}
