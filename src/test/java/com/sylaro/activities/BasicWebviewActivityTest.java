/*
 * Checks under Robolectric that BasicWebviewActivity, started with an Intent whose extras are
 * keyed by the Messages names, loads the given URL with its title and zoom and turns JavaScript
 * on. Once the page finishes, the activity runs the on-load script. A start with no extras
 * finishes the activity at once.
 */
package com.sylaro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sylaro.activities.BasicWebviewActivity.Messages;
import com.sylaro.androidutils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L2: the web screen loads the URL of its extras with their title, zoom and on-load JavaScript; without a URL it closes. */
@RunWith(RobolectricTestRunner.class)
public class BasicWebviewActivityTest {

	@Test
	public void showsUrlWithTitleZoomAndScript() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BasicWebviewActivity.class)
				.putExtra(Messages.WebviewUrl.toString(), "http://127.0.0.1/tarifas.html")
				.putExtra(Messages.CustomTitle.toString(), "Tarifas")
				.putExtra(Messages.CustomZoom.toString(), 150)
				.putExtra(Messages.OnLoadJavascript.toString(), "mostrar('bus')");
		// setup() drives the activity through create, start and resume, so the extras have been
		// read and the page load requested before the asserts run.
		BasicWebviewActivity a = Robolectric.buildActivity(BasicWebviewActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1/tarifas.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Tarifas", a.getTitle().toString());
		assertEquals(150, a.initZoom);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Robolectric loads no real page, so onPageFinished is called by hand; the script then
		// appears as the last loaded URL, with a javascript: prefix.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/tarifas.html");
		assertEquals("javascript:mostrar('bus')", shadowOf(web).getLastLoadedUrl());
		assertFalse(a.isFinishing());

		// A plain Intent carries no URL extra, so the activity must already be finishing after
		// setup.
		assertTrue(Robolectric.buildActivity(BasicWebviewActivity.class).setup().get().isFinishing());
	}
}
