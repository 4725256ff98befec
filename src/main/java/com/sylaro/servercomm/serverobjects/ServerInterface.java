package com.sylaro.servercomm.serverobjects;

import android.os.Handler;

/**
 * Servidor que informa de su versión.
 */
public interface ServerInterface {
	void getVersion(Handler h);
}
