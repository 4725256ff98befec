/*
 * Exercises classes that no screen starts, each against either a small HttpServer on a free port
 * or the servers Stand starts. The classes are the SAE SOAP client with its server URL overridden,
 * SplashActions driven on a plain Activity, InfoTab added by hand to TabsActivity, and two
 * directions clients: GMapV2Direction reading XML and GoogleParser reading JSON. The HttpServer
 * answers each path with the body stored under that path in replies and keeps the last query
 * string in query. A test therefore fills replies first and can check afterwards what was sent.
 */
package com.sylaro.controlbus.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.personal.GoogleParser;
import com.google.maps.android.personal.model.Route;
import com.sun.net.httpserver.HttpServer;
import com.sylaro.controlbus.Stand;
import com.sylaro.controlbus.salamanca.model.VersionResponse;
import com.sylaro.controlbus.salamanca.server.KSoapSae;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.controlbus.view.TabsActivity;
import com.sylaro.controlbus.view.tab.InfoTab;
import com.sylaro.servercomm.MyHandler;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** L3: what the code no screen starts gets from the classes written for it (SOAP client, directions clients, splash helper, info tab). */
@RunWith(RobolectricTestRunner.class)
public class NoScreenCallersTest {
	/**
	 * A ends at the point where B starts, and the directions test expects the decoded points of
	 * both joined in that order, shared point included.
	 */
	static final List<LatLng> A = Arrays.asList(new LatLng(40.96, -5.66), new LatLng(40.965, -5.665));
	static final List<LatLng> B = Arrays.asList(new LatLng(40.965, -5.665), new LatLng(40.97, -5.67));
	HttpServer http;
	String base, query;
	/**
	 * Keyed by request path; every path a test requests needs a body here before the request is
	 * sent.
	 */
	Map<String, String> replies = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which base reads back once the server has
		// started; a backlog of 0 keeps the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			query = ex.getRequestURI().getQuery();
			// The header takes the length in bytes, not characters, since accented UTF-8 text
			// takes more bytes than characters.
			byte[] b = replies.get(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void tearDown() {
		http.stop(0);
		// The directions test sets this property; clearing it keeps later tests in the same JVM
		// from calling a server that has been stopped.
		System.clearProperty("controlbus.directions.url");
	}

	@Test
	public void saeResultReachesTheJsonHandler() {
		replies.put("/sae", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<versionResponse xmlns=\"IngeniaSAE\"><versionResult>{\"error\":0,\"version\":4}</versionResult></versionResponse></soap:Body></soap:Envelope>");
		final String[] got = new String[1];
		// The anonymous subclass overrides getServerUrl, so the SOAP request goes to the local
		// server under /sae.
		new KSoapSae() {
			@Override
			public String getServerUrl() { return base + "/sae"; }
		}.getVersion(new MyHandler<VersionResponse>(VersionResponse.class, "") {
			public void doAction(VersionResponse r) { got[0] = "version " + r.version; }
			public void onError(VersionResponse r) { got[0] = "error"; }
			public void onNullReply() { got[0] = "null"; }
		});
		Stand.waitFor(() -> got[0] != null);
		assertEquals("version 4", got[0]);
	}

	@Test
	public void splashActionsGoesOnOnceTheServerFails() throws Exception {
		Stand stand = new Stand(); // its SIRI stand-in refuses the discovery requests
		try {
			Activity a = Robolectric.buildActivity(Activity.class).create().get();
			SplashActions splash = new SplashActions(a);
			splash.onCreate(null);
			splash.onResume();
			// SplashActions shows an alert dialog once its server calls fail.
			Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			Thread.sleep(200); // the splash thread wakes and waits for the dialog
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Stand.waitFor(a::isFinishing);
			// After the dialog is confirmed, the splash still reports RESULT_OK to its caller.
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		} finally {
			stand.stop();
		}
	}

	@Test
	public void infoTabBackLeavesTheTabs() throws Exception {
		Stand stand = new Stand();
		try {
			// The extras choose INFO as the first tab and user 101; InfoTab is then added by hand
			// under the tag "INFO".
			Intent i = new Intent().putExtra(MainActivity.Messages.MSG_FIRST_TAB.toString(), "INFO").putExtra(MainActivity.Messages.MSG_USER.toString(), 101);
			TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, i).setup().get();
			InfoTab info = new InfoTab();
			tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, info, "INFO").commit();
			Stand.waitFor(() -> info.getCurrentFragment() != null);
			// Going back from InfoTab's first inner fragment has nothing left to pop, so it ends
			// the tabs activity.
			info.goBack();
			assertTrue(tabs.isFinishing());
		} finally {
			stand.stop();
		}
	}

	/**
	 * Builds one step as JSON with single quotes, which the caller turns into double quotes. The
	 * step starts at the first point of line, and its polyline encodes all of line. extra appends
	 * further fields, such as transit_details.
	 */
	static String step(String mode, List<LatLng> line, String extra) {
		return "{'travel_mode':'" + mode + "','start_location':{'lat':" + line.get(0).latitude + ",'lng':" + line.get(0).longitude + "},"
				+ "'end_location':{'lat':0,'lng':0},'distance':{'value':600,'text':'0,6 km'},'duration':{'value':300,'text':'5 min'},"
				+ "'html_instructions':'<b>" + mode + "</b> hacia Colegio','polyline':{'points':'" + PolyUtil.encode(line) + "'}" + extra + "}";
	}

	@Test
	public void directionsGiveTheRouteOfTheirSteps() {
		// XML (GMapV2Direction, as GetDirectionsAsyncTask runs it): a substep and the overview add no points
		replies.put("/xml", "<DirectionsResponse><status>OK</status><route><leg>"
				+ "<step><travel_mode>WALKING</travel_mode><polyline><points>" + PolyUtil.encode(A) + "</points></polyline></step>"
				+ "<step><travel_mode>TRANSIT</travel_mode><polyline><points>" + PolyUtil.encode(B) + "</points></polyline>"
				+ "<step><polyline><points>" + PolyUtil.encode(A) + "</points></polyline></step></step>"
				+ "</leg><overview_polyline><points>" + PolyUtil.encode(B) + "</points></overview_polyline></route></DirectionsResponse>");
		// The test points GMapV2Direction at the local /xml path through this property; tearDown
		// clears it again.
		System.setProperty("controlbus.directions.url", base + "/xml");
		Map<String, String> p = new HashMap<String, String>();
		p.put(GetDirectionsAsyncTask.USER_CURRENT_LAT, "40.96");
		p.put(GetDirectionsAsyncTask.USER_CURRENT_LONG, "-5.66");
		p.put(GetDirectionsAsyncTask.DESTINATION_LAT, "40.97");
		p.put(GetDirectionsAsyncTask.DESTINATION_LONG, "-5.67");
		p.put(GetDirectionsAsyncTask.DIRECTIONS_MODE, "transit");
		GMapV2Direction md = new GMapV2Direction();
		List<LatLng> all = PolyUtil.decode(PolyUtil.encode(A));
		all.addAll(PolyUtil.decode(PolyUtil.encode(B)));
		// Only the two top-level steps add points, so the expected list is A then B. Each is
		// encoded and decoded again so that rounding matches what the parser produces.
		assertEquals(all.toString(), md.getDirection(md.getDocument(p)).toString());
		// The request carries origin and destination from the map, sensor=false, metric units and
		// the mode, in that order.
		assertEquals("origin=40.96,-5.66&destination=40.97,-5.67&sensor=false&units=metric&mode=transit", query);

		// JSON (GoogleParser over XMLParser): a walking step and a bus step with its transit details
		replies.put("/json", ("{'routes':[{'copyrights':'Datos de prueba','warnings':[],'bounds':{'northeast':{'lat':40.97,'lng':-5.66},"
				+ "'southwest':{'lat':40.96,'lng':-5.67}},'legs':[{'start_address':'Plaza Mayor','end_address':'Colegio',"
				+ "'distance':{'value':1200},'duration':{'value':600},'steps':[" + step("WALKING", A, "") + ","
				+ step("TRANSIT", B, ",'transit_details':{'arrival_stop':{'name':'Colegio','location':{'lat':40.97,'lng':-5.67}},"
						+ "'departure_stop':{'location':{'lat':40.965,'lng':-5.665}},'arrival_time':{'text':'8:20'},'departure_time':{'text':'8:05'},"
						+ "'headsign':'Colegio','num_stops':6,'line':{'name':'Ruta Norte','short_name':'1','color':'#1565C0',"
						+ "'agencies':[{'name':'Bus Liceo'}],'vehicle':{'icon':'bus.png'}}}")
				+ "]}]}]}").replace('\'', '"'));
		// GoogleParser fetches the URL itself; the route name joins the leg's start and end
		// addresses with " a ".
		Route r = new GoogleParser(base + "/json").parse().getRoutes().get(0);
		assertEquals("Plaza Mayor a Colegio", r.getName());
		assertEquals(all.toString(), r.getPoints().toString());
		assertEquals("WALKING hacia Colegio", r.getSteps().get(0).getMarkerDesc());
		// A transit step's description adds one line with the line's short name and headsign, and
		// another with the departure time, arrival time, arrival stop and number of stops.
		assertEquals("TRANSIT hacia Colegio\nLínea 1 hacia Colegio\nSalida 8:05, llegada 8:20 a Colegio (6 paradas)", r.getSteps().get(1).getMarkerDesc());
		assertEquals("#1565C0", r.getSteps().get(1).getTransitDetails().getLineColor());
	}
}
