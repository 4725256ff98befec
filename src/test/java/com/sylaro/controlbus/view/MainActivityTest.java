/*
 * Checks the main activity's path from splash to login and menu, its info page, cache clearing and
 * push messages, mostly through App.start and App.login and the activity App keeps in app.main.
 * shown() reads the fragment in the main frame layout, which is how tests tell the login, menu and
 * web view screens apart. Some tests build the splash, the activity or the push service directly
 * with Robolectric instead, to control lifecycle timing or to hand an intent over themselves.
 */
package com.sylaro.controlbus.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.App;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.liceo.GCMIntentService;
import com.sylaro.controlbus.liceo.MainActivityLiceo;
import com.sylaro.controlbus.view.mainact.LoginFragment;
import com.sylaro.controlbus.view.mainact.MenuFragment;
import com.sylaro.controlbus.view.mainact.MyWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1-J6: splash, login, menu and notices, info page, clearing the cache, push. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	App app;

	@Before
	public void setUp() throws Exception { app = new App(); }

	@After
	public void tearDown() { app.stop(); }

	Fragment shown() {
		return app.main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
	}

	@Test
	public void splashLastsThenLoginShows() {
		long t = System.currentTimeMillis();
		app.start();
		// Measured around app.start, so the splash must hold for at least 1200 ms of wall-clock
		// time before login shows.
		assertTrue(System.currentTimeMillis() - t >= 1200);
		assertTrue(shown() instanceof LoginFragment);
		assertEquals("Menú principal", ((TextView) app.main.findViewById(R.id.title_text)).getText().toString());
		// getInstance must return the same activity object App keeps.
		assertSame(app.main, MainActivity.getInstance());
	}

	@Test
	public void splashEndsWhenItsTimerFiresBeforeResume() throws Exception {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).create();
		// Real sleep after create, so the splash timer fires before start and resume; the activity
		// must still finish with RESULT_OK.
		Thread.sleep(1500);
		c.start().resume();
		App.waitFor(c.get()::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
	}

	@Test
	public void rotationDoesNotRestartTheSplash() {
		ActivityController<MainActivityLiceo> c = Robolectric.buildActivity(MainActivityLiceo.class).setup();
		assertNotNull(shadowOf(c.get()).getNextStartedActivityForResult());
		c.recreate();
		// The first creation starts the splash for a result; after recreate none is started, so a
		// rotation does not show the splash again, and the title is still set.
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		assertEquals("Menú principal", ((TextView) c.get().findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void loginChecksFieldsAndUser() {
		app.start();
		app.typeLogin("", "x");
		// The user field is checked before the password; each missing field gives a toast, while a
		// wrong password gives a dialog and leaves the login button enabled for another try.
		assertEquals("Introduzca el usuario", ShadowToast.getTextOfLatestToast());
		app.typeLogin("ana", "");
		assertEquals("Introduzca contraseña", ShadowToast.getTextOfLatestToast());
		app.typeLogin("ana", "mal");
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Usuario inválido", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(shown() instanceof LoginFragment);
		assertTrue(app.main.findViewById(R.id.button_login).isEnabled());
	}

	@Test
	public void loginRegistersPushLoadsConfigAndLines() {
		app.login("ana", "ana123");
		// Waits for both the configuration flag and the lines field, since each is loaded
		// separately.
		App.waitFor(() -> MainActivity.getCONFIGURACION().getAllowEditAuthPeople() && App.field(app.main, "lineas") != null);
		assertTrue(MainActivity.getCONFIGURACION().getAllowEditStopPoint());
		assertEquals(101, TabsActivity.getIdUsuario());
		assertEquals(4, ((com.sylaro.controlbus.salamanca.model.PuntosLineasResponse) App.field(app.main, "lineas")).puntosLineas.length);
		// requests go one at a time, so a token sent at login is in by now: none before GCM gives the id
		assertNull(app.api.token(101));
		Intent registration = shadowOf(app.main).getNextStartedService();
		// The registration intent the login started is handed to the service by hand; the wait
		// below passes once the API holds that intent's registration_id as user 101's token.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(registration);
		App.waitFor(() -> registration.getStringExtra("registration_id").equals(app.api.token(101)));
	}

	@Test
	public void menuShowsNoticesAndOpensTabs() {
		app.login("luis", "luis123");
		LinearLayout notices = (LinearLayout) app.main.findViewById(R.id.my_tweet_layout);
		App.waitFor(() -> notices.getChildCount() == 1);
		assertEquals("La Ruta Este cambia de horario a partir del lunes.", ((TextView) notices.getChildAt(0)).getText().toString());

		app.main.findViewById(R.id.buttonHistorico).performClick();
		// The history button gives a toast instead of starting the tabs.
		assertEquals("No disponible", ShadowToast.getTextOfLatestToast());
		int[] buttons = { R.id.buttonMenuMapa, R.id.buttonMenuRutas, R.id.buttonComollegar, R.id.buttonAlertas };
		String[] tabs = { "MAPA", "LINEAS", "LOCALIZAR", "ALERTAS" };
		for (int i = 0; i < buttons.length; i++) {
			app.main.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(app.main).getNextStartedActivity();
			assertEquals(TabsActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(tabs[i], intent.getStringExtra(MainActivity.Messages.MSG_FIRST_TAB.toString()));
			// Each button must start TabsActivity with its tab name and this user's id, 102.
			assertEquals(102, intent.getIntExtra(MainActivity.Messages.MSG_USER.toString(), 0));
			app.main.onStop(); // back from the tabs re-arms the launch
		}
	}

	@Test
	public void infoPageAndBackToMenu() {
		app.login("ana", "ana123");
		app.main.findViewById(R.id.buttonInfo).performClick();
		App.waitFor(() -> shown() instanceof MyWebViewFragment);
		WebView web = (WebView) app.main.findViewById(R.id.webview);
		assertEquals(MainActivity.getCONFIGURACION().urlInfo(), shadowOf(web).getLastLoadedUrl());
		// The page is the configuration's info URL with JavaScript on; back returns to the menu
		// without finishing.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		app.main.onBackPressed();
		App.waitFor(() -> shown() instanceof MenuFragment);
		assertFalse(app.main.isFinishing());
	}

	@Test
	public void cleaningClearsCacheAndCloses() {
		app.start();
		PreferenceManager.getDefaultSharedPreferences(app.main).edit().putInt("SHARED_VERSION_NUMBER", 3)
				.putString("SHARED_PUNTOSLINEAS_JSON", "{}").putString("SHARED_DEVUELVEPARADAS_JSON", "{}").putString("OTRA", "x").commit();
		assertTrue(shadowOf(app.main).clickMenuItem(R.id.menu_itemClean));
		// Four keys were set and one remains after the clean item; the activity keeps running
		// until the dialog's positive button is pressed.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app.main).getAll().size());
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(aviso).getMessage().toString().startsWith("Ahora se cerrará la aplicación."));
		assertFalse(app.main.isFinishing());
		aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> true);
		assertTrue(app.main.isFinishing());
	}

	@Test
	public void pushMessageShowsNotification() {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		// A push arrives as an intent with the c2dm receive action and a message extra; the first
		// notification posted must carry that message as its text.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "El bus llega tarde"));
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Bus Liceo Europa", shadowOf(n).getContentTitle().toString());
		assertEquals("El bus llega tarde", shadowOf(n).getContentText().toString());
	}
}
