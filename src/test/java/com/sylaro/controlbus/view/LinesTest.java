/*
 * Exercises the tabs activity under Robolectric: tab switching and back chains, recreation and
 * restore, the lines list with its current/all switch, a line's stop table with its refresh timer,
 * and a stop's arrivals board. shown() reads the selected tab's tag, finds the ParentTabFragment
 * added under it and takes that fragment's current screen, so every view lookup goes through
 * whatever screen is now shown. waitShown polls until that screen has the wanted class and a view,
 * and tests call it after each click or back press because fragment swaps complete later. tearDown
 * stops the route timer before stopping App.
 */
package com.sylaro.controlbus.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.actionbarsherlock.view.Menu;
import com.sylaro.controlbus.App;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.ConsultaLlegadasResponse;
import com.sylaro.controlbus.salamanca.model.InfoBus;
import com.sylaro.controlbus.view.elements.ListLinearLayout;
import com.sylaro.controlbus.view.fragmentsInside.AlertasFragment;
import com.sylaro.controlbus.view.fragmentsInside.DetalleLinea;
import com.sylaro.controlbus.view.fragmentsInside.DetalleTarjeta;
import com.sylaro.controlbus.view.fragmentsInside.ListadoLineas;
import com.sylaro.controlbus.view.fragmentsInside.ListadoTarjetas;
import com.sylaro.controlbus.view.fragmentsInside.MapFragment;
import com.sylaro.controlbus.view.fragmentsInside.PosteFragment;
import com.sylaro.controlbus.view.tab.ParentTabFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J7 tabs, J9 lines list, J10 line detail, J11 a stop's arrivals board. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {
	/**
	 * Full ARGB ints, compared with the results of getCurrentTextColor and ColorDrawable.getColor,
	 * which also return ARGB ints, so the alpha byte must match as well.
	 */
	static final int GREY = 0x66000000, BLUE = 0xFF1565C0, GREEN = 0xFF2E7D32;
	App app;
	TabsActivity tabs;

	@Before
	public void setUp() throws Exception { app = new App(); }

	@After
	public void tearDown() {
		// The timer is stopped first so no scheduled refresh runs once App is stopped; the null
		// check covers a test that fails before tabs is assigned.
		if (tabs != null) tabs.stopTimerAskServicio();
		app.stop();
	}

	/** The screen the selected tab shows. */
	Fragment shown() {
		Object tag = tabs.getSupportActionBar().getSelectedTab().getTag();
		ParentTabFragment t = (ParentTabFragment) tabs.getSupportFragmentManager().findFragmentByTag(tag.toString());
		// Null when no tab fragment has been added under that tag yet, which callers such as
		// waitShown treat as "not shown yet".
		return t == null ? null : t.getCurrentFragment();
	}

	<T> T waitShown(Class<T> c) {
		// Both conditions matter: a fragment can be current before its view exists, and view()
		// would then throw.
		App.waitFor(() -> c.isInstance(shown()) && shown().getView() != null);
		return c.cast(shown());
	}

	View view(int id) { return shown().getView().findViewById(id); }

	ViewGroup list(int id) { return (ViewGroup) view(id); }

	String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString().trim(); }

	int colour(View v, int id) { return ((TextView) v.findViewById(id)).getCurrentTextColor(); }

	/**
	 * Casts the background to ColorDrawable, so a row whose bar uses another kind of drawable
	 * would throw ClassCastException.
	 */
	int barColour(View v, int id) { return ((ColorDrawable) v.findViewById(id).getBackground()).getColor(); }

	void select(int tab) {
		tabs.getSupportActionBar().setSelectedNavigationItem(tab);
		App.waitFor(() -> true);
	}

	void back() {
		tabs.onBackPressed();
		App.waitFor(() -> true);
	}

	/** Action bar title, then the visible menu_poste items. */
	String bar() {
		// Builds the title, a colon, then each visible item title after a space; for example the
		// map tab gives "Mapa: Actualizar", and the lines list, with no visible items, gives just
		// "Lineas:".
		String s = ((TextView) tabs.getSupportActionBar().getCustomView().findViewById(R.id.title_text)).getText() + ":";
		// The menu is read from the activity's own field, so hidden items are still present and
		// the loop has to skip them.
		Menu m = (Menu) App.field(tabs, "myMenu");
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).isVisible()) s += " " + m.getItem(i).getTitle();
		return s;
	}

	/** Logs in as ana, opens the Lines tab and waits for her four directions. */
	ViewGroup lines() {
		app.login("ana", "ana123");
		tabs = app.openTabs(R.id.buttonMenuRutas);
		waitShown(ListadoLineas.class);
		// Later asserts index rows 0 to 3, so waiting for all four keeps them from reading a
		// half-filled list.
		App.waitFor(() -> list(R.id.lineasList).getChildCount() == 4);
		return list(R.id.lineasList);
	}

	ViewGroup detail(ViewGroup lines, int row) {
		// Clicks a line row, waits for the detail screen and returns its stop table.
		lines.getChildAt(row).performClick();
		waitShown(DetalleLinea.class);
		return list(R.id.paradas_linea_table);
	}

	@Test
	public void tabsOpenWhereAskedSwitchAndGoBackAlongEachChain() {
		app.login("ana", "ana123");
		tabs = app.openTabs(R.id.buttonComollegar);
		waitShown(ListadoTarjetas.class);
		assertEquals(2, tabs.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("Localizar:", bar());
		App.waitFor(() -> list(R.id.tarjetaslist).getChildCount() == 2);
		list(R.id.tarjetaslist).getChildAt(0).performClick();
		waitShown(DetalleTarjeta.class);
		back();
		waitShown(ListadoTarjetas.class);

		select(3);
		waitShown(AlertasFragment.class);
		assertEquals("Alertas: Añadir", bar());
		tabs.gotoTab(TabsActivity.EachTab.HISTORICO); // no such tab: it stays
		assertEquals(3, tabs.getSupportActionBar().getSelectedNavigationIndex());
		select(0);
		waitShown(MapFragment.class);
		assertEquals("Mapa: Actualizar", bar());

		select(1);
		ViewGroup lines = (ViewGroup) waitShown(ListadoLineas.class).getView().findViewById(R.id.lineasList);
		App.waitFor(() -> lines.getChildCount() == 4);
		assertEquals("Lineas:", bar());
		ViewGroup table = detail(lines, 2);
		DetalleLinea detalle = (DetalleLinea) shown();
		assertEquals("Línea: 2: Mapa", bar());
		// Row 1 of the table opens the arrivals of stop 301, as the title shows.
		table.getChildAt(1).performClick();
		waitShown(PosteFragment.class);
		assertEquals("Poste 301:", bar());
		back();
		// assertSame: back brings back the very same detail fragment instance, not a rebuilt one.
		assertSame(detalle, waitShown(DetalleLinea.class));
		assertEquals("Línea: 2: Mapa", bar());
		back();
		waitShown(ListadoLineas.class);
		assertEquals("Lineas:", bar());
		assertFalse(tabs.isFinishing());
		back();
		// The lines list is the root of its tab's chain, so one more back finishes the activity.
		assertTrue(tabs.isFinishing());
	}

	/** Opens the tabs from a menu button and keeps their controller, to rotate or restore them. */
	ActivityController<TabsActivity> openKept(int menuButton) {
		app.login("ana", "ana123");
		app.main.findViewById(menuButton).performClick();
		// Unlike openTabs, the activity is built here from the intent the menu click started, and
		// its controller is returned so tests can recreate it or save and restore its state.
		ActivityController<TabsActivity> c = Robolectric.buildActivity(TabsActivity.class, shadowOf(app.main).getNextStartedActivity()).setup();
		tabs = c.get();
		return c;
	}

	@Test
	public void rotatedTabKeepsWorking() {
		ActivityController<TabsActivity> c = openKept(R.id.buttonMenuRutas);
		waitShown(ListadoLineas.class);
		c.recreate();
		// After recreate the controller holds a new activity, so tabs is reassigned and the list
		// looked up again; the old view belonged to the destroyed activity.
		tabs = c.get();
		ViewGroup lines = (ViewGroup) waitShown(ListadoLineas.class).getView().findViewById(R.id.lineasList);
		App.waitFor(() -> lines.getChildCount() == 4);
		detail(lines, 0);
	}

	@Test
	public void restoredTabGoesBack() {
		ActivityController<TabsActivity> c = openKept(R.id.buttonMenuMapa);
		waitShown(MapFragment.class);
		Bundle saved = new Bundle();
		// State is saved between pause and stop, then a new activity is set up from the same
		// intent with that bundle.
		c.pause().saveInstanceState(saved).stop().destroy();
		tabs = Robolectric.buildActivity(TabsActivity.class, c.getIntent()).setup(saved).get();
		waitShown(MapFragment.class);
		// Back on the restored map tab finishes the activity, so the restored chain keeps the map
		// as its root.
		back();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void linesListShowsTheUsersLinesAndTheSwitchTogglesCurrentAndAll() {
		ViewGroup lines = lines();
		View r = lines.getChildAt(0);
		// Each row joins description, origin and destination with "|", every part trimmed by
		// text(); row 0 has the BLUE bar and row 3 the GREEN one.
		assertEquals("1|Villamayor - Colegio|07:25", text(r, R.id.linea_desc) + "|" + text(r, R.id.linea_origen) + "|" + text(r, R.id.linea_destino));
		assertEquals(BLUE, barColour(r, R.id.linea_item_layout));
		r = lines.getChildAt(3);
		assertEquals("2|Colegio - Puente Romano|14:10", text(r, R.id.linea_desc) + "|" + text(r, R.id.linea_origen) + "|" + text(r, R.id.linea_destino));
		assertEquals(GREEN, barColour(r, R.id.linea_item_layout));

		View header = tabs.findViewById(R.id.linlaHeaderProgress);
		view(R.id.toggleActualesTodos).performClick();
		// The progress header shows at once on click and is hidden once the filtered list, a
		// single row, is in.
		assertEquals(View.VISIBLE, header.getVisibility());
		App.waitFor(() -> lines.getChildCount() == 1);
		assertEquals(View.GONE, header.getVisibility());
		assertEquals("Villamayor - Colegio", text(lines.getChildAt(0), R.id.linea_origen));
		view(R.id.toggleActualesTodos).performClick();
		// A second click returns to all four rows.
		App.waitFor(() -> lines.getChildCount() == 4);
	}

	@Test
	public void switchStaysOnWhenTheAppComesBackAndTheDetailGetsCurrentLines() {
		ViewGroup lines = lines();
		Switch actuales = (Switch) view(R.id.toggleActualesTodos);
		actuales.performClick();
		App.waitFor(() -> lines.getChildCount() == 1);
		// the app goes to the background and comes back
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
		// Pause and resume go through Instrumentation on the same activity, so the switch and list
		// variables still point at live views.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
		App.waitFor(() -> true);
		assertTrue(actuales.isChecked());
		detail(lines, 0);
		// The detail receives an argument, keyed by IS_CURRENT_LINES, saying the list was in
		// current mode; the timer field is set once the detail is open.
		assertTrue(shown().getArguments().getBoolean(ListadoLineas.Messages.IS_CURRENT_LINES.toString()));
		assertNotNull(App.field(tabs, "askRoutesTimer"));
	}

	@Test
	public void lineDetailShowsTimesKeepsThemFreshAndOpensTheMap() throws Exception {
		ViewGroup lines = lines();
		view(R.id.toggleActualesTodos).performClick();
		App.waitFor(() -> lines.getChildCount() == 1);
		ViewGroup table = detail(lines, 0);
		// Seven stop rows; row 1 is a stop already passed, with its estimate in GREY, and row 4 is
		// the next stop ahead, with its estimate in red.
		assertEquals(7, table.getChildCount());
		View passed = table.getChildAt(1), next = table.getChildAt(4);
		assertEquals("Plaza Mayor Villamayor|07:25|07:28", text(passed, R.id.parada_row_name) + "|" + text(passed, R.id.parada_row_teorica) + "|" + text(passed, R.id.parada_row_estimada));
		assertEquals(GREY, colour(passed, R.id.parada_row_estimada));
		assertEquals("Avda. Portugal|07:42|07:45", text(next, R.id.parada_row_name) + "|" + text(next, R.id.parada_row_teorica) + "|" + text(next, R.id.parada_row_estimada));
		assertEquals(Color.RED, colour(next, R.id.parada_row_estimada));

		// the bus reaches stop 204 and the timer's next run shows it
		JSONObject data = (JSONObject) App.field(app.api, "data");
		// Edits the JSON that app.api holds, in place, so the change shows only when something
		// asks for the data again.
		data.getJSONArray("lines").getJSONObject(0).getJSONArray("directions").getJSONObject(0).getJSONArray("bus").getJSONObject(0).put("at", 3);
		Object timer = App.field(tabs, "askRoutesTimer");
		((Runnable) App.field(timer, "taskServicio")).run();
		App.waitFor(() -> colour(table.getChildAt(4), R.id.parada_row_estimada) == GREY);

		back();
		// Leaving the detail clears the timer field and sets the cancel flag on the task kept from
		// the old timer.
		assertNull(App.field(tabs, "askRoutesTimer"));
		assertTrue((Boolean) App.field(App.field(timer, "taskServicio"), "cancel"));
		// the refresh of one line left the all-lines list whole
		App.waitFor(() -> list(R.id.lineasList).getChildCount() == 4);

		detail(list(R.id.lineasList), 1);
		// The item is chosen through onOptionsItemSelected with the item taken from myMenu, not
		// through a click.
		tabs.onOptionsItemSelected(((Menu) App.field(tabs, "myMenu")).findItem(R.id.itemMapa));
		MapFragment map = waitShown(MapFragment.class);
		assertEquals(0, tabs.getSupportActionBar().getSelectedNavigationIndex());
		// The map opens in tab 0, with the line of row 1 passed as "1" under CARGA_LINEA_EN_MAPA.
		assertEquals("1", map.getArguments().getString(MapFragment.CARGA_LINEA_EN_MAPA));
	}

	@Test
	public void stopRowOpensItsArrivalsBoard() {
		ViewGroup lines = lines();
		detail(lines, 0).getChildAt(4).performClick();
		waitShown(PosteFragment.class);
		ViewGroup board = list(R.id.tiemposList);
		App.waitFor(() -> board.getChildCount() == 1);
		View v = shown().getView();
		assertEquals("Parada 204|Avda. Portugal", text(v, R.id.parada_header_name) + "|" + text(v, R.id.parada_header_desc));
		View bus = board.getChildAt(0);
		assertEquals("1|COLEGIO LICEO EUROPA|6 min", text(bus, R.id.item_poste_linea_desc) + "|" + text(bus, R.id.item_poste_destino) + "|" + text(bus, R.id.item_poste_tiempo));
		assertEquals(BLUE, barColour(bus, R.id.item_poste_layout));

		// line 1 hidden before the board loads, shown again after: it stays shown on the next
		// load; a reload drops the row picked before it
		ListLinearLayout l = (ListLinearLayout) board;
		// The board's own response is reused as input, so the list is refilled with the same buses
		// under test control.
		InfoBus[] buses = ((ConsultaLlegadasResponse) App.field(shown(), "llegadasPoste")).infoBuses;
		l.removeData();
		l.showHideElements("1", false);
		l.addDataList(buses, ListLinearLayout.ListLinearTypes.POSTE);
		// A hide set while the list is empty still applies to rows added later: the new row comes
		// out GONE.
		assertEquals(View.GONE, l.getChildAt(0).getVisibility());
		l.showHideElements("1", true);
		l.removeData();
		l.addDataList(buses, ListLinearLayout.ListLinearTypes.POSTE);
		assertEquals(View.VISIBLE, l.getChildAt(0).getVisibility());
		l.getChildAt(0).performClick();
		l.addDataList(new InfoBus[0], ListLinearLayout.ListLinearTypes.POSTE);
		// Clicking selects the row; adding an empty array counts as a reload, after which nothing
		// is selected.
		assertFalse(l.isAnySelected());

		// stop 201: the bus has passed, nothing is coming
		back();
		((ViewGroup) waitShown(DetalleLinea.class).getView().findViewById(R.id.paradas_linea_table)).getChildAt(1).performClick();
		PosteFragment poste = waitShown(PosteFragment.class);
		// Waits for the response field rather than for rows, since this stop has no rows to wait
		// for.
		App.waitFor(() -> App.field(poste, "llegadasPoste") != null);
		v = poste.getView();
		assertEquals("Parada 201|Plaza Mayor Villamayor", text(v, R.id.parada_header_name) + "|" + text(v, R.id.parada_header_desc));
		assertEquals(0, list(R.id.tiemposList).getChildCount());
		assertEquals(View.GONE, v.findViewById(R.id.poste_tiempos_avisos_textview).getVisibility());
		// stops on several lines are listed once: 100, 201-205, 301-304
		assertEquals(10, tabs.getParadas().infoEstaciones.length);
	}
}
