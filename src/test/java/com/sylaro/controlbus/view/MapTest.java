package com.sylaro.controlbus.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sylaro.controlbus.App;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.elements.ButtonLinea;
import com.sylaro.controlbus.view.fragmentsInside.DetalleLinea;
import com.sylaro.controlbus.view.fragmentsInside.DetalleTarjeta;
import com.sylaro.controlbus.view.fragmentsInside.MapFragment;
import com.sylaro.controlbus.view.tab.ParentTabFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 map tab, J10 line detail's Map item, J15 card detail's Map item. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	App app;
	TabsActivity tabs;

	@Before
	public void setUp() throws Exception { app = new App(); }

	@After
	public void tearDown() {
		if (tabs != null) tabs.stopTimerAskServicio();
		app.stop();
	}

	/** What the tab shows now (the tabs leave their old screens in the fragment manager). */
	Object shown(String tab) {
		ParentTabFragment t = (ParentTabFragment) tabs.getSupportFragmentManager().findFragmentByTag(tab);
		return t == null ? null : t.getCurrentFragment();
	}

	/** The map of the map tab, once its fragment has it. */
	GoogleMap map() {
		App.waitFor(() -> shown("MAPA") instanceof MapFragment && App.field(shown("MAPA"), "map") != null);
		return (GoogleMap) App.field(shown("MAPA"), "map");
	}

	/**
	 * Waits for the line from the Map item (pintaLinea starts the timer, or the card has its line)
	 * and for the stops' worker thread to hand its drawing over, then lets both run: the line must
	 * stay. The line's timer (first run after 5 s) is not waited for.
	 */
	void lineAndStopsDrawn(boolean timer) throws InterruptedException {
		App.waitFor(() -> !(Boolean) App.field(shown("MAPA"), "porPintar") && (timer ? App.field(tabs, "askRoutesTimer") != null : ((MapFragment) shown("MAPA")).getSelectedLine() != null));
		Thread.sleep(100);
		App.waitFor(() -> true);
	}

	/** A stop's title as shown ("Avda. Portugal"). */
	static String name(CharSequence title) {
		return title.toString().trim();
	}

	/** Titles of the bus markers, with their snippet, or of the other markers. */
	static List<String> titles(GoogleMap map, boolean buses) {
		List<String> l = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			if ((m.getIcon().resourceId == R.drawable.bus) == buses) l.add(buses ? m.getTitle() + ": " + m.getSnippet() : name(m.getTitle()));
		return l;
	}

	static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers())
			if (name(m.getTitle()).equals(title)) return m;
		throw new AssertionError(title);
	}

	/** Taps a stop and waits for its info window; gives what PopupAdapter shows. */
	static String tapStop(GoogleMap map, String title) {
		Marker m = marker(map, title);
		assertTrue(map.clickMarker(m));
		App.waitFor(() -> map.getInfoWindowMarker() == m);
		assertEquals(title, name(((TextView) map.getInfoWindowView().findViewById(R.id.popup_title)).getText()));
		return ((TextView) map.getInfoWindowView().findViewById(R.id.popup_snippet)).getText().toString();
	}

	/** Line 1 drawn: its six stops in its colour, its route, its bus with its window open, the camera on it. */
	static void assertLine1(GoogleMap map) {
		assertEquals("[Avda. De La Vega, Avda. Portugal, Colegio Liceo Europa, Ctra. De Ledesma, Paseo De Canalejas, Plaza Mayor Villamayor]",
				new TreeSet<String>(titles(map, false)).toString());
		for (Marker m : map.getMarkers())
			if (m.getIcon().resourceId == 0) assertEquals(0x1565C0, m.getIcon().bitmap.getPixel(m.getIcon().bitmap.getWidth() / 2, m.getIcon().bitmap.getHeight() / 2) & 0xFFFFFF);
		assertEquals("[Bus 7 - Ruta Norte: Próxima parada: AVDA. PORTUGAL (6 min)]", titles(map, true).toString());
		assertEquals(R.drawable.bus, map.getInfoWindowMarker().getIcon().resourceId);
		assertEquals(1, map.getPolylines().size());
		assertEquals(0xFF1565C0, map.getPolylines().get(0).getColor());
		assertEquals(6, map.getPolylines().get(0).getPoints().size());
		assertEquals(40.9744, map.getCameraPosition().target.latitude, 1e-3);
		assertEquals(-5.66265, map.getCameraPosition().target.longitude, 1e-3);
	}

	@Test
	public void mapShowsStopsAndFollowsALine() throws Exception {
		app.login("ana", "ana123");
		tabs = app.openTabs(R.id.buttonMenuMapa);
		GoogleMap map = map();
		App.waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals("Mapa", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
		// every stop of lines 1 and 2 once, with the stop icon
		assertEquals(10, map.getMarkers().size());
		assertEquals("[Avda. De La Serna, Avda. De La Vega, Avda. De Los Cipreses, Avda. Portugal, Calle Tormes, Colegio Liceo Europa, Ctra. De Ledesma, Paseo De Canalejas, Plaza Mayor Villamayor, Puente Romano]",
				new TreeSet<String>(titles(map, false)).toString());
		for (Marker m : map.getMarkers())
			assertEquals(R.drawable.poste, m.getIcon().resourceId);
		LinearLayout row = (LinearLayout) tabs.findViewById(R.id.mapa_extraInfo);
		assertEquals(2, row.getChildCount());
		ButtonLinea b1 = (ButtonLinea) row.getChildAt(0), b2 = (ButtonLinea) row.getChildAt(1);
		assertEquals("1", b1.getDesc());
		assertEquals("2", b2.getDesc());
		assertEquals(0xFF1565C0, ((Button) b1.findViewById(R.id.buttonLine)).getCurrentTextColor());
		assertEquals(0xFF2E7D32, ((Button) b2.findViewById(R.id.buttonLine)).getCurrentTextColor());

		b1.performClick();
		assertLine1(map);
		assertEquals("Línea Ruta Norte: 07:45 (6 min)", tapStop(map, "Avda. Portugal"));
		assertEquals("Sin información.", tapStop(map, "Ctra. De Ledesma"));

		// the bus moves on; the next run of the line's timer redraws it
		synchronized (app.api) {
			((JSONObject) App.field(app.api, "data")).getJSONArray("lines").getJSONObject(0).getJSONArray("directions").getJSONObject(0)
					.getJSONArray("bus").getJSONObject(0).put("at", 3);
		}
		((TimerTask) App.field(App.field(tabs, "askRoutesTimer"), "taskServicio")).run();
		App.waitFor(() -> titles(map, true).toString().contains("PASEO DE CANALEJAS"));
		assertEquals(7, map.getMarkers().size());
		assertEquals(1, map.getPolylines().size());

		b1.performClick();
		assertTrue(map.getMarkers().isEmpty());
		assertTrue(map.getPolylines().isEmpty());
		assertNull(App.field(tabs, "askRoutesTimer"));

		// with no map from getMap(), a line button still picks its line
		MapFragment f = (MapFragment) shown("MAPA");
		java.lang.reflect.Field mf = MapFragment.class.getDeclaredField("map");
		mf.setAccessible(true);
		mf.set(f, null);
		b2.performClick();
		assertEquals("2", f.getSelectedLine().let);
	}

	@Test
	public void lineDetailMapItemShowsThatLine() throws Exception {
		app.login("ana", "ana123");
		tabs = app.openTabs(R.id.buttonMenuRutas);
		App.waitFor(() -> tabs.findViewById(R.id.lineasList) != null && ((LinearLayout) tabs.findViewById(R.id.lineasList)).getChildCount() > 0);
		((LinearLayout) tabs.findViewById(R.id.lineasList)).getChildAt(0).performClick();
		App.waitFor(() -> shown("LINEAS") instanceof DetalleLinea);
		assertTrue(shadowOf(tabs).clickMenuItem(R.id.itemMapa));
		GoogleMap map = map();
		lineAndStopsDrawn(true);
		assertEquals(0, tabs.getSupportActionBar().getSelectedNavigationIndex());
		assertLine1(map);
		assertNotNull(App.field(tabs, "askRoutesTimer"));
	}

	/** Localizar tab, the card at index, its detail, then its Map item. */
	GoogleMap cardMap(int index) {
		App.waitFor(() -> tabs.findViewById(R.id.tarjetaslist) != null && ((LinearLayout) tabs.findViewById(R.id.tarjetaslist)).getChildCount() > index);
		((LinearLayout) tabs.findViewById(R.id.tarjetaslist)).getChildAt(index).performClick();
		App.waitFor(() -> shown("LOCALIZAR") instanceof DetalleTarjeta);
		assertTrue(shadowOf(tabs).clickMenuItem(R.id.itemMapa));
		return map();
	}

	@Test
	public void cardMapItemShowsItsBusOrSaysThereIsNone() throws Exception {
		app.login("ana", "ana123");
		tabs = app.openTabs(R.id.buttonComollegar);
		GoogleMap map = cardMap(0);
		lineAndStopsDrawn(false);
		assertLine1(map);
		// its bus is followed too
		assertNotNull(App.field(tabs, "askRoutesTimer"));

		tabs.getSupportActionBar().getTabAt(2).select();
		GoogleMap map2 = cardMap(1);
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No hay buses activos para esa ruta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(map2.getPolylines().isEmpty());
		assertNull(((MapFragment) shown("MAPA")).getSelectedLine());
	}
}
