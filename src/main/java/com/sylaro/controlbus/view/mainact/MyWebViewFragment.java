package com.sylaro.controlbus.view.mainact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.sylaro.activities.BasicWebviewActivity;
import com.sylaro.controlbus.R;

/**
 * Fragmento para cargar una página externa a través de una WebView.
 *
 */
public class MyWebViewFragment extends FragmentParent  {
	private WebView wb;
	
	@Override
	public int getLayoutId() {
		return R.layout.webview;
	}
	
	@Override
	protected void onCreatePost(View rootView) {
		if (getActivity() != null) {
			Bundle b = getArguments();
			
			// The URL comes from the fragment arguments, under BasicWebviewActivity's WebviewUrl
			// key.
			String url = safeGetExtra(b, BasicWebviewActivity.Messages.WebviewUrl.toString());
			if (url == null) {
				Log.e("BUSLICEO", "MyWebViewFragment No se ha pasado ninguna url para cargar. Cerramos.");
			}
			
			loadWeb(url);

		}
	}
	
	/**
	 * Obtiene el bundle y extrae el string asociado al parametro key.
	 * 
	 * @param b
	 * @param key
	 * @return
	 */
	private String safeGetExtra(Bundle b, String key) {
		// Null when the bundle, the key or the entry is missing.
		return b != null && key != null && b.containsKey(key) ? b.getString(key) : null;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {}
	
	/**
	 * Carga la webview
	 * 
	 * @param url Url a cargar
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWeb(String url) {
		wb = (WebView) this.rootView.findViewById(R.id.webview);
		// Wide viewport plus overview mode: the page is laid out at its own viewport width and
		// zoomed out to fit the screen.
		wb.getSettings().setLoadWithOverviewMode(true);
		wb.getSettings().setUseWideViewPort(true);
		
        // JavaScript is on for the loaded page. The lint warning for this is suppressed on the
        // method.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setLoadWithOverviewMode(true);
		wb.getSettings().setUseWideViewPort(true);
        wb.loadUrl(url);
	}
}
