package com.sylaro.controlbus.view.mainact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylaro.controlbus.server.ServerApi;
import com.sylaro.controlbus.view.MainActivity;

/**
 * Clase padre de todos los fragmentos. Se encarga de mostrar la vista que cargará el fragmento.
 *
 */
public abstract class FragmentParent extends Fragment {
	/**
	 * Fetched from MainActivity on the first getServer call and reused after that.
	 */
	private ServerApi server;
	protected View rootView;
	
	public ServerApi getServer() {
		if (server == null) {
			server = MainActivity.getServer();
		}
		return server;
	}
	
	/**
	 * llama a la función getLayoutId para cargar la vista, después llama a onCreatePost
	 * y a onRestoreInstanceState
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: subclasses look up views in rootView, so it is inflated before
		// onCreatePost. The restore step runs last, so restored values go onto views that are
		// already set up.
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.i("BUSLICEO", "FragmentParent.onCreateView savedInstanceState null " + (savedInstanceState == null));
		
		rootView = inflater.inflate(getLayoutId(), container, false);
		onCreatePost(rootView);
		// savedInstanceState is null the first time the fragment is created.
		onRestoreInstanceState(savedInstanceState);
		
		return rootView;
	}	
	
	// cada clase especializada del fragmento debe devolver el layout a asociar como vista
	protected abstract int getLayoutId();
	
	// método donde se añaden los handlers, listeners, etc, cada clase especializada del fragmento
	protected abstract void onCreatePost(View rootView);
	
	protected abstract void onRestoreInstanceState(Bundle savedInstanceState);

	/**
	 * Returns "" when the id is not in the activity's views. A view that is found must be a
	 * TextView, or the cast throws.
	 */
	protected String getFromTextView(int id) {
		View txtView = getActivity().findViewById(id);
		return (txtView != null ? ((TextView)txtView).getText().toString() : "");
	}
	
	/**
	 * Returns the text now shown, or "" when the view is absent. Looks in rootView, which the
	 * restore in onCreateView fills before it is attached to the activity.
	 */
	protected String setTextView(int id, String val) {
		View txtView = rootView.findViewById(id);
		if (txtView != null) {
			((TextView)txtView).setText(val);
		}
		return (txtView != null ? ((TextView)txtView).getText().toString() : "");
	}
	
	/**
	 * The bundle must not be null. A missing key gives "" instead of null.
	 */
	protected String getIfHasKey(Bundle savedInstanceState, String key) {
		return savedInstanceState.containsKey(key) ? savedInstanceState.getString(key) : "";
	}
	
	/**
	 * A missing key gives 0.
	 */
	protected int getIfHasKeyInt(Bundle savedInstanceState, String key) {
		return savedInstanceState.containsKey(key) ? savedInstanceState.getInt(key) : 0;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("BUSLICEO", "FragmentParent.onSaveInstanceState");
	    super.onSaveInstanceState(outState);
	}
}
