/*
 * Liceo variant of the shared push-message service that logs its creation and otherwise keeps the
 * inherited behaviour.
 */
package com.sylaro.controlbus.liceo;

import android.util.Log;

public class GCMIntentService extends com.sylaro.controlbus.GCMIntentService {

    public GCMIntentService() {
	    super();
        Log.i("ControlBus","new GCMIntentService() Liceo");
    }

}
