/*
 * Drives a splash screen that loads bus line and stop data, either from saved preferences or from
 * a SIRI web service, and then returns the lines to the activity that started it. onCreate builds
 * a waiting thread, and onResume starts it and then compares a saved data version with a required
 * one on a background thread. If the saved data is older, stops are requested first and their
 * reply chains a request for lines. Otherwise the saved JSON strings are replayed through the same
 * reply handlers. Each reply fills lineas or paradas and saves fresh JSON with a version number.
 * Once both are set, or the retries run out, the waiting thread is woken; it sets the activity
 * result and finishes the activity.
 */
package com.sylaro.controlbus.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.sylaro.controlbus.salamanca.model.DevuelveParadasResponse;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.salamanca.model.VersionResponse;
import com.sylaro.controlbus.siri.server.KSoapSiri;
import com.sylaro.controlbus.siri.server.SiriHandler;
import com.sylaro.controlbus.siri.server.SiriWebService;
import com.sylaro.controlbus.siri.server.responses.BasicSiriResult;
import com.sylaro.controlbus.siri.server.responses.LinesDiscoveryResult;
import com.sylaro.controlbus.siri.server.responses.StopPointsDiscoveryResult;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.servercomm.MyHandler;
import com.sylaro.utils.MyJSONParser;

import myorg.json.JSONException;

/**
 * Must be driven by its activity in order: onCreate before onResume, because onResume starts and
 * checks the splashTread that onCreate creates.
 */
public class SplashActions {

	/**********************************************************************************************
	 *  Constantes
	 **********************************************************************************************/
    public static final String SHARED_PUNTOSLINEAS_JSON 	= "SHARED_PUNTOSLINEAS_JSON";
	/**
	 * Preference key under which the raw stops JSON from the server is saved and later replayed.
	 */
	public static final String SHARED_DEVUELVEPARADAS_JSON 	= "SHARED_DEVUELVEPARADAS_JSON";
	/**
	 * Preference key for the version number written alongside every saved JSON string, and
	 * compared on the next launch.
	 */
	public static final String SHARED_VERSION_NUMBER 		= "SHARED_VERSION_NUMBER";

	public static final String MSG_FIRST_TAB = null;

	private static final int MAX_PETITIONS = 3; // Máximo de veces que se intentará recibir información del servidor
	/**********************************************************************************************
	 *  Parámetros
	 **********************************************************************************************/
	private final Activity parentActivity;
	private Thread splashTread;
	/**
	 * Loop condition for the splash thread's wait; it is only cleared inside a block synchronized
	 * on splashTread, followed by a notify.
	 */
	protected boolean active = true;
	protected int splashTime = 15000;
	private boolean firstCall = true;
	/**
	 * Stays -1 until getDataFromSharedMemory copies in the required version, and nothing is saved
	 * while it is not positive.
	 */
	private int versionServer = -1;
	/**
	 * Per-kind request counters, compared against MAX_PETITIONS after each post-increment.
	 */
	private int lineasAsked = 0;
	private int paradasAsked = 0;
	private int versionAsked = 0;
	/**
	 * Ensures the server error dialog is built at most once per instance.
	 */
	private boolean mostrarError = true;
	/**
	 * Kept so goToNextActivity can wait for the dialog to be dismissed before leaving.
	 */
	private AlertDialog alertServerError = null;
	private PuntosLineasResponse lineas;
	private DevuelveParadasResponse paradas;
	/**********************************************************************************************
	 *  Objetos
	 **********************************************************************************************/
	private SiriWebService siriServer;


	/**
	 * Sets the shared JSON parser's static log tag, which affects every later use of that parser,
	 * and selects the KSoap implementation of the SIRI service used by askLineas and askParadas.
	 */
	public SplashActions(Activity parentActivity){
		this.parentActivity = parentActivity;
		Log.i("BUSLICEO", this.getClass().getSimpleName() + " constructor splash");
		MyJSONParser.TAG = "BUSLICEO";
		siriServer = new KSoapSiri();
	}

