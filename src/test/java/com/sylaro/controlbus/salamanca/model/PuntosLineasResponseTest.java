/*
 * Builds lines and arrival lists from parsed SIRI data. A discovery reply parsed by MyJSONParser
 * gives a line whose LineColor of 255 reads as Color.BLUE. PuntosLineasResponse keeps that colour
 * and the empty stop array, and it matches no line by direction reference. An arrival list built
 * from nulls still prints a zero total.
 */
package com.sylaro.controlbus.salamanca.model;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.sylaro.controlbus.siri.server.responses.LinesDiscoveryResult;
import com.sylaro.utils.MyJSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lines and arrivals built from SIRI replies. */
@RunWith(RobolectricTestRunner.class)
public class PuntosLineasResponseTest {

	@Test
	public void siriLineInBlueWithAnEmptyStopList() throws Exception {
		LinesDiscoveryResult r = MyJSONParser.populateObjectFromJSON(LinesDiscoveryResult.class, new JSONObject(
				"{\"Answer\":{\"AnnotatedLineRef\":[{\"LineRef\":5,\"LineName\":\"Villamayor - Colegio\",\"Extensions\":{\"LineColor\":255},"
				+ "\"Directions\":{\"Direction\":[{\"DirectionRef\":1,\"Stops\":{\"StopPointInPattern\":[]}}]}}]}}"));
		assertEquals(Color.BLUE, r.Answer.AnnotatedLineRef[0].getColor());
		PuntosLineasResponse lineas = new PuntosLineasResponse(r);
		assertEquals(Color.BLUE, lineas.puntosLineas[0].getcolor());
		assertEquals(0, lineas.puntosLineas[0].paradas.length);
		// SIRI lines carry no dRef: no match
		assertNull(lineas.getLineaByDRef("1"));
	}

	@Test
	public void arrivalsWithoutVisitsPrint() {
		// Both constructor arguments are null, so there is no visit to count, and the text must
		// still end with a bus total of 0.
		assertTrue(new ConsultaLlegadasResponse(null, null).toString().endsWith("Total infobuses: 0"));
	}
}
