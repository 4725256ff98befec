// A plain stand-in for the GCM client library, not the real thing; members the app calls only.
// Hands the REGISTRATION and RECEIVE intents it gets to <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, serviceClassName(context));
		context.startService(intent);
	}

	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