	/**
	 * 
	 * For API 11 (honeycomb) or higher the action bar title is hidden
	 * from the start.
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void hideActionBar(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			try{
				// The action bar can be absent, for example once FEATURE_NO_TITLE is requested, so
				// it is checked before use.
				if(parentActivity.getActionBar() != null){
					parentActivity.getActionBar().setDisplayShowTitleEnabled(false);
				}
			}catch(Exception e){
				Log.e("BUSLICEO", "No existe action bar");
			}
		}

	}
	/**********************************************************************************************
	 *  Manejo del ciclo de vida
	 **********************************************************************************************/
	public void onCreate(Bundle savedInstanceState) {
		Log.w("BUSLICEO", "SplashActions.onCreate()");
		// requestWindowFeature only takes effect before the activity's content is set, so this
		// onCreate must run before that happens.
		parentActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.hideActionBar();

		/*
		 * El hilo hace wait hasta que todos los datos hayan sido recibidos;
		 * el notify lo despierta.
		 */
//**************************************************************************************************

		splashTread = new Thread(new Runnable() {
			@Override
			public void run() {
				int waited = 0;
				// Kept so the finally log can report the real wait in ms.
				long startTime = System.currentTimeMillis();
				try {
					Log.i("BUSLICEO", "Iniciar hilo.");
					Log.i("BUSLICEO", "Before wait ");
					// The thread waits while active; it is cleared with the notify once both lineas
					// and paradas are set, or once their requests give up. A notify sent before
					// this wait begins finds active already false.
					synchronized(splashTread){
						while (active)
							splashTread.wait();
					}
					Log.i("BUSLICEO", "After wait");
				} catch(InterruptedException e) {
					Log.e("BUSLICEO", "Error durmiendo hilo splash "+e.getMessage());
					// The finally block still runs after this return, so an interrupted splash
					// also moves on to the next activity.
					return;
				} finally {
					Log.i("BUSLICEO", "Din del hilo. waited: " + waited + " - active: " + active + " - RealTime waiting: " + (System.currentTimeMillis() - startTime));
					Log.w("BUSLICEO", "Din del hilo. waited: " + waited + " - active: " + active);
					active = false;
					// Reached on both normal wake-up and interruption, and this is the only place
					// the splash thread leaves the screen.
					goToNextActivity();
				}
			}
		});

//**************************************************************************************************
		Log.i("BUSLICEO", "SplashActions.onCreate() END");
	}
	public void onResume() {
		Log.i("BUSLICEO", "SplashActions.onResume()");
		
		// onResume runs again after every pause, and starting a started Thread throws
		// IllegalThreadStateException, so the thread is only started while still NEW.
		if (splashTread.getState()==Thread.State.NEW)
			splashTread.start();
		new Thread(new Runnable(){
			public void run(){ 
				Log.i("BUSLICEO", "SplashActions.onResume() get version from runnable");
				VersionResponse v = new VersionResponse();
				// The required version is fixed at 2, so a saved version below 2 (nothing saved
				// reads as 0) forces a download of stops and then lines.
				v.version = 2;
				getDataFromSharedMemory(v);} }).start();
		Log.i("BUSLICEO", "SplashActions.onResume() END");
	}

	/********************************************************************************************** 
	 * askVersion()
	 **********************************************************************************************/
	protected void askVersion(){
		// versionAsked is logged and then incremented, so the third call brings it to 3 and shows
		// the server error; no request is sent from here.
		Log.i("BUSLICEO", "Splash Pidiendo version al servidor: " + versionAsked++);
		if(versionAsked >= MAX_PETITIONS)
			showServerError();
	}

