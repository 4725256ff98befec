package com.sylaro.splashview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * Plain Activity with the same helpers as ParentFragmentActivity.
 */
public class ParentActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only API 11 and later have getActionBar(). A missing or failing action bar is logged and
	 * ignored, so callers need no guard.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void hideActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try{
				if (getActionBar() != null) {
					getActionBar().setDisplayShowTitleEnabled(false);
				}
			}
			catch (Exception e) {
				Log.e("ParentActivity","No existe action bar");
			}
		}
	}
	/**
	 * Helper for subclasses: runs the base onCreate, then inflates the given layout.
	 */
	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
	}
	public AlertDialog showMessage(String message) {
		return showTitledMessage(message,null);
	}
	/**
	 * The default button only cancels the dialog.
	 */
	public AlertDialog showTitledMessage(String message, String title) {
		return showTitledMessage(message, title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * A null title leaves the dialog untitled. If show() throws, the error is logged and the
	 * unshown dialog is still returned.
	 */
	public AlertDialog showTitledMessage(String message, String title, DialogInterface.OnClickListener listener) {
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setPositiveButton("Ok",listener);
		alert = builder.create();
		
		if(alert!=null){
			try{
				alert.show();
			}
			catch(Exception e){
				Log.i("AndroidUtils", "ParentActivity.showTitledMessage() error: "+e.getMessage());
			}
		}
		return alert;
	}

	public AlertDialog showMessage(String message, DialogInterface.OnClickListener listener) {
		return showTitledMessage(message,null,listener);
	}
	
	public AlertDialog showYesNoMessage(String message, String title, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setPositiveButton("S\u00ed",listenerYes).setNegativeButton("No",listenerNo);
		alert = builder.create();
		// Unlike showTitledMessage, an exception from show() here reaches the caller.
		alert.show();

		return alert;
	}

}
