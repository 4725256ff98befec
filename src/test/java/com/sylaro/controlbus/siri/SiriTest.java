/*
 * Tests the SOAP path for a stop's arrivals. KSoapSiri sends the stop-monitoring request to the
 * SIRI server that Stand starts. SiriHandler turns the SOAP reply into a GetStopMonitoringResult
 * and picks doAction, onError or onNullReply. The second test needs no server: it feeds a SOAP
 * fault straight into handleMessage.
 */
package com.sylaro.controlbus.siri;

import static org.junit.Assert.*;

import com.sylaro.controlbus.Stand;
import com.sylaro.controlbus.salamanca.model.ConsultaLlegadasResponse;
import com.sylaro.controlbus.siri.server.KSoapSiri;
import com.sylaro.controlbus.siri.server.SiriHandler;
import com.sylaro.controlbus.siri.server.responses.GetStopMonitoringResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stop's arrivals over SOAP: KSoapSiri, SiriHandler and the SIRI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiriTest {
	/**
	 * Set from inside the anonymous handlers, so that the waitFor condition can see which callback
	 * ran.
	 */
	ConsultaLlegadasResponse llegadas;
	boolean nullReply;

	@Test
	public void stopMonitoringGivesTheStopsBuses() throws Exception {
		Stand stand = new Stand();
		try {
			new KSoapSiri().getStopMonitoring("100", new SiriHandler<GetStopMonitoringResult>(GetStopMonitoringResult.class, "GetStopMonitoringResult") {
				public void doAction(GetStopMonitoringResult r) { llegadas = new ConsultaLlegadasResponse(r, null); }
				public void onError(GetStopMonitoringResult r) { fail(); }
				public void onNullReply() { nullReply = true; }
			});
			// Either outcome ends the wait, so a null reply makes the next assert fail at once
			// instead of timing out.
			Stand.waitFor(() -> llegadas != null || nullReply);
			assertNotNull(llegadas);
			assertEquals(2, llegadas.infoBuses.length);
			assertEquals("3", llegadas.infoBuses[0].nombreLinea);
			assertEquals("12 min", llegadas.infoBuses[0].getTiempo());
			assertEquals("1", llegadas.infoBuses[1].nombreLinea);
			assertEquals("COLEGIO LICEO EUROPA", llegadas.infoBuses[1].destino);
			assertTrue(llegadas.infoBuses[1].X > 40);
		} finally {
			stand.stop();
		}
	}

	@Test
	public void faultWithoutTheResultIsANullReply() {
		new SiriHandler<GetStopMonitoringResult>(GetStopMonitoringResult.class, "GetStopMonitoringResult") {
			public void doAction(GetStopMonitoringResult r) { fail(); }
			public void onError(GetStopMonitoringResult r) { fail(); }
			public void onNullReply() { nullReply = true; }
		}.handleMessage("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Servicio no disponible</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		// handleMessage runs its callback on the test thread, so the flag is already set when the
		// call returns, with no waiting.
		assertTrue(nullReply);
	}
}