	/********************************************************************************************** 
	 * askLineas()
	 **********************************************************************************************/
	protected void askLineas(){
		Log.i("BUSLICEO", "Splash Pidiendo puntoslineas al servidor: " + lineasAsked++);
		// lineasAsked is already incremented here: the first call (count 1) and the second call
		// (count 2) send a request, and the third call (count 3) gives up, so at most two requests
		// are made.
		if ((lineasAsked < MAX_PETITIONS) && (lineas == null))
			siriServer.getLinesDiscovery(handlerSiriLines);
		else {
			Log.i("BUSLICEO", "No se pidieron lineas: " + lineasAsked + " - " + lineas);
			// Without lines after the last request the error is shown and the splash goes on
			if (lineas == null) {
				showServerError();
				// active is cleared before notify, and both happen under the splashTread monitor,
				// which notify requires and which lets the wait loop see the change.
				synchronized (splashTread) {
					active = false;
					splashTread.notify();
				}
			}
		}
	}

	/********************************************************************************************** 
	 * askParadas()
	 **********************************************************************************************/
	protected void askParadas(){
		Log.i("BUSLICEO", "Splash Pidiendo paradas al servidor: " + paradasAsked++);
		// Same limits as askLineas: the first two calls request stops and the third stops
		// retrying, releasing the splash thread if stops are still missing.
		if(paradasAsked < MAX_PETITIONS && paradas == null)
			siriServer.getStopPoints(handlerSiriStop);
		else {
			Log.i("BUSLICEO", "No se pidieron paradas: " + paradasAsked + " - " + paradas);
			if (paradas == null) {
				showServerError();
				synchronized (splashTread) {
					active = false;
					splashTread.notify();
				}
			}
		}
	}

	/********************************************************************************************** 
	 * goToNextActivityReal()
	 **********************************************************************************************/
	private synchronized void goToNextActivityReal(){
		Log.i("BUSLICEO", "SplashActions --> goToNextActivityReal");
		// firstCall makes the result and finish happen only once, even if this is reached both
		// from the splash thread and from the dialog's dismiss listener.
		if(firstCall){
			firstCall = false;
			Intent intent = new Intent();
			// If lines never arrived, the result intent is sent without the lines extra.
			if(lineas != null)
				intent.putExtra(MainActivity.Messages.MSG_PUNTOSLINEAS.toString(), lineas);
			// The splash hands the lines back to the activity that started it and ends
			parentActivity.setResult(Activity.RESULT_OK, intent);
			parentActivity.finish();
		}
	}

