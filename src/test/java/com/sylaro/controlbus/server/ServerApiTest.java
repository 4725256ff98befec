/*
 * Calls ServerApi, as MainActivity hands it out for the ValoresConfigurablesLiceo settings,
 * against the local API server that Stand starts. Each test checks which of the three MyHandlerG
 * callbacks a reply reaches and what that reply carries. Every test gets its own Stand, so alerts
 * created or deleted in one test do not carry over to the next. Replies come back off the test
 * thread and are delivered through the main looper, which Result.await keeps running until a
 * callback has fired.
 */
package com.sylaro.controlbus.server;

import static org.junit.Assert.*;

import com.sylaro.controlbus.Stand;
import com.sylaro.controlbus.liceo.ValoresConfigurablesLiceo;
import com.sylaro.controlbus.model.Alert;
import com.sylaro.controlbus.model.Tuple;
import com.sylaro.controlbus.salamanca.model.Linea;
import com.sylaro.controlbus.salamanca.model.PuntosLineasResponse;
import com.sylaro.controlbus.server.replies.AlertReply;
import com.sylaro.controlbus.server.replies.GetDataUserIDReply;
import com.sylaro.controlbus.server.replies.LinesReply;
import com.sylaro.controlbus.server.requests.DeleteUserAlert;
import com.sylaro.controlbus.server.requests.GetUser;
import com.sylaro.controlbus.server.requests.GetUserAlerts;
import com.sylaro.controlbus.server.requests.GetUserRoutes;
import com.sylaro.controlbus.server.requests.SetUserAlert;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.servercomm.MyHandlerG;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON API through AspApiPostLiceoControl and MyHandlerG against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
	Stand stand;
	ServerApi server;

	/** Records which callback a reply reached. */
	static class Result<T> extends MyHandlerG<T> {
		/**
		 * Stays null until a callback runs, so await loops on it; afterwards it holds "ok",
		 * "error" or "null".
		 */
		String how;
		T reply;
		Result(Class<T> cls) { super(cls); }
		public void doAction(T r) { how = "ok"; reply = r; }
		public void onError(T r) { how = "error"; reply = r; }
		public void onNullReply() { how = "null"; }
		/**
		 * Stand.waitFor fails the test after 15 seconds if no callback fires.
		 */
		Result<T> await() { Stand.waitFor(() -> how != null); return this; }
	}

	@Before
	public void setUp() throws Exception {
		// The new Stand starts both servers on free ports and publishes their URLs as system
		// properties before the configuration and the server object are set up.
		stand = new Stand();
		MainActivity.setCONFIGURACION(new ValoresConfigurablesLiceo());
		server = MainActivity.getServer();
	}

	@After
	public void tearDown() {
		stand.stop();
	}

	@Test
	public void loginChecksThePassword() {
		Result<GetDataUserIDReply> ok = new Result<>(GetDataUserIDReply.class);
		server.getUser(new GetUser("ana", "ana123"), ok);
		assertEquals("ok", ok.await().how);
		assertEquals(101, ok.reply.idusuario);
		assertEquals(1, ok.reply.association);

		Result<GetDataUserIDReply> bad = new Result<>(GetDataUserIDReply.class);
		server.getUser(new GetUser("ana", "mal"), bad);
		// A wrong password reaches onError rather than onNullReply, and the reply carries error
		// code 2.
		assertEquals("error", bad.await().how);
		assertEquals(2, bad.reply.error);
	}

	@Test
	public void serverDownGivesNullReply() {
		// With the servers stopped, the request gets no reply, and the handler must take
		// onNullReply rather than onError.
		stand.stop();
		Result<GetDataUserIDReply> r = new Result<>(GetDataUserIDReply.class);
		server.getUser(new GetUser("ana", "ana123"), r);
		assertEquals("null", r.await().how);
	}

	@Test
	public void linesBecomeOneLineaPerDirection() {
		Result<LinesReply> r = new Result<>(LinesReply.class);
		server.getUserRoutes(new GetUserRoutes(101), r);
		PuntosLineasResponse lines = new PuntosLineasResponse(r.await().reply);
		// The user's routes become four Linea entries, one per direction. The one found by
		// direction reference "11" has stop 204 fourth in its stop list.
		assertEquals(4, lines.puntosLineas.length);
		Linea ida = lines.getLineaByDRef("11");
		assertEquals("1", ida.let);
		assertEquals("Ruta Norte", ida.nom);
		assertEquals("204", ida.paradas[3]);
		assertEquals("AVDA. PORTUGAL", ida.estaciones[3].desc);
		assertTrue(ida.getcolor() != 0 && lines.getLineaByLetrero("2").getcolor() != 0);
		assertEquals(1, ida.bus.length);
	}

	@Test
	public void alertIsCreatedListedAndDeleted() {
		Alert alert = new Alert("Salida", new Tuple("204", "AVDA. PORTUGAL"), new Tuple("11", "Ruta Norte"));
		alert.minutesToArrival = 5;
		Result<AlertReply> set = new Result<>(AlertReply.class);
		server.setUserAlert(new SetUserAlert(101, alert), set);
		// created ends up as the last alert named Salida in the reply. The reply lists all of the
		// user's alerts, not just the new one, as the length check against getUserAlerts shows.
		Alert created = null;
		for (Alert a : set.await().reply.alerts)
			if ("Salida".equals(a.name)) created = a;
		assertNotNull(created);
		assertEquals("204", created.selectedStopPoint.code);

		Result<AlertReply> list = new Result<>(AlertReply.class);
		server.getUserAlerts(new GetUserAlerts(101), list);
		assertEquals(set.reply.alerts.length, list.await().reply.alerts.length);

		Result<AlertReply> del = new Result<>(AlertReply.class);
		server.deleteUserAlert(new DeleteUserAlert(101, created.idAlert), del);
		// Deletion also returns the remaining list: one alert shorter, and without the deleted id.
		assertEquals(list.reply.alerts.length - 1, del.await().reply.alerts.length);
		for (Alert a : del.reply.alerts)
			assertNotEquals(created.idAlert, a.idAlert);
	}
}
