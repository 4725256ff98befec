// A plain stand-in for the GCM client library, not the real thing; members the app calls only.
// onHandleIntent() turns the intents GCMRegistrar and GCMBroadcastReceiver start it with into
// the callbacks: a registration id -> kept, then onRegistered, "unregistered" -> onUnregistered,
// an error -> onError; a message -> onMessage, or onDeletedMessages for "deleted_messages".
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {}

	protected abstract void onError(Context context, String errorId);

	/** true: the caller may retry */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/** Public, so a test can hand it an intent directly. */
	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
			else if (unregistered != null) onUnregistered(context, unregistered);
			else onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
		} else if (GCMRegistrar.ACTION_MESSAGE.equals(action)) {
			if (GCMRegistrar.VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
				String total = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
