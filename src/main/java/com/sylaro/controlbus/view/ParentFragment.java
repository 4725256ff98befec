/*
 * Base fragment with helpers for subclasses: inflating a given layout id, showing an OK dialog or
 * a yes/no dialog, selecting an action bar navigation tab, and disabling then re-enabling views
 * around a request. Every helper first checks that the host activity exists, and the dialog and
 * tab helpers also check that it is not finishing, so calls made while detached do nothing.
 */
package com.sylaro.controlbus.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;

public class ParentFragment extends SherlockFragment {

	protected ProgressBar mprogressBar;

	protected String nl = System.getProperty("line.separator");

	/**
	 * Overload that takes a layout id and is not the framework callback, so subclasses call it
	 * themselves. attachToRoot is false because the framework adds the returned view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int id) {
		Log.i(MainActivity.TAG,"ParentFragment onCreateView "+ this.getClass().getName());
		return inflater.inflate(id, container, false);
	}

	/**
	 * Returns null when there is no activity or it is finishing.
	 */
	public AlertDialog showMessage(String msg){
		AlertDialog dialog = null;
		if (getSherlockActivity() != null && !getSherlockActivity().isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
			builder.setMessage(msg)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			dialog = builder.create();
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Both buttons only dismiss, so any reaction to the answer must be attached by the caller to
	 * the returned dialog, which is null when nothing was shown.
	 */
	public AlertDialog showYesNoMessage(String msg){
		AlertDialog dialog = null;
		if (getSherlockActivity() != null && !getSherlockActivity().isFinishing()){
			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
					getSherlockActivity());
	 
			// set dialog message
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder
			.setPositiveButton("Sí",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			  })
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			});

			dialog = alertDialogBuilder.create();
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * tab is a navigation index on the Sherlock action bar; the call does nothing without the
	 * activity or its action bar.
	 */
	protected void goToTab(int tab){
		if (getSherlockActivity() != null && !getSherlockActivity().isFinishing() && getSherlockActivity().getSupportActionBar() != null){
			getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(tab);
		}
	}

	/**
	 * Disables each listed view id found in the activity and skips ids not found; onFinishRequest
	 * re-enables the same ids.
	 */
	public void onStartRequest(int... res){
		if (getSherlockActivity() != null){
			for (int r:res){
				if (getSherlockActivity().findViewById(r) != null)
					getSherlockActivity().findViewById(r).setEnabled(false);
			}
		}
	}

	public void onFinishRequest(int... res){
		if (getSherlockActivity() != null){
			for (int r:res){
				if (getSherlockActivity().findViewById(r) != null)
					getSherlockActivity().findViewById(r).setEnabled(true);
			}
		}
	}
}
