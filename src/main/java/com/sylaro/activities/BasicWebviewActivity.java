/*
 * Shows a single web page in a full-screen WebView, configured entirely from Intent extras keyed
 * by the Messages enum names. onCreate reads the URL, title, zoom and optional script, closes the
 * activity if no URL was given, and otherwise calls loadWeb and then sets the title. The inner
 * client shares the activity's wb and javaScript fields, so both must be set before the page
 * finishes loading. Pages whose SSL certificate fails validation are not loaded.
 */
package com.sylaro.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylaro.androidutils.R;

@SuppressLint("NewApi")
public class BasicWebviewActivity extends Activity {  
  
    /**
     * Assigned in loadWeb; the inner client reads it to inject the script.
     */
    private WebView wb;  
    /**
     * Initial scale in percent; onCreate always overwrites it with the CustomZoom extra or 100.
     */
    int initZoom = 120;  
    /**
     * Script run after each finished page; null when no non-empty OnLoadJavascript extra was
     * passed.
     */
    String javaScript = null;

    /**
     * Returns null when the bundle or key is null or the key is absent, so callers test only for
     * null.
     */
    private String safeGetExtra(Bundle b,String key){
    	return b!=null && key!= null && b.containsKey(key)? b.getString(key):null;
    }
    private int safeGetExtraInt(Bundle b,String key){
    	// Falls back to 100, which means no zoom when passed to setInitialScale.
    	return b!=null && key!= null && b.containsKey(key)? b.getInt(key):100;
    }
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);     
        setContentView(R.layout.webview);  
        
        //Recuperamos extras que hemos pasado en el Intent//
		Bundle b = getIntent().getExtras();
		String url = safeGetExtra(b,Messages.WebviewUrl.toString());
		String title = safeGetExtra(b,Messages.CustomTitle.toString());
		initZoom = safeGetExtraInt(b,Messages.CustomZoom.toString());
		// An absent title becomes an empty title rather than null.
		title = title == null ? "":title;
		if(url==null){
			Log.e("AndroidUtils","BasicWebviewFragment No se ha pasado ninguna url para cargar. Cerramos.");
			// finish() only schedules closing and onCreate keeps running, so the else branch is
			// what stops loadWeb from getting a null URL.
			finish();
		}else{
			String auxJS = safeGetExtra(b,Messages.OnLoadJavascript.toString());
			if (auxJS!=null && !auxJS.isEmpty()){
				// Adds the scheme so loadUrl runs the code as a script, e.g. "alert(1)" becomes
				// "javascript:alert(1)".
				auxJS = !auxJS.startsWith("javascript:")?"javascript:"+auxJS:auxJS;
				javaScript = auxJS;
			}
			loadWeb(url);
			actionBarSetTitle(title);			
		}		   
	} 
	private void actionBarSetTitle(String title ){		
		try{setTitle(title);
		}catch (Exception e){
			Log.e("AndroidUtils","BasicWebviewFragment.actionBarSetTitle() error set title "+e+": "+e.getMessage());
		}	
		// getActionBar exists only from Honeycomb on, and it can return null when the theme has no
		// action bar; the catch logs that case.
		if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB){
			try{this.getActionBar().setTitle(title);
			}catch (Exception e){
				Log.e("AndroidUtils","BasicWebviewFragment.actionBarSetTitle() No existe action bar  error set title "+e+": "+e.getMessage());
			}	
		}
	}
	@SuppressLint("SetJavaScriptEnabled") private void loadWeb(String url){
		// Fit the page to the screen width
		wb = (WebView) this.findViewById(R.id.webview);
		wb.getSettings().setLoadWithOverviewMode(true);
		wb.getSettings().setUseWideViewPort(true);
		wb.getSettings().setJavaScriptEnabled(true);	      
		// Zoom in web
		wb.getSettings().setLoadWithOverviewMode(true);
		wb.getSettings().setUseWideViewPort(true);
		// Percent scale, e.g. CustomZoom 150 shows the page at 150%.
		wb.setInitialScale(initZoom);
		// Client handles SSL errors and runs the on-load javascript
		wb.setWebViewClient(new SslRefusingWebViewClient());
		wb.loadUrl(url);    
    }
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Empty: don't create any menu options for this process  
        return false; 
    }  
	/** Parametros disponibles que queremos pasar al intent start target Activity (WebviewUrl,
	 * customTitle)  
	 */
	public enum Messages{
		/**string to set URL*/
		WebviewUrl,
		/**string to set Title to actionbar*/
		CustomTitle,
		/**int to set zoom*/
		CustomZoom,
		/**String Javascript to run when load page*/
		OnLoadJavascript;
		}	
    private class SslRefusingWebViewClient extends  
            WebViewClient{  
         @Override  
        public void onReceivedSslError(WebView view, SslErrorHandler handler,  
                SslError error){  
            // Cancelling stops this load, so the WebView shows no content from that host.
            Log.w("AndroidUtils","onReceivedSslError: "+ error.toString());  
            handler.cancel();// Do not load pages with invalid certificates
             
        } 
         @Override
        public void onPageFinished(WebView view, String url) {
        	 Log.i("AndroidUtils", "onpagefinished: url  - "+url);
 	 	    // Runs after every finished page load, not only the first one.
 	 	    if ( javaScript != null && !javaScript.isEmpty() ) {
 	 	       Log.i("AndroidUtils", javaScript);
 	 	       wb.loadUrl(javaScript);
 	 	    }
 	 	  }
         
         @Override
         public void onLoadResource(WebView view, String url) {
        	 Log.i("AndroidUtils", "onLoadResource: load "+url);
         }
    }  
}
