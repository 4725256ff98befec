/*
 * Checks MyJSONParser in both directions: populateObjectFromJSON fills a class's public fields
 * from a JSONObject, converting between JSON types and field types, while parseObjectToJSONClass
 * and the requests' getJson write public fields back out. Holder adds a generic list, a long and a
 * static field to those cases.
 */
package com.sylaro.utils;

import static org.junit.Assert.*;

import com.sylaro.controlbus.model.CardInfo;
import com.sylaro.controlbus.model.Tuple;
import com.sylaro.controlbus.server.replies.GetConfigReply;
import com.sylaro.controlbus.server.replies.GetDataUserIDReply;
import com.sylaro.controlbus.server.requests.GetUserRoutes;
import com.sylaro.controlbus.server.requests.SetUserInfoCard;
import com.sylaro.controlbus.server.requests.UserAlert;
import com.sylaro.controlbus.siri.server.responses.GetStopMonitoringResult;
import com.sylaro.controlbus.siri.server.responses.LinesDiscoveryResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyJSONParserTest {

	public static class Holder {
		public List<Tuple> list;
		public long big;
		public static int ignored = 7;
	}

	@Test
	public void populatesInheritedNestedArraysAndCoerces() throws Exception {
		// Each value arrives as another type: the text "2" becomes the int 2, the number 15
		// becomes "15", and 101.0 becomes the int 101.
		GetDataUserIDReply user = MyJSONParser.populateObjectFromJSON(GetDataUserIDReply.class,
				new JSONObject("{\"error\":\"2\",\"errorDesc\":15,\"idusuario\":101.0,\"association\":null}"));
		assertEquals(2, user.error);
		assertEquals("15", user.errorDesc);
		assertEquals(101, user.idusuario);

		// one object where an array is expected, numbers from text, booleans from numbers
		GetStopMonitoringResult r = MyJSONParser.populateObjectFromJSON(GetStopMonitoringResult.class, new JSONObject(
				"{\"Answer\":{\"StopMonitoringDelivery\":{\"Status\":1,\"MonitoredStopVisit\":"
				+ "{\"MonitoredVehicleJourney\":{\"LineRef\":\"3\",\"VehicleLocation\":{\"Latitude\":40.5}}}}}}"));
		assertTrue(r.Answer.StopMonitoringDelivery.Status);
		// MonitoredStopVisit came as a single object, yet the getter gives an array of one.
		assertEquals(1, r.getMonitoredStopVisit().length);
		assertEquals(3, r.getMonitoredStopVisit()[0].MonitoredVehicleJourney.LineRef);
		assertEquals(40.5f, r.getMonitoredStopVisit()[0].MonitoredVehicleJourney.VehicleLocation.Latitude, 0);

		Holder h = MyJSONParser.populateObjectFromJSON(Holder.class,
				new JSONObject("{\"list\":[{\"code\":\"1\",\"name\":\"A\"},{\"code\":2}],\"big\":\"3000000000\",\"ignored\":1}"));
		assertEquals("2", h.list.get(1).code);
		// 3000000000 is beyond the int range, so the text has to be read as a long.
		assertEquals(3000000000L, h.big);
		// The static field keeps its initial 7 although the JSON had 1.
		assertEquals(7, Holder.ignored);
		// 4279592384 does not fit in an int, yet the field still ends up equal to the int
		// 0xFF1565C0: the same 32 bits read as a signed value.
		assertEquals(0xFF1565C0, MyJSONParser.populateObjectFromJSON(LinesDiscoveryResult.Extensions.class,
				new JSONObject("{\"LineColor\":4279592384}")).LineColor);

		GetConfigReply config = MyJSONParser.populateObjectFromJSON(GetConfigReply.class,
				new JSONObject("{\"configParams\":{\"allowEditStopPoint\":true,\"allowEditAuthPeople\":\"false\"}}"));
		// The map keeps each value's JSON type: the boolean stays Boolean, and the quoted "false"
		// stays a String.
		assertEquals(Boolean.TRUE, config.getConfigParams().get("allowEditStopPoint"));
		assertEquals("false", config.getConfigParams().get("allowEditAuthPeople"));
	}

	@Test
	public void badValuesThrow() throws Exception {
		// Neither non-numeric text nor an object can become the int idusuario.
		for (String bad : new String[] { "{\"idusuario\":\"abc\"}", "{\"idusuario\":{\"a\":1}}" }) {
			try {
				MyJSONParser.populateObjectFromJSON(GetDataUserIDReply.class, new JSONObject(bad));
				fail(bad);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void requestsWriteTheirPublicFields() throws Exception {
		GetUserRoutes servicio = new GetUserRoutes(101, 1).setServicio("11");
		JSONObject routes = new JSONObject(servicio.getJson());
		assertEquals(101, routes.getInt("idUser"));
		assertEquals(1, routes.getInt("current"));
		assertEquals("11", routes.getString("dRef"));
		// cardRef was never set, and a null field leaves no key in the JSON.
		assertFalse(routes.has("cardRef"));
		assertNull(servicio.getCardRef());
		assertNull(servicio.getBRef());
		assertEquals("getUserRoutes", new GetUserRoutes(1).getUrlMethod());
		assertEquals("setUserAlert", new UserAlert().getUrlMethod());

		CardInfo card = new CardInfo();
		card.cId = 1;
		card.name = "Lucía";
		card.authPeople = new String[] { "Abuela", null };
		JSONObject saved = new JSONObject(new SetUserInfoCard(new SetUserInfoCard(card)).getJson());
		assertEquals("Lucía", saved.getString("name"));
		assertEquals(2, saved.getJSONArray("authPeople").length());
		// A null inside an array is kept as JSON null, so the array still has two entries.
		assertTrue(saved.getJSONArray("authPeople").isNull(1));

		Holder h = new Holder();
		h.list = new ArrayList<Tuple>();
		h.list.add(new Tuple("1", "A"));
		JSONObject json = MyJSONParser.parseObjectToJSONClass(h);
		assertEquals("1", json.getJSONArray("list").getJSONObject(0).getString("code"));
		// An unset primitive is written with its default value, while static fields are left out.
		assertEquals(0, json.getLong("big"));
		assertFalse(json.has("ignored"));
	}
}