	/********************************************************************************************** 
	 * goToNextActivity()
	 **********************************************************************************************/
	private synchronized void goToNextActivity(){
		Log.i("BUSLICEO", "goToNextActivity: Mostrando alert?" + (alertServerError != null));
		// While the error dialog is still on screen, leaving is deferred to its dismissal so the
		// user can read it.
		if((alertServerError != null)&&(alertServerError.isShowing())){
			alertServerError.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					goToNextActivityReal();
				}
			});
		}else{
			goToNextActivityReal();
		}
	}

	/**********************************************************************************************
	 *  Parte asíncrona
	 **********************************************************************************************/
	private void setResponse(BasicSiriResult reply, String received){
		Log.i("BUSLICEO", "SetResponse: " + reply.getClass().getSimpleName() + " - " + active);
		// Called from doAction of either handler, with the reply type choosing which field to
		// fill; only whichever of the two results arrives second releases the splash thread.
		if (reply instanceof LinesDiscoveryResult)
		{
			long startTime = System.currentTimeMillis();
			// A later reply of the same kind does not replace the first one, although its text is
			// still saved below.
			if (lineas == null)
			 lineas = new PuntosLineasResponse((LinesDiscoveryResult) reply);
			Log.i("BUSLICEO", "Tiempo new PuntosLineasResponse((LinesDiscoveryResult) " + (System.currentTimeMillis()-startTime));
			// received is null when the data was replayed from preferences, so cached JSON is not
			// written back.
			if((received != null)&&(!received.isEmpty())){
				storePuntosLineas(received);
			}
			if (paradas != null)
			{
				Log.i("BUSLICEO", "SetResponse() - LinesDiscoveryResult y paradas!=null ==> splashTread.notify()");
				synchronized (splashTread) {
					active = false;
					splashTread.notify();
				}
			}
		}
		else if (reply instanceof StopPointsDiscoveryResult)
		{
			long startTime = System.currentTimeMillis();
			if (paradas == null)
			 paradas = new DevuelveParadasResponse((StopPointsDiscoveryResult) reply);
			Log.i("BUSLICEO", "Tiempo new DevuelveParadasResponse((StopPointsDiscoveryResult) " + (System.currentTimeMillis()-startTime));
			if((received != null)&&(!received.isEmpty())){
				storeDevuelveParadas(received);
			}
			if (lineas != null)
			{
				Log.i("BUSLICEO", "SetResponse() - StopPointsDiscoveryResult y lineas!=null ==> splashTread.notify()");
				synchronized (splashTread) {
					active = false;
					splashTread.notify();
				}
			}
		}
	}

	/********************************************************************************************** 
	 * storePuntosLineas(String)
	 **********************************************************************************************/
	private void storePuntosLineas(String received) {
		Log.i("BUSLICEO", "Guardando guardando lineas " + "KEY: " + SHARED_PUNTOSLINEAS_JSON);
		storeDataWithKey(received, SHARED_PUNTOSLINEAS_JSON);
	}
	/********************************************************************************************** 
	 * storeDevuelveParadas(String)
	 **********************************************************************************************/
	private void storeDevuelveParadas(String received) {
		Log.i("BUSLICEO", "Guardando paradas " + "KEY: " + SHARED_DEVUELVEPARADAS_JSON);
		storeDataWithKey(received, SHARED_DEVUELVEPARADAS_JSON);
	}

	/********************************************************************************************** 
	 * storeDataWithKey(String, String)
	 **********************************************************************************************/
	private void storeDataWithKey(String received, String key){
		// Nothing is saved until versionServer is positive. Each save also records that version,
		// so with a required version of 2 the next launch reads 2, which is not below 2, and takes
		// the cached branch.
		if(versionServer > 0){
			long startTime = System.currentTimeMillis();
			SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(parentActivity);
			SharedPreferences.Editor editor = prefm.edit();
			editor.putString(key, received);
			editor.putInt(SHARED_VERSION_NUMBER, versionServer);
			// commit writes synchronously on this background thread, so the data is on disk before
			// the splash moves on.
			editor.commit();
			Log.i("BUSLICEO", "info guardada " + "con KEY " + key + " size=" + received.length() + " en SharedPrefs con version: " + versionServer + " - Tiempo " + (System.currentTimeMillis()-startTime));
		}else
			Log.w("BUSLICEO", "No se guardó: versionServer <= 0");
	}

	/**
	 * Chooses a path by comparing the saved version (0 when none) with ini.version: a saved
	 * version that is older downloads stops and then lines, a saved 0 with nothing newer required
	 * goes to askVersion, and anything else replays the saved JSON.
	 */
	private void getDataFromSharedMemory(final VersionResponse ini){
		int version = 0;
		final SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(parentActivity);
		if(prefm.contains(SHARED_VERSION_NUMBER))
			version = prefm.getInt(SHARED_VERSION_NUMBER, 0);
		Log.i("BUSLICEO", "getDataFromSharedMemory --> storedVersion: " + version + " VersionResponse.version " + (ini != null ? ini.version : "NULO"));
		if(ini != null)
			versionServer = ini.version;

		// Example: ini.version 2 with nothing saved gives 0 < 2, so this branch runs; the toast
		// must be posted to the UI thread because this method runs on a background thread.
		if ((ini != null) && (version < ini.version)){
			Log.i("BUSLICEO", "getDataFromSharedMemory: (ini != null) && (version < ini.version)");
			parentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(parentActivity, "Actualizando información de líneas", Toast.LENGTH_SHORT).show();
				}
			});
			askParadas();
		}else if(version == 0){
			// No hay datos en la memoria y no se ha podido recibir ninguno de la web
			Log.w("BUSLICEO", "getDataFromSharedMemory version recibida null y leida null");
			askVersion();
		}else{
			String lineasLoaded, paradasLoaded;
			long startTime = System.currentTimeMillis();
			if(prefm.contains(SHARED_PUNTOSLINEAS_JSON))
				lineasLoaded = prefm.getString(SHARED_PUNTOSLINEAS_JSON, "null");
			else
				lineasLoaded = "null";
			if(prefm.contains(SHARED_DEVUELVEPARADAS_JSON))
				paradasLoaded = prefm.getString(SHARED_DEVUELVEPARADAS_JSON, "null");
			else
				paradasLoaded = "null";
			Log.i("BUSLICEO", "getDataFromSharedMemory: version != 0  --> lineas.length " + lineasLoaded.length());
			Log.i("BUSLICEO", "getDataFromSharedMemory: version != 0  --> paradas.length " + paradasLoaded.length());
			Log.i("BUSLICEO", "Tiempo getDataFromSharedMemory.getData() Lineas y paradas Loaded ("+(System.currentTimeMillis()-startTime) + " ms)");
			final String s = lineasLoaded;
			Runnable getLineas = new Runnable() {

				@Override
				public void run() {
					Log.i("BUSLICEO", "getLineas Thread started");
					// With no saved lines, the required version is set again and lines are
					// requested from the server instead.
					if((s == null)||(s.length() <= 0)||(s.equalsIgnoreCase("null"))){
						if(ini != null)
							versionServer = ini.version;
						askLineas();
					}else{
						long startTime = System.currentTimeMillis();
						// Saved JSON goes through the same handler as a network reply under the
						// "receivedString" key; the loading-from-memory flag makes doAction skip
						// saving and skip chaining the next request.
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("receivedString", s);
						msg.setData(data);
						handlerSiriLines.setLoadingFromMemory(true);
						handlerSiriLines.sendMessage(msg);
						Log.i("BUSLICEO", "Tiempo handlerSiriLines.sendMessage(msg) " + (System.currentTimeMillis()-startTime));
					}
				}
			};
			final String s1 = paradasLoaded;
			Runnable getParadas = new Runnable() {

				@Override
				public void run() {
					Log.i("BUSLICEO", "getParadas Thread started");
					if((s1 == null)||(s1.length() <= 0)||(s1.equalsIgnoreCase("null"))){
						if(ini != null)
							versionServer = ini.version;
						askParadas();
					}else{
						long startTime = System.currentTimeMillis();
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("receivedString", s1);
						msg.setData(data);
						handlerSiriStop.setLoadingFromMemory(true);
						handlerSiriStop.sendMessage(msg);
						Log.i("BUSLICEO", "Tiempo handlerSiriStop.sendMessage(msg) " + (System.currentTimeMillis()-startTime));
					}
				}
			};
			try{
				Log.i("BUSLICEO", "getDataFromSharedMemory lanzando threads");
				// Stops and lines are replayed on separate threads, so either may finish first;
				// setResponse releases the splash thread when the second one is set.
				new Thread(getParadas).start();
				new Thread(getLineas).start();
			}catch(Exception e){
				Log.e("BUSLICEO", "getDataFromSharedMemory lanzando threads");
				e.printStackTrace();				
			}
			Log.i("BUSLICEO", "getDataFromSharedMemory threads lanzados");
		}
	}

	/********************************************************************************************** 
	 * showServerError()
	 **********************************************************************************************/
	private void showServerError(){
		// A finishing activity cannot host a dialog, so the error is skipped then; mostrarError is
		// cleared first so later failures do not stack more dialogs.
		if (mostrarError && !parentActivity.isFinishing()){
			mostrarError = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
			builder.setMessage("Error de comunicación con el servidor, es posible que la información esté desactualizada.")
			.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			// Kept in a field so goToNextActivity can check isShowing and attach its dismiss
			// listener.
			alertServerError = builder.create();
			alertServerError.show();
		}
	}

	/**********************************************************************************************
	 *  Handlers para networkcomm
	 **********************************************************************************************/
	private SiriHandler<StopPointsDiscoveryResult> handlerSiriStop = new SiriHandler<StopPointsDiscoveryResult>(StopPointsDiscoveryResult.class, "StopPointsDiscoveryResult") {

		@Override
		public void onNullReply() {
			// A failed request (no reply) is retried like an error
			Log.e("BUSLICEO", "SiriHandler.onNullReply");
			askParadas();
		}

		@Override
		public void onError(StopPointsDiscoveryResult ini) {
			Log.e("BUSLICEO", "SiriHandler.onError");
			askParadas();
		}

		@Override
		public void doAction(StopPointsDiscoveryResult ini) throws IllegalStateException, JSONException,
		NullPointerException {
			Log.e("BUSLICEO", "SiriHandler.doAction");

			// For network replies, the raw text is passed on so setResponse can save it.
			setResponse(ini, (getLoadingFromMemory() ? null : getReceivedText()));
			if(!getLoadingFromMemory()){
				new Thread(){
					@Override
					public void run(){
						try{
							Log.i("BUSLICEO", "Prewait StopPointsDiscoveryResult");
							// After a 300 ms pause, lines are requested if still missing, so a
							// fresh download of stops chains into one of lines.
							sleep(300);
							Log.i("BUSLICEO", "Postwait StopPointsDiscoveryResult");
							if(lineas == null)
								askLineas();
						}catch(InterruptedException e){
							return;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	};


	/********************************************************************************************** 
	 * handlerSiriLines
	 **********************************************************************************************/
	private SiriHandler<LinesDiscoveryResult> handlerSiriLines = new SiriHandler<LinesDiscoveryResult>(LinesDiscoveryResult.class, "LinesDiscoveryResult") {

		@Override
		public void onNullReply() {
			// A failed request (no reply) is retried like an error
			Log.e("BUSLICEO", "SiriHandler.onNullReply");
			askLineas();
		}

		@Override
		public void onError(LinesDiscoveryResult ini) {
			Log.e("BUSLICEO", "SiriHandler.onError");
			askLineas();
		}

		@Override
		public void doAction(LinesDiscoveryResult ini) throws IllegalStateException, JSONException,
		NullPointerException {
			Log.e("BUSLICEO", "SiriHandler.doAction");

			// Same flow as the stops handler, with the received lines text saved only when it came
			// from the network.
			setResponse(ini, (getLoadingFromMemory() ? null : getReceivedText()));
			if(!getLoadingFromMemory()){
				new Thread(){
					@Override
					public void run(){
						try{
							Log.i("BUSLICEO", "Prewait LinesDiscoveryResult");
							// After a 300 ms pause, stops are requested if still missing, so a
							// download of lines also completes the stops.
							sleep(300);
							Log.i("BUSLICEO", "Postwait LinesDiscoveryResult");
							if(paradas == null)
								askParadas();								
						}catch(InterruptedException e){
							return;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	};

	private MyHandler<VersionResponse> handlerVersion = new MyHandler<VersionResponse>(VersionResponse.class, "") {

		@Override
		public void doAction(VersionResponse ini) throws IllegalStateException, JSONException, NullPointerException{
			Log.i("BUSLICEO", "Splash version recibida ok " + ini );
			// A version reply re-enters the same decision as onResume, with the server's version
			// in place of the fixed one.
			getDataFromSharedMemory(ini);
		}

		@Override
		public void onError(VersionResponse ini) {
			Log.i("BUSLICEO", "Splash version recibida error");
			askVersion();
		}

		@Override
		public void onNullReply() {
			Log.i("BUSLICEO", "Splash version recibida null");
			// With no version reply, saved data is used if any exists, otherwise askVersion is
			// reached, and the server error is shown either way.
			getDataFromSharedMemory(null);
			showServerError();
		}
	};

}
