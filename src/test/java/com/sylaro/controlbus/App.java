package com.sylaro.controlbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sylaro.controlbus.liceo.MainActivityLiceo;
import com.sylaro.controlbus.view.SplashActivity;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.mainact.MenuFragment;

import org.robolectric.Robolectric;

/** Drives the app as a user does, from the launcher, against fresh stand-in servers. */
public class App extends Stand {
	public MainActivityLiceo main;

	public App() throws Exception {
		super();
	}

	/** Launches MainActivityLiceo and runs its splash to the end. */
	public MainActivityLiceo start() {
		main = Robolectric.buildActivity(MainActivityLiceo.class).setup().get();
		Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		waitFor(splash::isFinishing);
		shadowOf(main).receiveResult(splashIntent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
		return main;
	}

	public void typeLogin(String user, String pwd) {
		((EditText) main.findViewById(R.id.editText_user)).setText(user);
		((EditText) main.findViewById(R.id.editText_pass)).setText(pwd);
		main.findViewById(R.id.button_login).performClick();
	}

	/** Starts, logs in and waits for the menu and the user's lines. */
	public MainActivityLiceo login(String user, String pwd) {
		start();
		typeLogin(user, pwd);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof MenuFragment
				&& field(main, "lineas") != null);
		return main;
	}

	/** Taps a menu button and starts the TabsActivity it asks for. */
	public TabsActivity openTabs(int menuButton) {
		main.findViewById(menuButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
		waitFor(() -> true);
		return tabs;
	}

	/** Reads a private field of the app's code (state the screen keeps but doesn't show). */
	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

}
