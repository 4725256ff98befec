package com.sylaro.controlbus.view.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.ParentFragment;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;

/**
 * Hosts one ParentInsideFragment at a time in R.id.fragment_container; subclasses choose the first
 * child and handle forward and back navigation.
 */
abstract public class ParentTabFragment extends ParentFragment{
	ParentInsideFragment currentFragment;
	private final boolean modoGuay=false;
	
	public ParentTabFragment (){

		

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	

		return super.onCreateView(inflater, container, savedInstanceState, R.layout.base_parent_tab);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("BUSLICEO", getClass().getName()+" onActivityCreated");
		

		// Check that the activity is using the layout version with
		// the fragment_container FrameLayout
		if (getSherlockActivity().findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
			
			  // The first child is added only when the container exists and there is no saved
			  // state, because on recreation the fragment manager restores the earlier child and a
			  // second add would stack two.
			  currentFragment = getFirstFragment();
			  // The parent is set before the transaction so the child can reach this host once it
			  // is attached.
			  currentFragment.setParent(this);
			  
			  Log.e("BUSLICEO", "ParentTabFragment onActivityCreated ADD");
			  try{
				  getSherlockActivity().getSupportFragmentManager()
			      							.beginTransaction()
			      							.add(R.id.fragment_container, currentFragment, currentFragment.getClass().getSimpleName() )
			      							.commit();
			    }
			    catch (IllegalStateException e) {
			    	Log.e("controlbus", "ParentTabFragment onActivityCreated con "+currentFragment+" IlegalStateException: "+e.getMessage());
					e.printStackTrace();
				}
			    catch (Exception e) {
			    	Log.e("BUSLICEO", "PArentTabFragment onActivityCreated con "+currentFragment+" Exception: "+e.getMessage());
					e.printStackTrace();
				}
			  // Runs even if the commit threw, and commit is asynchronous, so the child may not be
			  // attached yet when its menu bar is updated.
			  currentFragment.updateMenuBar();
			  Log.i("BUSLICEO", getClass().getName()+" onactivitycreated y transaction commited");
		} else if (savedInstanceState != null) {
			// Recreated: the restored child is the current one and needs this host again
			currentFragment = (ParentInsideFragment) getSherlockActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (currentFragment != null) currentFragment.setParent(this);
		}

	}


	public ParentInsideFragment getCurrentFragment(){
		return currentFragment;
	}
	/**
	 * Null until a child has been set.
	 */
	public Bundle getDataBundle(){
		if (currentFragment !=null)
			return currentFragment.getDataBundle();
		else return null;
	}
//	METODOS QUE TIENE QUE SOBREESCRIBIR
	protected abstract ParentInsideFragment getFirstFragment();
	public abstract void goBack();
	public abstract void siguiente(ParentInsideFragment fragment);
	
	public void onBackPressed() {
		//Let the activity handle back presses
		Log.i("BUSLICEO", getClass().getName()+" onBackPressed");

		getSherlockActivity().onBackPressed();
	}

	public void onItemSelected(int tabID){
		if(currentFragment !=null )
			currentFragment.onItemSelected(tabID);		

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("BUSLICEO", getClass().getName()+" onDetach");
	}
	
	
	/** ALTERNATIVA MÁS ACAPARADORA QUE LA SIGUIENTE.
	  * AñADE EL FRAGMENT PREPARADO PARA ESA TRANSACCIÓN 
	  * Y LO DEVUEKLVE POR SI ES NECESARIO HACER ALGO CON ÉL.
	  * DETECTANDO EL TIPO GENERICO
	  */
	public <T> T changeNewFragment(Class<T> newFragmentClass, Bundle args, boolean addToBackStack){
		 // Null is returned if the class cannot be instantiated (newInstance needs a public
		 // no-argument constructor); if it is not a ParentInsideFragment, the new instance is
		 // still returned but no transaction is made.
		 T newFragment = null;
		try {
			 
			
			
			newFragment = newFragmentClass.newInstance();
			// Assume container is your fragment container
			
			((ParentInsideFragment) newFragment).setParent(this);
			((Fragment) newFragment).setArguments(args);
			FragmentTransaction transaction = getFragmentManager().beginTransaction() ;
			
			Log.i("BUSLICEO", "Transacción etiquetada como: "+newFragmentClass.getSimpleName());
			// The tag is the simple class name, so a later lookup by tag must use that name.
			transaction.replace(R.id.fragment_container, (Fragment)newFragment, newFragmentClass.getSimpleName());
			
			Log.i("BUSLICEO", "ParentInsideFragment addToBackStack?? "+addToBackStack);
			if(addToBackStack){
				// With a back-stack entry, Back undoes this replace instead of leaving the tab.
				transaction.addToBackStack(null);
			}
			transaction.commit();
		}
		catch (java.lang.InstantiationException e) {
			Log.e("BUSLICEO", "Error cambiando fragment instantiation " + e);
		} catch (IllegalAccessException e) {
			Log.e("BUSLICEO", "Error cambiando fragment ilegal "+e);
		}
		catch (ClassCastException e) {
//			Esto es que el fragmento seleccionado no es de esta clase
			Log.e("BUSLICEO", "Error cambiando fragment classcast "+e);
		}
		return newFragment;


	}
	/** CAMBIA UNA TRANSACCION Y AÑADE UN FRAGMENT 
	  * y reemplaza el fragment_container 
	  */
	public void changeFragment(ParentInsideFragment newFragment, Bundle args){
		// This public form never adds to the back stack.
		changeFragment(newFragment, args, false);
	}
	/** CAMBIA UNA TRANSACCION Y AÑADE UN FRAGMENT
	  */
	private void changeFragment(ParentInsideFragment newFragment, Bundle args, boolean addToBackStack){
		
		try{
			
			newFragment.setParent(this);
			getFragmentManager().beginTransaction()
								.remove(currentFragment)
								.add(R.id.fragment_container, newFragment, newFragment.getClass().getSimpleName() )
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
								.commit();
			
			newFragment.setArguments(args);
		}
		catch (ClassCastException e) {
//			Esto es que el fragmento seleccionado no es de esta clase
			Log.e("BUSLICEO", "Error cambiando fragment classcast "+e);
		}
		
	}
	
	
}
