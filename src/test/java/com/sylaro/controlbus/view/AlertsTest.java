/*
 * Drives the Alertas tab end to end. App logs a user in and opens TabsActivity from the menu, and
 * the test then clicks through the alert list, the new and edit forms and their dialogs. What the
 * app sent shows up in the local API server's in-memory JSON, read by reflection through
 * App.field. Each test gets a fresh App, and so fresh servers and data. Every step that waits on a
 * reply goes through waitFor, with a condition on the views, the toasts or the dialogs.
 */
package com.sylaro.controlbus.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylaro.controlbus.App;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.Alert;
import com.sylaro.controlbus.view.elements.ListLinearLayout;
import com.sylaro.controlbus.view.elements.PairNameValue;
import com.sylaro.controlbus.view.fragmentsInside.AlertasFragment;
import com.sylaro.controlbus.view.fragmentsInside.PosteFragment;
import com.sylaro.controlbus.view.tab.AlertasTab;
import com.sylaro.controlbus.view.fragmentsInside.AlertaNueva;
import com.sylaro.controlbus.view.tab.ParentTabFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16-J18: alert list and switch, new alert, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	App app;
	TabsActivity tabs;

	@Before
	public void setUp() throws Exception { app = new App(); TabsActivity.setUserAlerts(null); }

	@After
	public void tearDown() { app.stop(); }

	/** Logs in and opens the Alertas tab; waits for its list to hold n rows. */
	ViewGroup open(String user, int n) {
		// Every test user's password is the user name followed by 123.
		app.login(user, user + "123");
		tabs = app.openTabs(R.id.buttonAlertas);
		return list(n);
	}

	ViewGroup list(int n) {
		// The list view exists only after the tab has loaded, so it is looked up again on each
		// pass; the wait ends only at exactly n rows.
		App.waitFor(() -> tabs.findViewById(R.id.alertaList) != null && ((ViewGroup) tabs.findViewById(R.id.alertaList)).getChildCount() == n);
		return (ViewGroup) tabs.findViewById(R.id.alertaList);
	}

	String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	String value(int id) { return ((PairNameValue) tabs.findViewById(id)).getValue(); }

	/** The alert of the stand-in server with this id, or null. */
	JSONObject stored(int id) throws Exception {
		// data is the server's private JSON; a change made here is what its next reply is built
		// from.
		JSONArray all = ((JSONObject) App.field(app.api, "data")).getJSONArray("alerts");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("idAlert") == id) return all.getJSONObject(i);
		return null;
	}

	/**
	 * The newest dialog of any kind, so right after a click it is the dialog that click opened.
	 */
	AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

	void save(String toast) {
		tabs.findViewById(R.id.alerta_guardarButton).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Opens a row's spinner dialog, picks a position and accepts. */
	void pick(int row, int pos) {
		// Clicking the row opens a spinner dialog; the row changes only when the selection is set
		// and then accepted.
		tabs.findViewById(row).performClick();
		((Spinner) dialog().findViewById(R.id.dialog_spinner_spinner)).setSelection(pos);
		dialog().findViewById(R.id.dialog_spinner_button_accept).performClick();
	}

	void name(String s) {
		tabs.findViewById(R.id.alerta_name).performClick();
		((EditText) dialog().findViewById(R.id.dialog_textview_edittext)).setText(s);
		dialog().findViewById(R.id.dialog_textview_button_accept).performClick();
	}

	/** Waits for the success message, closes it and waits for the list of n rows. */
	ViewGroup done(String msg, int n) {
		// The message dialog opens only after the reply arrives, so the wait needs it to be
		// showing and to have a message.
		App.waitFor(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage() != null);
		assertEquals(msg, shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return list(n);
	}

	@Test
	public void listShowsAlertsAndSwitchSendsState() throws Exception {
		// This user has two alerts: the first switched on, the second off.
		ViewGroup list = open("ana", 2);
		assertEquals("203", text(list.getChildAt(0), R.id.alerta_num));
		assertEquals("Lucía al colegio", text(list.getChildAt(0), R.id.alerta_descripcion));
		assertEquals("302", text(list.getChildAt(1), R.id.alerta_num));
		assertEquals("Recogida de Pablo", text(list.getChildAt(1), R.id.alerta_descripcion));
		// With alerts present, the empty-list notice stays hidden.
		assertEquals(View.GONE, tabs.findViewById(R.id.alerta_aviso_layout).getVisibility());
		Switch on = list.getChildAt(0).findViewById(R.id.alerta_toggleButton), off = list.getChildAt(1).findViewById(R.id.alerta_toggleButton);
		assertTrue(on.isChecked());
		assertFalse(off.isChecked());

		// Switching the second alert on sends its new state; the server's copy of alert 2 turns
		// true, and the toast says "Activada".
		off.performClick();
		App.waitFor(() -> "Activada".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(stored(2).getBoolean("activated"));
		on.performClick();
		App.waitFor(() -> "Desactivada".equals(ShadowToast.getTextOfLatestToast()));
		// Turning alert 1 off leaves alert 2 as it was, so each switch sends only its own alert.
		assertFalse(stored(1).getBoolean("activated"));
		assertTrue(stored(2).getBoolean("activated"));
	}

	@Test
	public void alertsAreThoseOfTheUserInTheExtras() {
		app.login("ana", "ana123");
		TabsActivity.setIdUsuario(102); // left by an earlier session
		// The tab must still show the two alerts of the user from the menu's extras, not those of
		// the id set just before.
		tabs = app.openTabs(R.id.buttonAlertas);
		list(2);
	}

	@Test
	public void stopWithoutNumberStaysOnTheList() {
		open("ana", 2);
		AlertasTab tab = (AlertasTab) tabs.getSupportFragmentManager().findFragmentByTag("ALERTAS");
		// A PosteFragment built with no stop number is handed to siguiente, and the tab must keep
		// showing AlertasFragment.
		tab.siguiente(new PosteFragment());
		assertTrue(tab.getCurrentFragment() instanceof AlertasFragment);
	}

	@Test
	public void noAlertsShowsNotice() {
		// This user has no alerts, so the list waits for zero rows and the notice must appear.
		open("luis", 0);
		App.waitFor(() -> tabs.findViewById(R.id.alerta_aviso_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void newAlertChecksFieldsAndIsCreated() throws Exception {
		open("eva", 0);
		// The menu's add item opens an empty form with the title "Nueva Alerta" and "Ahora mismo"
		// as the notify time.
		assertTrue(shadowOf(tabs).clickMenuItem(R.id.itemMas));
		App.waitFor(() -> tabs.findViewById(R.id.alerta_guardarButton) != null);
		assertEquals("Nueva Alerta", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Ahora mismo", value(R.id.alerta_avisardesde));
		// Each save with a field missing only shows a toast naming the next required field: route,
		// then stop, then name, then arrival time.
		save("Seleccione una ruta");
		// The route row gets its click listener only once the lines have loaded.
		App.waitFor(() -> tabs.findViewById(R.id.alerta_ruta).hasOnClickListeners());
		pick(R.id.alerta_ruta, 1);
		assertEquals("Ruta Sur: Colegio - Puente Romano", value(R.id.alerta_ruta));
		save("Seleccione una parada");
		// The stop row becomes clickable only after a route has been chosen.
		App.waitFor(() -> tabs.findViewById(R.id.alerta_parada).hasOnClickListeners());
		pick(R.id.alerta_parada, 3);
		assertEquals("AVDA. DE LOS CIPRESES", value(R.id.alerta_parada));
		save("Escriba un nombre");
		name("Vuelta de Eva");
		save("Seleccione el tiempo de llegada");
		pick(R.id.alerta_llegada, 2);
		assertEquals("5 min", value(R.id.alerta_llegada));

		// The date-and-time dialog fills the notify-from row; DatePicker months count from zero.
		tabs.findViewById(R.id.alerta_avisardesde).performClick();
		((DatePicker) dialog().findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
		((TimePicker) dialog().findViewById(R.id.time_picker)).setCurrentHour(13);
		((TimePicker) dialog().findViewById(R.id.time_picker)).setCurrentMinute(45);
		dialog().findViewById(R.id.date_time_set).performClick();
		assertEquals("15/01/2030 13:45", value(R.id.alerta_avisardesde));

		tabs.findViewById(R.id.alerta_repetir).performClick();
		AlertDialog repetir = dialog();
		((Spinner) repetir.findViewById(R.id.dialog_multispinner_spinner)).performClick();
		AlertDialog dias = dialog();
		// Item 7 ticks every day, and item 3 then clears one, so the spinner lists six days and
		// the all-days item is unticked.
		shadowOf(dias).clickOnItem(7); // Todos
		shadowOf(dias).clickOnItem(3); // Jueves no
		assertEquals("L, M, X, V, S, D", ((Spinner) repetir.findViewById(R.id.dialog_multispinner_spinner)).getSelectedItem().toString());
		assertFalse(dias.getListView().isItemChecked(7));
		// Clearing five more weekdays leaves only D, which the row shows once both dialogs are
		// accepted.
		shadowOf(dias).clickOnItem(0);
		shadowOf(dias).clickOnItem(1);
		shadowOf(dias).clickOnItem(2);
		shadowOf(dias).clickOnItem(4);
		shadowOf(dias).clickOnItem(5);
		dias.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		repetir.findViewById(R.id.dialog_multispinner_button_accept).performClick();
		assertEquals("D", value(R.id.alerta_repetir));

		tabs.findViewById(R.id.alerta_guardarButton).performClick();
		// After the success message, the list holds the new alert, shown with its stop number 302.
		ViewGroup list = done("Alerta creada satisfactoriamente.", 1);
		assertEquals("302", text(list.getChildAt(0), R.id.alerta_num));
		assertEquals("Vuelta de Eva", text(list.getChildAt(0), R.id.alerta_descripcion));
		// The server stores the new alert as id 3, with the chosen route code, 5 arrival minutes,
		// the notify time as year, month and day followed by the time, and day mask 1 for D alone.
		JSONObject a = stored(3);
		assertEquals("22", a.getJSONObject("selectedRoute").getString("code"));
		assertEquals(5, a.getInt("minutesToArrival"));
		assertEquals("20300115 13:45", a.getString("notifyTime"));
		assertEquals(1, a.getInt("dayWeekMask"));
	}

	@Test
	public void editAndDeleteAlert() throws Exception {
		ViewGroup list = open("ana", 2);
		// Tapping a row opens the edit form, filled from that alert.
		list.getChildAt(0).performClick();
		// The stop row gets its listener only after the stops of the alert's route have loaded, so
		// the form is fully filled by then.
		App.waitFor(() -> tabs.findViewById(R.id.alerta_guardarButton) != null && tabs.findViewById(R.id.alerta_parada).hasOnClickListeners());
		assertEquals("Editar Alerta", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Ruta Norte: Villamayor - Colegio", value(R.id.alerta_ruta));
		assertEquals("CTRA. DE LEDESMA", value(R.id.alerta_parada));
		assertEquals("Parada 203", ((TextView) tabs.findViewById(R.id.parada_header_name)).getText().toString());
		assertEquals("Lucía al colegio", value(R.id.alerta_name));
		assertEquals("5 min", value(R.id.alerta_llegada));
		assertEquals("08/09/2025 07:00", value(R.id.alerta_avisardesde));
		assertEquals("L, M, X, J, V", value(R.id.alerta_repetir));
		name("Lucía, ida");
		// Position 8 of the arrival spinner gives 15 minutes, as the server's copy shows after the
		// save.
		pick(R.id.alerta_llegada, 8);
		tabs.findViewById(R.id.alerta_guardarButton).performClick();
		list = done("Alerta modificada satisfactoriamente.", 2);
		assertEquals("Lucía, ida", text(list.getChildAt(0), R.id.alerta_descripcion));
		assertEquals("Lucía, ida", stored(1).getString("name"));
		assertEquals(15, stored(1).getInt("minutesToArrival"));

		// The second row's form also offers a delete button.
		list.getChildAt(1).performClick();
		App.waitFor(() -> tabs.findViewById(R.id.alerta_eliminarButton) != null);
		assertEquals("Recogida de Pablo", value(R.id.alerta_name));
		tabs.findViewById(R.id.alerta_eliminarButton).performClick();
		list = done("Alerta eliminada satisfactoriamente.", 1);
		assertEquals("Lucía, ida", text(list.getChildAt(0), R.id.alerta_descripcion));
		// After the delete, the server no longer has alert 2 and the list is down to one row.
		assertNull(stored(2));
	}

	/** Removes an alert from the stand-in server, as if deleted from another device. */
	void removeStored(int id) throws Exception {
		JSONArray all = ((JSONObject) App.field(app.api, "data")).getJSONArray("alerts");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("idAlert") == id) all.remove(i);
	}

	/** Waits for a message dialog and gives its text. */
	String message() {
		App.waitFor(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage() != null);
		return shadowOf(dialog()).getMessage().toString();
	}

	/** The alert a row of the list shows. */
	Alert shownAlert(ViewGroup list, int row) { return (Alert) ((ListLinearLayout) list).getData().get(row); }

	/** Closes the message dialog with its button. */
	void close() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the dialog to close before the next step opens another.
		App.waitFor(() -> !dialog().isShowing());
	}

	@Test
	public void refusedSwitchIsShownAndPutBack() throws Exception {
		ViewGroup list = open("ana", 2);
		// With alert 2 removed from the server, switching it on is refused; the app shows the
		// server's message and puts both the switch and the Alert back to off.
		removeStored(2);
		Switch off = list.getChildAt(1).findViewById(R.id.alerta_toggleButton);
		off.performClick();
		assertEquals("La alerta no existe", message());
		assertFalse(off.isChecked());
		assertFalse(shownAlert(list, 1).activated);
		close();

		// With the API server stopped, the switch gets no reply; the app shows a communication
		// error and leaves alert 1 on, in both the view and the model.
		app.api.stop();
		Switch on = list.getChildAt(0).findViewById(R.id.alerta_toggleButton);
		on.performClick();
		assertEquals("Error de comunicación con el servidor", message());
		assertTrue(on.isChecked());
		assertTrue(shownAlert(list, 0).activated);
	}

	@Test
	public void alertGoneFromTheListCacheOpensWithoutCrashing() throws Exception {
		ViewGroup list = open("ana", 2);
		removeStored(2);
		// a switch reply brings the server's list, now without alert 2
		list.getChildAt(0).findViewById(R.id.alerta_toggleButton).performClick();
		App.waitFor(() -> "Desactivada".equals(ShadowToast.getTextOfLatestToast()));
		// Opening the row of alert 2, which the cached list no longer holds, must still show the
		// edit form and let every field be changed.
		list.getChildAt(1).performClick();
		App.waitFor(() -> tabs.findViewById(R.id.alerta_guardarButton) != null);
		assertEquals("Editar Alerta", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
		name("Pablo");
		assertEquals("Pablo", value(R.id.alerta_name));
		tabs.findViewById(R.id.alerta_avisardesde).performClick();
		((DatePicker) dialog().findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
		dialog().findViewById(R.id.date_time_set).performClick();
		assertTrue(value(R.id.alerta_avisardesde).startsWith("15/01/2030"));
		pick(R.id.alerta_llegada, 2);
		assertEquals("5 min", value(R.id.alerta_llegada));
		tabs.findViewById(R.id.alerta_repetir).performClick();
		dialog().findViewById(R.id.dialog_multispinner_button_accept).performClick();
		App.waitFor(() -> tabs.findViewById(R.id.alerta_ruta).hasOnClickListeners());
		pick(R.id.alerta_ruta, 3);
		assertEquals("Ruta Sur: Colegio - Puente Romano", value(R.id.alerta_ruta));
		App.waitFor(() -> tabs.findViewById(R.id.alerta_parada).hasOnClickListeners());
		pick(R.id.alerta_parada, 3);
		assertEquals("AVDA. DE LOS CIPRESES", value(R.id.alerta_parada));
	}

	@Test
	public void editScreenPickersStartAtTheChoiceAndItsBundleReopensIt() {
		// Opens the second alert in edit mode.
		open("ana", 2).getChildAt(1).performClick();
		App.waitFor(() -> tabs.findViewById(R.id.alerta_guardarButton) != null && tabs.findViewById(R.id.alerta_parada).hasOnClickListeners());
		// The route and stop pickers open with the alert's current choice already selected.
		tabs.findViewById(R.id.alerta_ruta).performClick();
		assertEquals("Ruta Sur: Colegio - Puente Romano", ((Spinner) dialog().findViewById(R.id.dialog_spinner_spinner)).getSelectedItem().toString());
		dialog().dismiss();
		tabs.findViewById(R.id.alerta_parada).performClick();
		assertEquals("AVDA. DE LOS CIPRESES", ((Spinner) dialog().findViewById(R.id.dialog_spinner_spinner)).getSelectedItem().toString());
		dialog().dismiss();

		ParentTabFragment tab = (ParentTabFragment) tabs.getSupportFragmentManager().findFragmentByTag("ALERTAS");
		// Reopening AlertaNueva with the current fragment's data bundle must rebuild the same edit
		// form, title and name included.
		tab.changeNewFragment(AlertaNueva.class, tab.getCurrentFragment().getDataBundle(), false);
		App.waitFor(() -> "Recogida de Pablo".equals(value(R.id.alerta_name)));
		assertEquals("Editar Alerta", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void stopPickerOfARouteWithoutStopsKeepsTheRowEmpty() throws Exception {
		open("eva", 0);
		((JSONObject) App.field(app.api, "data")).getJSONArray("lines").getJSONObject(1).getJSONArray("directions").getJSONObject(1).put("stops", new JSONArray());
		assertTrue(shadowOf(tabs).clickMenuItem(R.id.itemMas));
		App.waitFor(() -> tabs.findViewById(R.id.alerta_ruta) != null && tabs.findViewById(R.id.alerta_ruta).hasOnClickListeners());
		pick(R.id.alerta_ruta, 1);
		App.waitFor(() -> tabs.findViewById(R.id.alerta_parada).hasOnClickListeners());
		tabs.findViewById(R.id.alerta_parada).performClick();
		dialog().findViewById(R.id.dialog_spinner_button_accept).performClick();
		// Accepting the stop picker with nothing to pick leaves the row blank.
		assertEquals("", value(R.id.alerta_parada));
	}

	@Test
	public void refusedSaveAndDeleteAreShown() throws Exception {
		open("ana", 2).getChildAt(0).performClick();
		App.waitFor(() -> tabs.findViewById(R.id.alerta_guardarButton) != null && tabs.findViewById(R.id.alerta_parada).hasOnClickListeners());
		// The alert is removed on the server after the form has opened, so save and delete both
		// get the "does not exist" refusal.
		removeStored(1);
		tabs.findViewById(R.id.alerta_guardarButton).performClick();
		assertEquals("La alerta no existe", message());
		close();
		tabs.findViewById(R.id.alerta_eliminarButton).performClick();
		assertEquals("La alerta no existe", message());
		close();

		// With the server down, saving shows a communication error, and the edit form stays open.
		app.api.stop();
		tabs.findViewById(R.id.alerta_guardarButton).performClick();
		assertEquals("Error de comunicación con el servidor", message());
		assertEquals("Editar Alerta", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
	}
}
