/*
 * A base class for fragments shown inside a tab. It gives subclasses a lazily created server API,
 * a SiriWebService instance, the parent tab and a line separator. Subclasses supply a data bundle,
 * handling for item selection and updateMenuBar, which onResume calls each time the fragment
 * resumes. Helpers show an OK dialog or a yes/no dialog, switch tabs through the action bar, and
 * disable and then re-enable views around a request. Each helper skips its work when no activity
 * is attached.
 */
package com.sylaro.controlbus.view.fragmentsInside;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.sylaro.controlbus.server.AspApiPostLiceoControl;
import com.sylaro.controlbus.server.ServerApi;
import com.sylaro.controlbus.siri.server.KSoapSiri;
import com.sylaro.controlbus.siri.server.SiriWebService;
import com.sylaro.controlbus.view.tab.ParentTabFragment;

public abstract class ParentInsideFragment extends SherlockFragment {
	
	public boolean DEBUG = false;
	
	private ServerApi server;
	
	/**
	 * A new instance is created with each fragment.
	 */
	protected SiriWebService siriServer = new KSoapSiri();
	
    protected ParentTabFragment parent;
    
    protected ProgressBar mprogressBar; 
    
	/**
	 * The platform line separator, for building text that spans several lines.
	 */
	protected String nl = System.getProperty("line.separator");
	
	/**
	 * Android recreates fragments through a public no-argument constructor.
	 */
	public ParentInsideFragment() {}
	
	public abstract Bundle getDataBundle();
	
	public abstract void onItemSelected(int index);
	
	public ServerApi getServer() {
		// Created on the first call and reused by every later call.
		if (server == null) server = new AspApiPostLiceoControl();
		return server;
	}
	
	/*********************************************
	 * 
	 *             Fragment EVENTS
	 * 
	 *********************************************/	 
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    	Bundle savedInstanceState, int layoutId) {
    	// This is not the framework callback, because it takes an extra layout id that subclasses
    	// pass. Inflating with attach false leaves it to the container to add the view.
    	Log.i("BUSLICEO", "onCreateView "+ getClass().getName());
        return inflater.inflate(layoutId, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	Log.i("BUSLICEO", "ParentInsideFragment: onActivityCreated "+ getClass().getName());
    }
    @Override
    public void onDetach() {
    	super.onDetach();
    	Log.i("BUSLICEO", getClass().getName()+" onDetach");
    }
	
    /*********************************************
     * 
     *             UTILS
     * 
     *********************************************/	 

    public ParentInsideFragment setParent(ParentTabFragment parent) {
		this.parent = parent;
		// Returns this so the call can be chained onto construction.
		return this;
	}

	public AlertDialog showMessage(String string) {
    	AlertDialog alert = null; 
		// No dialog appears while the activity is missing or finishing, and null is returned, so
		// callers must expect null.
		if (getSherlockActivity()!=null && !getSherlockActivity().isFinishing()) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
    		builder.setMessage(string).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		        dialog.cancel();
    		    }
    		});
    		alert = builder.create();
        	alert.show();
		}
		return alert;
    }

    public abstract void updateMenuBar();
	
    @Override
    public void onResume(){
    	super.onResume();
    	// The menu bar is refreshed on every resume, not only on the first display.
    	updateMenuBar();
    }
    
    public boolean goBack() {
    	return true;
    }
    
    public AlertDialog showYesNoMessage(String string) {
    	AlertDialog alert = null; 
		if (getSherlockActivity()!=null && !getSherlockActivity().isFinishing()) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
    		// Both buttons only close the dialog. "No" cancels, which also fires any
    		// OnCancelListener, while "Sí" only dismisses, so a cancel listener on the returned
    		// dialog can tell the answers apart.
    		builder.setMessage(string);
    		builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		        dialog.dismiss();
    		    }
    		});
    		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			
    			dialog.cancel();
    			}
    			});
    		alert = builder.create();
        	alert.show();
		}
		return alert;
    }
    
    protected void goToTab(int i) {
    	if (getSherlockActivity()!=null && !getSherlockActivity().isFinishing() &&
    		getSherlockActivity().getSupportActionBar()!=null) {
    		// i is the navigation item index; selecting it lets the action bar's tab listener do
    		// the switch.
    		getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(i);
    	}
    }
    
	/**
	 * Disables each view id found in the activity and skips ids it does not find. It is meant to
	 * pair with onFinishRequest on the same ids.
	 */
	public void onStartRequest(int... resIds) {
    	if (getSherlockActivity()!=null)
    	for (int resId : resIds) {
    		if(getSherlockActivity().findViewById(resId)!=null)
        		getSherlockActivity().findViewById(resId).setEnabled(false);
    	}
    }
	public void onFinishRequest(int... resIds) {
		if (getSherlockActivity()!=null)
		for (int resId : resIds) {
			if(this.getSherlockActivity().findViewById(resId)!=null)
				this.getSherlockActivity().findViewById(resId).setEnabled(true);
		}
	}

	
}
