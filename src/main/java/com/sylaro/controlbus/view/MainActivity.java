/*
 * Runs the app's entry screen. On a fresh start it launches a splash activity for a result, then
 * shows one fragment at a time (login, menu or info web view) in the main frame layout. A positive
 * login reply is stored and used to register the device for push messages. The login then shows
 * the menu and asks the server for the user's routes. routesHandler turns the routes reply into
 * line data, which goToTabsActivity packs into an intent with the chosen tab and user id, behind a
 * one-shot flag that onStop, onDestroy and endOfSplash reset. It also clears cached preference
 * keys, stores versioned data and keeps one analytics tracker per kind.
 */
package com.sylaro.controlbus.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sylaro.activities.BasicWebviewActivity;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.ValoresConfigurables;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.server.AspApiPostLiceoControl;
import com.sylaro.controlbus.server.ServerApi;
import com.sylaro.controlbus.server.replies.GetDataUserIDReply;
import com.sylaro.controlbus.server.replies.LinesReply;
import com.sylaro.controlbus.server.requests.GetUserRoutes;
import com.sylaro.controlbus.util.gcm.GCMCommonUtilities;
import com.sylaro.controlbus.view.mainact.LoginFragment;
import com.sylaro.controlbus.view.mainact.MenuFragment;
import com.sylaro.controlbus.view.mainact.MyWebViewFragment;
import com.sylaro.servercomm.MyHandlerG;

import java.util.HashMap;

import org.json.JSONException;

public class MainActivity extends FragmentActivity{

	public static final boolean DEBUG = false;
	public static final String TAG = "BUSLICEO";
	public static final boolean LOG = false;

	/**
	 * Guard for goToTabsActivity: set to false on the first launch so repeated taps start
	 * TabsActivity only once, until endOfSplash, onStop or onDestroy sets it back to true.
	 */
	private boolean notLoadingNextActivity = true;

	/**
	 * Set by routesHandler only when the routes reply has error 0; while null, goToTabsActivity
	 * adds no line extra.
	 */
	private PuntosLineasResponse lineas;
	/**
	 * Kept only for a login reply with a positive idusuario; supplies the id for routes, push
	 * registration and the tabs intent.
	 */
	private GetDataUserIDReply user;

	// Controlar instancias de la actividad
	private static MainActivity instance = null;

	/**
	 * Built during field initialization with this activity, before onCreate has run.
	 */
	private GCMCommonUtilities gcmUtil = new GCMCommonUtilities(this);

	/**
	 * Fragment now in main_framelayout; showFragment removes it before adding the next, and
	 * onBackPressed checks its type.
	 */
	private Fragment currentFragment;

	/**
	 * Per-instance flag; an activity recreated by the system clears it from its saved state, so the
	 * splash is not shown again.
	 */
	private boolean firstInstantiation = true;
	
