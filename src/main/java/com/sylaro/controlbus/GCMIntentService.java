/*
 * Background service that receives Google Cloud Messaging callbacks for the app. On registration
 * it sends the device token and the current user id from TabsActivity to the server through
 * GCMCommonUtilities, and then marks the device as registered. Incoming messages, deleted-message
 * notices and errors are passed to GCMCommonUtilities.displayMessage. Messages and deleted-message
 * notices also raise a status-bar notification that opens MainActivity with the app's own sound
 * and vibration. onMessageFake lets other code push an Intent through the same path as a real
 * message.
 */
package com.sylaro.controlbus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.sylaro.controlbus.util.gcm.GCMCommonUtilities;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.controlbus.view.TabsActivity;

public class GCMIntentService extends GCMBaseIntentService {

	/*
	 * Identificador del remitente de GCM (https://console.developers.google.com).
	 */
	public  static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "BUSLICEO";

	public GCMIntentService() {
        // The base service uses this sender ID when it registers the device with GCM.
        super(SENDER_ID);
        Log.i(TAG, "new GCMIntentService()");
    }
	@Override
	protected void onRegistered(Context context, String registrationId) {		
		Log.i(TAG,"GCM Device registered: regId = " + registrationId);
		GCMCommonUtilities.sendTokenDevice(registrationId, TabsActivity.getIdUsuario());
		// Recorded only after the token has been passed to sendTokenDevice.
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG,"GCM Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG,"GCM Received message");
		// Null when the payload has no "message" key, and that null then reaches both
		// displayMessage and the notification text.
		String message = intent.getStringExtra("message" ); 
		GCMCommonUtilities.displayMessage(context, message);
		generateNotification(context, message);
	}
	//Permite inyectar mensajes manualmente
	public void onMessageFake(Context context, Intent intent) {
		this.onMessage(context, intent);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG,"GCM Received deleted messages notification");
		// The count fills the string's format argument, e.g. total 3 puts 3 into the gcm_deleted
		// text.
		String message = getString(R.string.gcm_deleted, total);
		GCMCommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG,"GCM Received error: " + errorId);
		GCMCommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG,"GCM Received recoverable error: " + errorId);		
		GCMCommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,errorId));
		// Keeps the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}



	/**
	 * Crea una Notificación con el mensaje y el sonido propio de la app.
	 */
	
	private static void generateNotification(Context context, String message) {
		Log.i(TAG,"GCMIntentService.generateNotification() "+message);
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, MainActivity.class); /*clase que se abre al pulsar.*/
		// set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 are used for every notification, so they all share one
		// PendingIntent for MainActivity.
		PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setSmallIcon(getNotificationIcon())
                .setWhen(when)
                .build();
		// Removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Builds an android.resource URI from the package name and the numeric id of the raw
		// sound, so the notification plays the app's own file.
		String extraSoundUri = "android.resource://" + context.getPackageName() + "/" + R.raw.notification;
		Log.i(TAG,"GCM notification.sound : "+extraSoundUri);
		notification.sound=Uri.parse(extraSoundUri);
		// Only vibration comes from the defaults, because the sound is set explicitly above.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 0 means each new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(0, notification);
	}
	/**
	 * Devuelve el icono de la notificación según la versión de sistema
	 */
	private static int getNotificationIcon() {
		boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		return isLollipop ? R.drawable.notificacion : R.drawable.notificacion;
		
	}
}
