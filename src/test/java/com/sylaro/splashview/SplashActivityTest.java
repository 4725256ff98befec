/*
 * Runs a SplashActivity subclass against a local HTTP server whose two answers each test sets,
 * then checks which dialog the splash shows or which activity it starts. The server sends the
 * version JSON for paths ending in /api/getVersion and the notice JSON for every other path; run()
 * fills both bodies, builds the activity and waits until a dialog appears or an activity is
 * started. With versionCode 1, CRITICALVERSION 2 forces the store, LASTVERSION 2 only asks, and a
 * non-empty notice is shown before going on.
 */
package com.sylaro.splashview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.sylaro.controlbus.Stand;
import com.sylaro.servercomm.AspApiPostServer;
import com.sylaro.servercomm.ParentRequest;
import com.sylaro.servercomm.serverobjects.ServerInterface;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** L1: the splash asks its server's version and notice, then shows the matching dialog or goes on. The app's versionCode is 1. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Static because Robolectric, not the test, creates the Splash, so its Server can reach the
	 * URL and the response bodies only through fields shared by the class.
	 */
	static String url, version, avisos;
	HttpServer http;

	/** The caller's part: its server posts getVersion and getAvisos, and the splash ends once both are answered. */
	public static class Splash extends SplashActivity {
		int answered;

		class Server extends AspApiPostServer implements ServerInterface {
			public void getVersion(Handler h) { send("getVersion", h); }
			void send(final String method, final Handler h) {
				sendAsynchronousRequest(new ParentRequest() {
					@Override
					public String getUrlMethod() { return method; }
				}, new Handler() {
					@Override
					public void handleMessage(Message m) {
						h.handleMessage(m);
						// The wrapper counts answers across both requests; after the second one it
						// clears the inherited active flag.
						if (++answered == 2) active = false;
					}
				});
			}
			public String getServerUrl() { return url; }
			public String getControlKey() { return ""; }
			public String getTAG() { return "BUSLICEO"; }
		}

		protected ServerInterface getServer() { return new Server(); }
		protected Class<? extends Activity> getNextActivity() { return Activity.class; }
		protected Intent getIntentForNextActivity() { return null; }
		/**
		 * Both requests go out through send, so answered reaches 2 only after the version and the
		 * notice have both come back.
		 */
		protected void consultaInit() {
			askVersion();
			((Server) server).send("getAvisos", handlerAvisos);
		}
		protected void loadInitInfo(Bundle savedInstanceState) {}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; setUp reads the chosen one back to build url.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] b = (ex.getRequestURI().getPath().endsWith("/api/getVersion") ? version : avisos).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() { http.stop(0); }

	/** Runs the splash until it shows a dialog or starts an activity. */
	Splash run(int last, int critical, String aviso) {
		version = "{\"error\":0,\"LASTVERSION\":" + last + ",\"CRITICALVERSION\":" + critical + "}";
		avisos = "{\"error\":0,\"GETAVISOSREPLY\":\"" + aviso + "\"}";
		Splash s = Robolectric.buildActivity(Splash.class).setup().get();
		Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(s).peekNextStartedActivity() != null);
		return s;
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, so the next dialog or started
		// activity is there before the test checks.
		ShadowLooper.idleMainLooper();
	}

	static String message(AlertDialog d) { return shadowOf(d).getMessage().toString(); }

	static void assertStarted(Splash s, String scheme) {
		Intent i = shadowOf(s).getNextStartedActivity();
		// With no scheme, the splash must have started getNextActivity's Activity.class; otherwise
		// it must have started a VIEW intent whose URI has that scheme and an id parameter equal
		// to this package name.
		if (scheme == null)
			assertEquals(Activity.class.getName(), i.getComponent().getClassName());
		else
			assertEquals(Intent.ACTION_VIEW + " " + scheme + " " + s.getPackageName(), i.getAction() + " " + i.getData().getScheme() + " " + i.getData().getQueryParameter("id"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void criticalVersionOnlyLeadsToTheStore() {
		Splash s = run(3, 2, "Aviso");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(d).startsWith("Esta versión está obsoleta"));
		// The negative button is hidden, so the store is the only way out of this dialog.
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertNull(shadowOf(s).peekNextStartedActivity());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertStarted(s, "market");
	}

	@Test
	public void newerVersionAsksAndYesGoesToStore() {
		Splash s = run(2, 1, "");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Existe una versión más reciente de esta aplicación, ¿desea actualizarla?", message(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertStarted(s, "market");
	}

	@Test
	public void newerVersionNoShowsNoticeThenNext() {
		Splash s = run(2, 0, "Mañana no hay servicio");
		// Saying no to the update question leads to the notice instead of the store.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notificación", shadowOf(d).getTitle().toString());
		assertEquals("Mañana no hay servicio", message(d));
		assertNull(shadowOf(s).peekNextStartedActivity());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertStarted(s, null);
	}

	@Test
	public void noticeAloneThenNext() {
		// LASTVERSION and CRITICALVERSION both equal versionCode 1, so the notice is the only
		// dialog shown.
		Splash s = run(1, 1, "Nuevo horario");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nuevo horario", message(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertStarted(s, null);
	}

	@Test
	public void backBeforeTheEndStartsNothing() throws Exception {
		version = "{\"error\":0,\"LASTVERSION\":1,\"CRITICALVERSION\":0}";
		avisos = "{\"error\":0,\"GETAVISOSREPLY\":\"\"}";
		Splash s = Robolectric.buildActivity(Splash.class).setup().get();
		s.onBackPressed();
		// The answers still arrive after back is pressed; the sleep and the looper idle give any
		// work they post a chance to run, and the splash must still start nothing.
		Stand.waitFor(() -> s.answered == 2);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertTrue(s.isFinishing());
		assertNull(shadowOf(s).peekNextStartedActivity());
	}

	@Test
	public void upToDateWithoutNoticeGoesStraightOn() {
		Splash s = run(1, 0, "");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertStarted(s, null);
	}
}
