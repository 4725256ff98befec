/*
 * Shows the splash layout and closes it with RESULT_OK once a timer or a load signal releases a
 * waiting thread. onCreate builds the waiting thread and starts a timer thread that sleeps
 * splashTime ms and then calls notifyThread. onResume starts the waiting thread while it is still
 * NEW. When released, that thread calls goToNextActivity, which waits for a showing server-error
 * dialog to be dismissed before finishing. The class also caches received line JSON in the default
 * SharedPreferences, tagged with the server version, and compares that stored version with a newer
 * one.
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
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.VersionResponse;
import com.sylaro.controlbus.siri.server.responses.BasicSiriResult;
import com.sylaro.controlbus.siri.server.responses.LinesDiscoveryResult;
import com.sylaro.utils.MyJSONParser;

import org.json.JSONObject;

public class SplashActivity extends Activity
{

	/**
	 * Preference key for the int version saved with the cached JSON; getDataFromSharedMemory
	 * compares it with the version in a VersionResponse.
	 */
	public static final String SHARED_VERSION_NUMBER = "SHARED_VERSION_NUMBER";
	/**
	 * Preference key under which storePuntosLineas saves the raw line JSON.
	 */
	public static final String SHARED_PUNTOSLINEAS_JSON = "SHARED_PUNTOSLINEAS_JSON";
	/**
	 * Preference key that getDataFromSharedMemory reads for stop data; no method in this class
	 * writes it.
	 */
	public static final String SHARED_DEVUELVEPARADAS_JSON = "SHARED_DEVUELVEPARADAS_JSON";
	public static final String MSG_FIRST_TAB = null;

	// -------------------
	// Thread stuff

	private Thread splashTread;
	/**
	 * Shared by the splash, timer and UI threads: the waiting loop runs while it is true, and
	 * notifyThread clears it under the splashTread monitor.
	 */
	protected boolean active = true;
	/**
	 * For example, with 1200 the timer thread releases the splash about 1.2 s after onCreate.
	 */
	protected int splashTime = 1200; // time to display the splash screen in ms
	/**
	 * Makes setResult and finish run at most once, even if both the dismiss listener and the
	 * direct path reach goToNextActivityReal.
	 */
	private boolean firstCall = true;

	/**
	 * Stays -1 until getDataFromSharedMemory gets a non-null VersionResponse; storeDataWithKey
	 * refuses to save while it is 0 or less.
	 */
	private int versionServer = -1;

	/**
	 * Cleared on first display, so showServerError builds its dialog at most once per activity
	 * instance.
	 */
	private boolean mostrarError = true;
	/**
	 * Non-null only after showServerError; goToNextActivity checks it to defer leaving until the
	 * dialog closes.
	 */
	private AlertDialog alertServerError = null;

	public SplashActivity()
	{
		Log.i("BUSLICEO", getClass().getSimpleName() + " constructor splash");
		// Sets MyJSONParser's static TAG to the same tag this class logs with.
		MyJSONParser.TAG = "BUSLICEO";
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void hideActionBar()
	{
		// requestWindowFeature must run before setContentView, which is why onCreate calls
		// hideActionBar first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// getActionBar exists only from Honeycomb on; any exception it raises is logged and not
		// propagated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			try
			{
				if (getActionBar() != null)
					getActionBar().setDisplayShowTitleEnabled(false);
			} catch (Exception e)
			{
				Log.e("BUSLICEO", "No existe action bar ");
			}
	}

	private void createSplashThread()
	{

		// Blocks on its own monitor until notifyThread clears active and notifies; a notify sent
		// before the wait finds active already false. The finally block runs on every exit,
		// including interrupt, so goToNextActivity still runs.
		splashTread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				int waited = 0;
				long startTime = System.currentTimeMillis();
				try
				{
					Log.i("BUSLICEO", "Iniciar hilo.");
					Log.i("BUSLICEO", "Before wait ");
					synchronized (splashTread)
					{
						while (active)
							splashTread.wait();
					}
					Log.i("BUSLICEO", "After wait");
				} catch (InterruptedException e)
				{
					Log.e("BUSLICEO", "Error durmiendo hilo splash " + e.getMessage());
					return;
				} finally
				{
					Log.i("BUSLICEO", "Din del hilo. waited: " + waited + " - active: "
							+ active + " - RealTime waiting: "
							+ (System.currentTimeMillis() - startTime));
					Log.w("BUSLICEO", "Din del hilo. waited: " + waited + " - active: "
							+ active);
					active = false;
					goToNextActivity();
				}

			}
		});

		// If this sleep is interrupted, it only prints the trace and never calls notifyThread.
		Thread waitTimeThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(SplashActivity.this.splashTime);
					notifyThread("tiempo de espera agotado");
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		});
		
		// Only the timer starts here; splashTread is started later, in onResume.
		waitTimeThread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.w("BUSLICEO", "SplashActivity.onCreate()");

		hideActionBar();

		setContentView(R.layout.splash);

		createSplashThread();

		Log.i("BUSLICEO", "SplashActivity.onCreate() END");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (splashTread != null)
		{
			Log.i("BUSLICEO", "SplashActivity.onResume()");
			// Thread.start may run only once per thread, so later resumes find the thread past NEW
			// and skip it.
			if (splashTread.getState() == Thread.State.NEW)
				splashTread.start();

			new Thread(new Runnable()
			{
				public void run()
				{
					Log.i("BUSLICEO", "SplashActivity.onResume() get version from runnable");
					new VersionResponse().version = 3;

				};
			}).start();

			Log.i("BUSLICEO", "SplashActivity.onResume() END");
		}
		else
		{
			// Builds both threads, which starts the timer, and then starts the waiting thread at
			// once.
			createSplashThread();
			splashTread.start();
		}
	}


	/**
	 * Synchronized together with firstCall, so concurrent callers cannot both pass the check. The
	 * result intent carries Settings.ACTION_ADD_ACCOUNT.
	 */
	private synchronized void goToNextActivityReal()
	{
		Log.i("BUSLICEO", "Cambiando a otra actividad: ");
		if (firstCall)
		{
			firstCall = false;
			Intent i = new Intent(Settings.ACTION_ADD_ACCOUNT);
			
			// The fade pair applies to the transition that finish triggers just below.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}


	/**
	 * Runs on the splash thread. If the error dialog is showing, leaving is moved to its dismiss
	 * listener so the message stays visible; otherwise the activity leaves at once.
	 */
	private synchronized void goToNextActivity()
	{
		Log.i("BUSLICEO", "goToNextActivity: Mostrando alert?" + (alertServerError != null));
		if (alertServerError != null && alertServerError.isShowing())
		{
			alertServerError.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					goToNextActivityReal();
				}
			});
		}
		else
		{
			goToNextActivityReal();
		}
	}
	

	/**
	 * reply must be non-null because its class name is logged first. Only LinesDiscoveryResult is
	 * handled: the raw text is cached and checkLoaded(false) runs; other types are only logged.
	 */
	private void setResponse(BasicSiriResult reply, String received)
	{
		Log.i("BUSLICEO", "SetResponse: " + reply.getClass().getSimpleName() + " - " + active );
		if (reply instanceof LinesDiscoveryResult)
		{
			// Están las líneas con letrero y todo
			long startTime = System.currentTimeMillis();
			
			Log.i("BUSLICEO", "Tiempo new PuntosLineasResponse((LinesDiscoveryResult) " + (System.currentTimeMillis() - startTime)); 

			storePuntosLineas(received);
			checkLoaded(false);

		}

	}

	/**
	 * Returns null on any failure, including a null result from MyJSONParser, whose toString call
	 * then throws inside the try.
	 */
	private  String toJSONString(Object o )
	{
		JSONObject js = null;
		String string = null;
		
		try
		{
			js = MyJSONParser.parseObjectToJSONClass(o);

			string = js.toString();
		} catch (Exception e)
		{
			Log.e("BUSLICEO", "MainActivity.toJSONString(): - error parseando a json " + e + ": " + e.getMessage());
		}
		return string;
	}


	/**
	 * On any failure, including null or malformed text, it logs, wipes the stored data through
	 * MainActivity.sDeleteData and returns null.
	 */
	private <T> T loadData(Class<T> replyClass, String loaded)
	{
		T reply = null;
		
		JSONObject json = null;
		try
		{
			json = new JSONObject(loaded);
			reply = replyClass.cast(MyJSONParser.populateObjectFromJSON(replyClass, json));
		} catch (Exception e)
		{
			Log.e("BUSLICEO", "SplashActivity.loadData() " + replyClass.getSimpleName() + " - error parseando a json " + e + ": " + e.getMessage());
			Log.e("BUSLICEO", "SplashActivity.loadData() ERROR CARGANDO DATOS - ELIMINAMOS SHARED PREFERENCES");
			MainActivity.sDeleteData(SplashActivity.this);
			
		}

		return reply;
		
	}

	/**
	 * checkLineas only chooses the message that is passed to notifyThread.
	 */
	private void checkLoaded(boolean checkLineas)
	{
		boolean isLoaded = false;
		
		String aux = "";
		

		if (checkLineas)
		{
			aux = "SetResponse() - StopPointsDiscoveryResult y lineas!=null";
		}

		if (isLoaded)
		{
			notifyThread(aux);
		}
	}


	/**
	 * The flag change and notify happen under the same monitor the waiting loop holds, so they
	 * cannot fall between its check of active and its wait. splashTread must already exist.
	 */
	private void notifyThread(String info)
	{
		Log.i("BUSLICEO", info + " ==> splashTread.notify()");
		synchronized (splashTread)
		{
			active = false;
			splashTread.notify();
		}
	}

	private void storePuntosLineas(String received)
	{
		Log.i("BUSLICEO", "Guardando guardando lineas KEY: " + SHARED_PUNTOSLINEAS_JSON);
		storeDataWithKey(received, SHARED_PUNTOSLINEAS_JSON);
	}

	/**
	 * Saves only non-empty text while versionServer > 0; for example, with versionServer still -1
	 * nothing is written. The data and version go through one editor and a synchronous commit, so
	 * they are stored together.
	 */
	private void storeDataWithKey(String received, String key)
	{
		if (received != null && !received.isEmpty())
		{
			if (versionServer > 0)
			{
				long startTime = System.currentTimeMillis();
				SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(this);
	
				SharedPreferences.Editor editor = prefm.edit();
				editor.putString(key, received);
				editor.putInt(SHARED_VERSION_NUMBER, versionServer);
				editor.commit();
				Log.i("BUSLICEO", "info guardada con KEY " + key + " size="
						+ received.length() + " en SharedPrefs con version: " + versionServer + " - Tiempo " + (System.currentTimeMillis() - startTime));
			} else
			{
				Log.w("BUSLICEO", "No se guardó: versionServer <= 0");
			}

		} else
		{
			Log.w("BUSLICEO", "No se guardó: received null o vacío");
		}
	}

	/**
	 * A missing stored version counts as 0. For example, stored 2 and server 3 gives the update
	 * toast; stored 3 and server 3, or a null ini, reads the cache, using the text "null" for a
	 * missing key; stored 0 with no ini only logs.
	 */
	private void getDataFromSharedMemory(VersionResponse ini)
	{
		int storedVersion = 0;

		SharedPreferences prefm = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (prefm.contains(SHARED_VERSION_NUMBER))
			storedVersion = prefm.getInt(SHARED_VERSION_NUMBER, 0);
	
		Log.i("BUSLICEO", "getDataFromSharedMemory --> storedVersion: " + storedVersion + " VersionResponse.version " + ((ini != null) ? ini.version : "NULO" ));
		if (ini != null)
		{
			versionServer = ini.version;
		}

		if (ini != null && storedVersion < ini.version)
		{

			Log.i("BUSLICEO", "getDataFromSharedMemory: (ini != null) && (version < ini.version)");
			// Toasts must be shown from the UI thread, and this method may run off it.
			SplashActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(SplashActivity.this, "Actualizando información de líneas",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		else if (storedVersion != 0)
		{
			long startTime = System.currentTimeMillis();
			String lineas = null;
			if (prefm.contains(SHARED_PUNTOSLINEAS_JSON))
			{
				lineas = prefm.getString(SHARED_PUNTOSLINEAS_JSON, "null");
			}
			else lineas = "null";
			
			String paradas = null;
			if (prefm.contains(SHARED_DEVUELVEPARADAS_JSON))
			{
				paradas = prefm.getString(SHARED_DEVUELVEPARADAS_JSON, "null");
			}
			else paradas = "null";
			
			Log.i("BUSLICEO", "getDataFromSharedMemory: version != 0  --> lineas.length " + lineas.length());
			Log.i("BUSLICEO", "getDataFromSharedMemory: version != 0  --> paradas.length " + paradas.length());
			
			Log.i("BUSLICEO", "Tiempo getDataFromSharedMemory.getData() Lineas y paradas Loaded (" + (System.currentTimeMillis() - startTime) + " ms)"); 
			
		} else
		{
			Log.w("BUSLICEO", "getDataFromSharedMemory version recibida null y leida null");
		}

	}

	/**
	 * Returning true consumes every touch, so taps on the splash do nothing else.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		event.getAction();
		
		return true;
		
	}

	/**
	 * Nothing is shown while the activity is finishing.
	 */
	private void showServerError()
	{
		if (mostrarError && !isFinishing())
		{
			mostrarError = false;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Error de comunicación con el servidor, es posible que la información esté desactualizada.")
					.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// cancel also dismisses the dialog, which fires any dismiss listener
							// that goToNextActivity attached.
							dialog.cancel();
						}
					});

			alertServerError = builder.create();
			alertServerError.show();
		}
	}
}