	/**
	 * The toString() values of these constants are the intent extra keys read by TabsActivity.
	 */
	public enum Messages {
		MSG_PUNTOSLINEAS,
		MSG_FIRST_TAB,
		MSG_USER;
	};

	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}

	/**
	 * Created lazily by getTracker, which holds at most one Tracker per TrackerName.
	 */
	HashMap<TrackerName, Tracker> mTrackers;
	/**
	 * Static, so it is shared by every instance; showFragment reads the info URL from it.
	 */
	protected static ValoresConfigurables CONFIGURACION;

	/**
	 * Receives the getUserRoutes reply. On error code 0 it builds PuntosLineasResponse, and a
	 * failing conversion is only logged. Server error replies and null replies go to
	 * onConnectionError, which does nothing here, and then hide the loading indicator.
	 */
	MyHandlerG<LinesReply> routesHandler = new MyHandlerG<LinesReply>(LinesReply.class){
		@Override
		public void doAction(LinesReply ini) throws IllegalStateException, JSONException, NullPointerException {
			Log.i(MainActivity.TAG, "MainActivity routesHandler "+(ini!=null?ini:"ini null"));
			if (ini.error == 0){
				try {
					lineas = new PuntosLineasResponse(ini);
				} catch (Exception e) {
					Log.e(MainActivity.TAG, "Error obteniendo LinesReply doaction: "+e.getMessage());
				} finally {
					// In finally so the progress header is hidden whether or not the conversion
					// throws.
					setLoading(false);
				}
			}
		}

		@Override
		public void onError(LinesReply ini) {
			Log.e(MainActivity.TAG, "Error obteniendo LinesReply del servidor: "+ini.error);
			onConnectionError("");
			setLoading(false);
		}

		@Override
		public void onNullReply() {
			Log.e(MainActivity.TAG, "Error null reply obteniendo LinesReply del servidor.");
			onConnectionError("");
			setLoading(false);
		}
	};
	
	public MainActivity(){
		// Assigns the static field to itself, so it keeps whatever setCONFIGURACION stored
		// earlier.
		CONFIGURACION = getCONFIGURACION();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		instance = this;
		// A non-null bundle means the activity is being restored, so the splash is skipped.
		if (savedInstanceState != null) firstInstantiation = false;

		Log.i(MainActivity.TAG, "MainActivity onCreate firstInstantiation "+firstInstantiation);
		// Copied before the flag is cleared so the last step of onCreate can still tell a fresh
		// start from a restore.
		boolean wasFirst = firstInstantiation;
		if (firstInstantiation){
			firstInstantiation = false;
			startSplash();
		}

		// Window features must be requested before setContentView or the framework throws;
		// hideActionBar below requests another one.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  

		hideActionBar();
		
		setContentView(R.layout.main_activity);
		
		showFragment(Fragments.LOGIN);
		
		// On a fresh start endOfSplash runs later from onActivityResult when the splash returns;
		// on a restore no splash was started, so it runs here.
		if (!wasFirst) this.endOfSplash(getIntent());
	}

	/**
	 * Replies with idusuario 0 or below are ignored and the login fragment stays. user must be set
	 * before getUserRoutes, which reads user.idusuario.
	 */
	public void setLoginInfo(GetDataUserIDReply ini){
		if (ini.idusuario > 0){
			this.user = ini;
			if (gcmUtil != null) gcmUtil.registerDevice(user.idusuario);
			TabsActivity.setIdUsuario(user.idusuario);
			MainActivity.this.showFragment(Fragments.MENU);
			
			getUserRoutes();
		}
	}

	public void gotoInfo(){
		showFragment(Fragments.INFO);
	}
	
	public void gotoMenu(){
		showFragment(Fragments.MENU);
	}

	private void getUserRoutes(){
		// Precondition: user is non-null. The answer arrives asynchronously in routesHandler.
		getServer().getUserRoutes(new GetUserRoutes(user.idusuario), routesHandler);
	}

	public static ValoresConfigurables getCONFIGURACION() {
		return CONFIGURACION;
	}

	public static void setCONFIGURACION(ValoresConfigurables val) {
		CONFIGURACION = val;
	}

	public static ServerApi getServer(){
		// Returns a new client on every call; nothing is cached.
		return new AspApiPostLiceoControl();
	}
	
	public MenuFragment getMenuFragment(){
		return new MenuFragment();
	}
	
	/**
	 * Toggles both the window's indeterminate progress and the linlaHeaderProgress layout, which
	 * exists only after setContentView.
	 */
	public void setLoading(boolean busy){
		setProgressBarIndeterminateVisibility(busy);

		LinearLayout linlaHeaderProgress = (LinearLayout)findViewById(R.id.linlaHeaderProgress);

		if(busy)
			linlaHeaderProgress.setVisibility(View.VISIBLE);
		else
			linlaHeaderProgress.setVisibility(View.GONE);
	}

	private void startSplash(){
		Log.i(MainActivity.TAG, "MainActivity startSplash");
		Intent intent = new Intent(this,SplashActivity.class);
		// Request code 1; onActivityResult ignores the code and result and treats any return as
		// the end of the splash.
		startActivityForResult(intent,1);
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		Log.i(MainActivity.TAG, "MainActivity onActivityResult");
		endOfSplash(data);
	}
	
	public enum Fragments{
		LOGIN,MENU,INFO;
	}
	
	/**
	 * Each call builds a new fragment and sets the title. For example, going from MENU to INFO
	 * removes the menu fragment and adds a MyWebViewFragment whose arguments carry the info URL
	 * under the WebviewUrl key, in one transaction.
	 */
	private void showFragment(Fragments fragment){
		Fragment newFragment = null;
		switch (fragment){
		case LOGIN:
			setTitle("Bus Liceo Europa");
			newFragment = new LoginFragment();
			break;
		case MENU:
			setTitle("Menú principal");
			newFragment = getMenuFragment();
			break;
		case INFO:
			setTitle("Información");
			newFragment = new MyWebViewFragment();
			Bundle b = new Bundle();
			b.putString(BasicWebviewActivity.Messages.WebviewUrl.toString(), getCONFIGURACION().urlInfo());
			newFragment.setArguments(b);
			break;
		default:
			break;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null){
			transaction.remove(currentFragment);
		}
		transaction.add(R.id.main_framelayout, newFragment);
		transaction.commit();
		// Set right after commit, which runs asynchronously, so this may refer to a fragment that
		// is not attached yet.
		currentFragment = newFragment;
	}

	/**
	 * Método a llamar cuando termina la pantalla inicial: tras reasumir actividades onActivityResult, etc
	 **/
	private void endOfSplash(Intent intent){	
		Log.i(MainActivity.TAG, "MainActivity endofsplash");
		// Re-opens the guard so goToTabsActivity can start the tabs screen again.
		notLoadingNextActivity = true;

		customActionBar();
	}


	protected void hideActionBar(){
		// Called from onCreate before setContentView. On API 11 and above it also hides the title
		// of any action bar, and only logs an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			try{
				//quitamos el título
				if(getActionBar()!=null) getActionBar().setDisplayShowTitleEnabled(false);
			} catch(Exception e){
				Log.e("BUSLICEO","No existe action bar ");
			}
		}
	}


	@Override
	public void setTitle(CharSequence title) {
		// Also writes the title into the layout's title_text view when one is present.
		super.setTitle(title);
		final TextView mTitleTextView = (TextView) findViewById(R.id.title_text);
		if (mTitleTextView != null)
			mTitleTextView.setText(title);
	}

	private void customActionBar(){
		this.setTitle(this.getResources().getString(R.string.actionbar_menuprincipal));
	}

	public static MainActivity getInstance(){
		// Instance from the latest onCreate; null until the first onCreate runs.
		return instance;
	}
	
	/**
	 * Synchronized and guarded by the flag, so only the first call starts TabsActivity and later
	 * calls do nothing until the flag is reset. Extras are added only for a non-null line list,
	 * tab and user.
	 */
	public synchronized void goToTabsActivity(TabsActivity.EachTab tab){
		Log.i(MainActivity.TAG, "MainActivity.goToNextActivityReal(): ");

		if (notLoadingNextActivity){	
			notLoadingNextActivity = false;
			
			Intent intent = new Intent(this,TabsActivity.class);
			if (this.lineas != null){
				intent.putExtra(Messages.MSG_PUNTOSLINEAS.toString(),this.lineas);
			}
			if (this.lineas != null) Log.e(MainActivity.TAG, "MainActivity.goToNextActivityReal añadidas líneas ");
			if (tab != null){
				intent.putExtra(Messages.MSG_FIRST_TAB.toString(),tab.name());
			}
			if (this.user != null){
				intent.putExtra(Messages.MSG_USER.toString(),this.user.idusuario);
			}
			
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		Log.i(MainActivity.TAG, "MainActivity onPause() ");	
	}

	@Override
	public void onStop(){
		super.onStop();
		Log.i(MainActivity.TAG, "MainActivity onStop() ");	
		// Reset so that coming back from TabsActivity allows another launch.
		notLoadingNextActivity = true;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i(MainActivity.TAG, "MainActivity onDestroy() ");	
		notLoadingNextActivity = true;
	}

	public void onConnectionError(String info){}
	
	@Override
	public void onBackPressed(){
		Log.i(MainActivity.TAG, "MainActivity.onBackPressed: ");
		// From the info page, back returns to the menu; from login, the menu or with no fragment
		// it performs the default back action.
		if (currentFragment != null){
			if (currentFragment instanceof MyWebViewFragment){
				Log.i(MainActivity.TAG, "MainActivity.onBackPressed currentFramgent es Info volvemos a Menú");
				gotoMenu();
			} else {
				Log.i(MainActivity.TAG, "MainActivity.onBackPressed currentFramgent no es Info: salimos ");
				realOnBackPressed();
			}
		} else {
			Log.w(MainActivity.TAG, "MainActivity.onBackPressed() - currentFragment ES NULL");
			realOnBackPressed();
		}
	}
	
	public void realOnBackPressed(){
		// Calls FragmentActivity's back handling directly, skipping the override above.
		super.onBackPressed();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.w(MainActivity.TAG, "MainActivity onResume()");	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		int id = item.getItemId();
		Log.i(MainActivity.TAG, "onOptionsItemSelected "+id);
		// Removes the cached version and JSON entries, tells the user to reopen the app and closes
		// it when the message is dismissed.
		if(id== R.id.menu_itemClean) {
			Log.i(MainActivity.TAG, "onOptionsItemSelected == menu_itemClean");
			deleteData();
			// If the activity is finishing, showMessage returns null, no dismiss listener is set
			// and endActivity is never reached.
			AlertDialog aviso = showMessage("Ahora se cerrará la aplicación.\nVuelva a abrirla para descargar los datos actualizados.");
			if (aviso != null) aviso.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					endActivity();
				}
			});
			ret = true;
		} else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}
	
	/**
	 * Returns null without showing anything when the activity is finishing.
	 */
	public AlertDialog showMessage(String msg){
		AlertDialog dialog = null;
		if  (!isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
			.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			dialog = builder.create();
			dialog.show();
		}
		return dialog;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void endActivity(){
		// finishAndRemoveTask exists only from Lollipop; older versions fall back to finish.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
				finishAndRemoveTask();
		else
			finish();
	}

	public void deleteData(){
		sDeleteData(this);
	}

	/**
	 * Removes three cache keys from the default shared preferences; each removal catches its own
	 * exceptions, so one failure does not stop the others.
	 */
	public static void sDeleteData(Activity act){
		deleteKey("SHARED_VERSION_NUMBER",act);
		deleteKey("SHARED_DEVUELVEPARADAS_JSON",act);
		deleteKey("SHARED_PUNTOSLINEAS_JSON",act);
	}

	public void deleteKey(String key){
		deleteKey(key,this);
	}
	/**
	 * commit writes synchronously on the calling thread; any exception is logged and swallowed.
	 */
	public static void deleteKey(String key, Activity act){
		try{
			Log.i(MainActivity.TAG, "MainhActivity.deleteKey() borrando "+key);
			SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(act);
			if (prefm != null){
				SharedPreferences.Editor editor = prefm.edit();
				if (editor != null){
					editor.remove(key);
					editor.commit();
					Log.w(MainActivity.TAG, "MainhActivity.deleteKey() CLAVE BORRADA "+key);
				} else
					Log.w(MainActivity.TAG, "MainhActivity.deleteKey() borrando - \tSharedPreferences.Editor null");
			} else
				Log.w(MainActivity.TAG, "MainhActivity.deleteKey() borrando - PreferenceManager null");
		} catch (Exception e){
			Log.e(MainActivity.TAG, "No se borró la clave "+key+" - "+e+": "+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Writes data and its version under two keys in one synchronous commit. Null or empty data
	 * writes nothing, leaving any earlier value and version in place.
	 */
	public void storeDataWithKey(String data, String key, long version, String version_key) {
		if (data != null && !data.isEmpty()){
			long startTime = System.currentTimeMillis();
			//Persistencia de datos
			SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefm.edit();

			editor.putString(key, data);
			editor.putLong(version_key, version);
			editor.commit();
			Log.i(MainActivity.TAG, "info guardada con KEY "+key+" size="+data.length()+" en SharedPrefs con time: "+version+" - Tiempo "+(System.currentTimeMillis()-startTime));
		} else
			Log.w(MainActivity.TAG, "No se guardó: received null o vacío");
	}

	/**
	 * Logs each descendant view recursively; num is the parent group's index within its own
	 * parent, or the caller's value at the top level.
	 */
	public static void exploreChildren(ViewGroup vg, int num){
		if (vg != null){
			View v=null;
			for (int i=0;i<vg.getChildCount();i++){
				v = vg.getChildAt(i);
				Log.e(MainActivity.TAG, "exploreChildren() ("+num+": "+vg+") - "+i+": "+v);
				if (v instanceof ViewGroup) exploreChildren((ViewGroup)v, i);
			}
		}
	}

	/**
	 * Gets the {@link Tracker} for the given tracker id, creating it on first use.
	 * @return tracker
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (mTrackers == null) {
			mTrackers = new HashMap<MainActivity.TrackerName, Tracker>();
		}
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) 
				t = analytics.newTracker(R.xml.app_tracker);
			else if (trackerId == TrackerName.GLOBAL_TRACKER) 
				t = analytics.newTracker(R.xml.global_tracker);
			else 
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
}
