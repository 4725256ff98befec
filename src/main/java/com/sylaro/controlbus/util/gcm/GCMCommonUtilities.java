package com.sylaro.controlbus.util.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.sylaro.controlbus.server.AspApiPostLiceoControl;
import com.sylaro.controlbus.server.ServerApi;
import com.sylaro.controlbus.server.replies.TokenReply;
import com.sylaro.controlbus.server.requests.SendTokenDevice;
import com.sylaro.servercomm.MyHandlerG;
import com.sylaro.utils.BoxOfUtils;
import com.sylaro.utils.WakeLocker;

import org.json.JSONException;

/**
 * Registro del dispositivo en GCM y envío del token al servidor.
 */
public final class GCMCommonUtilities {
	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.sylaro.controlbus.liceo.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	private Context context;

	/**
	 * Shared by every token send. Replies are only logged and never stored.
	 */
	private static MyHandlerG<TokenReply>
	tokenHandler = new MyHandlerG<TokenReply>(TokenReply.class) {
		@Override
		public void doAction(final TokenReply reply) throws IllegalStateException, JSONException, NullPointerException {
			Log.i("BUSLICEO", "doAction TokenReply" + ( (reply == null) ? "ini null" : reply));

			Log.i("BUSLICEO", "doAction TokenReply NO hacemos nada? ");
		}

		@Override
		public void onError(final TokenReply ini) {
			Log.e("BUSLICEO","onError null reply TokenReply.");
			//Si ini no es null...
			if (ini!=null){
				final int error = ini.error;
			}

		}

		@Override
		public void onNullReply() {
			Log.e("BUSLICEO","Error null reply TokenReply.");
		}
	};


	private  final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Broadcasts from displayMessage always carry EXTRA_MESSAGE.
			final String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};

	/**
	 * The context is stored as given and used for receiver registration, so it may be an Activity
	 * rather than the application.
	 */
	public GCMCommonUtilities (final Context context){
		this.context = context;
	}


	/**
	 * Returns the constructor's context, not Context.getApplicationContext().
	 */
	private Context getApplicationContext() {
		return context;
	}

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(final Context context, final String message) {
		Log.i("controlbus","GCMCommonUtilities.displayMesage() ");
		final Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public void registerDevice (final int idUser){
		Log.i("BUSLICEO","GCMCommonUtilities.registerDevice() getPackageName " + getApplicationContext().getPackageName());
		Log.i("BUSLICEO","GCMCommonUtilities.registerDevice() getPackageName " + context.getPackageName());
		Log.i("BUSLICEO","GCMCommonUtilities.registerDevice() DISPLAY_MESSAGE_ACTION " + GCMCommonUtilities.DISPLAY_MESSAGE_ACTION);
		try{
			//Comprobaciones previas
			if (!BoxOfUtils.isConnectingToInternet(getApplicationContext()))
			{
				// Internet Connection is not present
				Log.i("BUSLICEO", "Internet Connection Error Please connect to working Internet connection");
			} else {
				Log.i("BUSLICEO", "GCM Pre checkDevice");
				// Throws if the device or manifest cannot use GCM. The catch below logs the error
				// and the token is not sent.
				GCMRegistrar.checkDevice(context);

				Log.i("BUSLICEO", "GCM Pre checkManifest");
				GCMRegistrar.checkManifest(context);

				Log.i("BUSLICEO", "GCM Pre registerReceiver");
				// Registered on the stored context. getHandleMessageReceiver exposes the receiver
				// so it can be unregistered on the same context.
				context.registerReceiver(mHandleMessageReceiver,
						new IntentFilter(DISPLAY_MESSAGE_ACTION));

				// Get GCM registration id
				Log.i("BUSLICEO", "GCM Pre getRegistrationId");
				String regId = GCMRegistrar.getRegistrationId(context);

				// Check if regid already presents
				if ("".equals(regId)) {

					// Register with GCM
					Log.i("BUSLICEO", "GCM Pre GCMRegistrar.register");
					// register only starts registration, so regId may still be empty here; then
					// GCMIntentService.onRegistered sends it when it arrives.
					GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
					regId = GCMRegistrar.getRegistrationId(context);
				}

				// Se envía el token al servidor tanto si ya estaba registrado como si no
				Log.i("BUSLICEO", "GCM Pre isRegisteredOnServer; idUser:" + idUser);
				if ("".equals(regId)) {
					Log.i("BUSLICEO", "GCM sin id todavía: lo envía onRegistered");
				} else if (GCMRegistrar.isRegisteredOnServer(context)) {
					Log.i("BUSLICEO", "GCM Ya registrado en GCM");

					Log.i("BUSLICEO", "GCM Pre SendTokenDevice - COMPROBAR EN VARIABLE LOCAL SI HEMOS ENVIADO TOKEN AL SERVER");
					GCMCommonUtilities.sendTokenDevice(regId,idUser);

				} else {

					Log.i("BUSLICEO", "GCM Pre SendTokenDevice");
					GCMCommonUtilities.sendTokenDevice(regId,idUser);

				}
			}



		} catch (final Exception e) {
			// Every failure stops here, and the caller is never told whether registration or the
			// send happened.
			Log.e("BUSLICEO","MainActivity.registerDevice() GCM error " + e + ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void sendTokenDevice(final String regId,final int idUser){
		Log.i("BUSLICEO","GCM Pre sendTokenDevice");


		// An idUser of 0 skips the send without any message.
		if (idUser != 0 ){
			Log.i("BUSLICEO","GCM is going to send token!");
			final
			ServerApi server = new AspApiPostLiceoControl();
			// A new server client is created for every call.
			server.sendTokenDevice(new SendTokenDevice(idUser,regId), tokenHandler);
		}
	}

	public BroadcastReceiver getHandleMessageReceiver() {
		return mHandleMessageReceiver;
	}


}
