package com.sylaro.controlbus;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;
import standin.SiriServer;

/** Starts fresh stand-in servers on free ports, points the app's settings at them, and waits on the main looper. */
public class Stand {
	public static final String DATA = "stubs/servers/standin/data.json";
	public ApiServer api;
	public SiriServer siri;

	public Stand() throws Exception {
		api = new ApiServer(DATA).start(0);
		siri = new SiriServer(DATA).start(0);
		System.setProperty("controlbus.server", api.url());
		System.setProperty("controlbus.siri.url", siri.url());
	}

	public void stop() {
		api.stop();
		siri.stop();
	}

	/** Runs the main looper until done holds (replies arrive from background threads). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
