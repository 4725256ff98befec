/*
 * Drives the card screens of the locate tab under Robolectric. Each test logs in through App,
 * opens the tabs activity on the cards list with cards(), then taps rows and buttons and reads
 * texts back through the small helpers. The tabs field is the activity every helper queries, so it
 * must be set before any of them runs. Taps and back presses idle the main looper so that fragment
 * swaps and dialogs posted by a click are in place before the asserts. holdRequests swaps the
 * AsyncTask executor for a list, which lets the last three tests run the app's queued work after
 * the screen that started it has gone.
 */
package com.sylaro.controlbus.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylaro.controlbus.App;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.view.elements.PairNameValue;
import com.sylaro.controlbus.view.fragmentsInside.DetalleTarjeta;
import com.sylaro.controlbus.view.fragmentsInside.ListadoTarjetas;
import com.sylaro.controlbus.view.fragmentsInside.MapFragmentLocalizar;
import com.sylaro.controlbus.view.fragmentsInside.RutaTarjeta;
import com.sylaro.controlbus.view.tab.LocalizarTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J12-J14: the Localizar tab's cards list, card detail with its authorised people, and a card's route. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	App app;
	/**
	 * Every lookup helper searches this activity; it is null until cards() or a test assigns it,
	 * so calling text, value, rows or row first would throw.
	 */
	TabsActivity tabs;

	@Before
	public void setUp() throws Exception { app = new App(); }

	@After
	public void tearDown() { app.stop(); }

	/** Logs in, opens Localizar and waits for the card rows. */
	ViewGroup cards(String user) {
		app.login(user, user + "123");
		// For this user the test waits until the loaded configuration allows editing authorised
		// people, so the detail screen built later already sees that flag; other users open the
		// tabs without this wait.
		if (user.equals("ana"))
			App.waitFor(() -> MainActivity.getCONFIGURACION().getAllowEditAuthPeople());
		tabs = app.openTabs(R.id.buttonComollegar);
		ViewGroup list = (ViewGroup) tabs.findViewById(R.id.tarjetaslist);
		// Rows appear asynchronously, so returning before at least one child exists would make
		// callers' getChildAt calls return null.
		App.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/** Taps a row or button and runs what it posts (screen changes, dialogs). */
	void tap(View v) {
		v.performClick();
		// Advances the main looper clock by one second and runs the tasks due by then, so fragment
		// transactions and dialogs posted by the click exist before the next assert.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	void back() {
		// Goes through the activity's own back handling, then idles the looper the same way tap
		// does.
		tabs.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	String text(int id) { return ((TextView) tabs.findViewById(id)).getText().toString(); }

	/**
	 * Detail fields are PairNameValue views, not TextViews, so their text is read through
	 * getValue.
	 */
	String value(int id) { return ((PairNameValue) tabs.findViewById(id)).getValue(); }

	/** The text of view id in each row of a list. */
	List<String> rows(int list, int id) {
		ViewGroup l = (ViewGroup) tabs.findViewById(list);
		List<String> out = new ArrayList<String>();
		// Collects in child order, so asserts compare ordered lists; an empty list gives an empty
		// result, and a row lacking the id view throws.
		for (int i = 0; i < l.getChildCount(); i++)
			out.add(((TextView) l.getChildAt(i).findViewById(id)).getText().toString());
		return out;
	}

	/**
	 * Searches only inside the i-th row, so buttons that share an id across rows stay distinct.
	 */
	View row(int list, int i, int id) { return ((ViewGroup) tabs.findViewById(list)).getChildAt(i).findViewById(id); }

	/** Taps a person button, types the name (if asked) and accepts; waits for the next reply to show. */
	void person(View button, String name) {
		tap(button);
		// The latest dialog is the one the tap just opened; callers pass a null name where nothing
		// is typed, as for delete.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (name != null)
			((EditText) shadowOf(d).getView()).setText(name);
		// Snapshot of the names taken before accepting, so the wait below can tell a changed list
		// from the old one.
		List<String> before = rows(R.id.detalle_personaslist, R.id.persona_nombre);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Stops on either outcome: a newer dialog replaced this one, or the names changed. A blank
		// name, for instance, leaves the list as it was but brings up an error dialog, which ends
		// the wait.
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d || !before.equals(rows(R.id.detalle_personaslist, R.id.persona_nombre)));
	}

	@Test
	public void listsCardsOrSaysThereAreNone() {
		ViewGroup list = cards("ana");
		assertEquals(Arrays.asList("0001234", "0001235"), rows(R.id.tarjetaslist, R.id.tarjeta_num));
		assertEquals(Arrays.asList("Lucía García Sanz", "Pablo García Sanz"), rows(R.id.tarjetaslist, R.id.tarjeta_name));
		assertEquals(View.GONE, tabs.findViewById(R.id.tarjetas_nodispone).getVisibility());
		// Taps the second row so the check covers a detail opened for a card other than the first.
		tap(list.getChildAt(1));
		assertEquals("0001235", text(R.id.detalle_tarjeta_num));

		// A second login in the same test, as a user with no cards: the screen shows a message
		// dialog, makes the no-cards view visible and leaves the list empty.
		app.login("eva", "eva123");
		tabs = app.openTabs(R.id.buttonComollegar);
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("El usuario no tiene tarjetas asociadas", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tarjetas_nodispone).getVisibility());
		assertEquals(0, ((ViewGroup) tabs.findViewById(R.id.tarjetaslist)).getChildCount());
	}

	@Test
	public void mapScreenAsOriginStaysOnTheList() {
		cards("ana");
		LocalizarTab tab = (LocalizarTab) tabs.getSupportFragmentManager().findFragmentByTag("LOCALIZAR");
		// Asking the tab to move on to a map fragment while the list is shown must leave the list
		// as the current screen.
		tab.siguiente(new MapFragmentLocalizar());
		assertTrue(tab.getCurrentFragment() instanceof ListadoTarjetas);
	}

	@Test
	public void cardDetailEditsAuthorisedPeople() {
		tap(cards("ana").getChildAt(0));
		assertEquals("0001234", text(R.id.detalle_tarjeta_num));
		assertEquals("Lucía", value(R.id.detalle_nombreTarjeta));
		assertEquals("García Sanz", value(R.id.detalle_appelidoTarjeta));
		assertEquals(Arrays.asList("Ida al colegio", "Vuelta a casa"), rows(R.id.detalle_rutaslist, R.id.item_ruta_nombredescripcion));
		assertEquals(Arrays.asList("Ana Sanz", "Juan García"), rows(R.id.detalle_personaslist, R.id.persona_nombre));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.button_nuevapersona).getVisibility());
		assertEquals(View.VISIBLE, row(R.id.detalle_personaslist, 0, R.id.persona_editar_button).getVisibility());

		// Each change waits inside person, so the next assert reads the list after the reply.
		person(tabs.findViewById(R.id.button_nuevapersona), "Pedro Ruiz");
		assertEquals(Arrays.asList("Ana Sanz", "Juan García", "Pedro Ruiz"), rows(R.id.detalle_personaslist, R.id.persona_nombre));
		// Edits the third row, the one just added; the delete on row 0 then removes the first
		// name, leaving two.
		person(row(R.id.detalle_personaslist, 2, R.id.persona_editar_button), "Pedro Ruiz Gil");
		person(row(R.id.detalle_personaslist, 0, R.id.persona_delete_button), null);
		assertEquals(Arrays.asList("Juan García", "Pedro Ruiz Gil"), rows(R.id.detalle_personaslist, R.id.persona_nombre));

		// A single space counts as an empty name: an error dialog appears and the list is
		// unchanged.
		person(tabs.findViewById(R.id.button_nuevapersona), " ");
		assertEquals("Nombre de autorizado vacío", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList("Juan García", "Pedro Ruiz Gil"), rows(R.id.detalle_personaslist, R.id.persona_nombre));

		// Going back and reopening the same card shows the edited list, so the changes outlive the
		// detail fragment; a later add still goes at the end.
		back();
		tap(((ViewGroup) tabs.findViewById(R.id.tarjetaslist)).getChildAt(0));
		assertEquals(Arrays.asList("Juan García", "Pedro Ruiz Gil"), rows(R.id.detalle_personaslist, R.id.persona_nombre));
		person(tabs.findViewById(R.id.button_nuevapersona), "Eva Gil");
		assertEquals(Arrays.asList("Juan García", "Pedro Ruiz Gil", "Eva Gil"), rows(R.id.detalle_personaslist, R.id.persona_nombre));
	}

	@Test
	public void peopleAndRoutesStayFixedWithoutPermission() {
		tap(cards("luis").getChildAt(0));
		assertEquals("Marta", value(R.id.detalle_nombreTarjeta));
		// Without the permission there are no people rows, no add button, and the route edit
		// button is hidden.
		assertEquals(0, ((ViewGroup) tabs.findViewById(R.id.detalle_personaslist)).getChildCount());
		assertEquals(View.GONE, tabs.findViewById(R.id.button_nuevapersona).getVisibility());
		assertEquals(View.GONE, row(R.id.detalle_rutaslist, 0, R.id.item_ruta_editar_button).getVisibility());
	}

	@Test
	public void routeEditOpensItsDetail() {
		tap(cards("ana").getChildAt(0));
		View edit = row(R.id.detalle_rutaslist, 1, R.id.item_ruta_editar_button);
		assertEquals(View.VISIBLE, edit.getVisibility());
		tap(edit);
		// Reads the tab's currentFragment field to check that the route screen replaced the card
		// detail.
		assertTrue(App.field(tabs.getSupportFragmentManager().findFragmentByTag("LOCALIZAR"), "currentFragment") instanceof RutaTarjeta);
		assertEquals("Vuelta a casa", value(R.id.ruta_nombre));
		assertEquals("Ruta Norte", value(R.id.ruta_servicio));
		assertEquals("COLEGIO LICEO EUROPA", value(R.id.ruta_psubida));
		assertEquals("CTRA. DE LEDESMA", value(R.id.ruta_pbajada));
		assertEquals("L, M, X, J, V", value(R.id.ruta_dias));
		back();
		// Back returns to the same card's detail, not to the list.
		assertTrue(App.field(tabs.getSupportFragmentManager().findFragmentByTag("LOCALIZAR"), "currentFragment") instanceof DetalleTarjeta);
		assertEquals("0001234", text(R.id.detalle_tarjeta_num));
	}

	/** Holds the app's requests until the test runs them, so a reply can come after the screen is gone. */
	List<Runnable> holdRequests() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask started after this call is appended to held instead of running, so the
		// test decides when each one runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Asks to add a person and returns the name dialog, without waiting for the reply. */
	AlertDialog addWithoutWaiting(String name) {
		// Same steps as person, but returns right after the click, because with tasks held no
		// reply could arrive to wait for.
		tap(tabs.findViewById(R.id.button_nuevapersona));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return d;
	}

	@Test
	public void cardsReplyAfterTheActivityIsGoneShowsNoError() {
		// Logged in before holding tasks, so the login's own work runs normally.
		app.login("ana", "ana123");
		List<Runnable> held = holdRequests();
		app.main.findViewById(R.id.buttonComollegar).performClick();
		// Built from the intent the menu click started, keeping the controller so the activity can
		// be taken through pause, stop and destroy.
		ActivityController<TabsActivity> c = Robolectric.buildActivity(TabsActivity.class, shadowOf(app.main).getNextStartedActivity()).setup();
		// the system destroys the activity (the phone is turned) before the cards arrive
		c.pause().stop().destroy();
		// The held tasks run only after destroy, so their results reach an activity that no longer
		// exists.
		held.forEach(Runnable::run);
		// Waiting for the cards field to be set shows the reply was handled; only then is the
		// absence of any dialog meaningful.
		App.waitFor(() -> App.field(c.get(), "tarjetasUsuario") != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedChangeAfterLeavingTheCardDoesNotCrash() {
		tap(cards("ana").getChildAt(0));
		List<Runnable> held = holdRequests();
		AlertDialog d = addWithoutWaiting("Pedro Ruiz");
		back();
		// Stopping app.api before the held task runs makes the add fail after the detail has
		// already been left.
		app.api.stop();
		held.forEach(Runnable::run);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The name dialog is still the latest dialog, so no error dialog was shown, and the cards
		// list still has both rows.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, ((ViewGroup) tabs.findViewById(R.id.tarjetaslist)).getChildCount());
	}

	@Test
	public void changeAnsweredAfterLeavingTheCardShowsWhenItIsOpenedAgain() {
		tap(cards("ana").getChildAt(0));
		List<Runnable> held = holdRequests();
		addWithoutWaiting("Pedro Ruiz");
		back();
		// The reply arrives while the list is showing; reopening the card must show the added name
		// at the end.
		held.forEach(Runnable::run);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tap(((ViewGroup) tabs.findViewById(R.id.tarjetaslist)).getChildAt(0));
		assertEquals(Arrays.asList("Ana Sanz", "Juan García", "Pedro Ruiz"), rows(R.id.detalle_personaslist, R.id.persona_nombre));
	}
}
