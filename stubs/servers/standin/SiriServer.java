// Stand-in for the SIRI SOAP server (SiriWS.asmx), not the real one: a small working replacement
// that answers GetStopMonitoring on any path for tests and the start command. Each visit is
// computed from the data file (buses still to reach the stop) and the clock.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiriServer {

	static final Pattern REF = Pattern.compile("<(?:[\\w.-]+:)?MonitoringRef\\b[^>]*>\\s*([^<]*?)\\s*<");
	static final String ENV = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";

	private final ApiServer model;
	private HttpServer http;

	public SiriServer(String dataPath) throws IOException, JSONException {
		model = new ApiServer(dataPath);
	}

	public SiriServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public int port() { return http.getAddress().getPort(); }

	/** URL del servicio, la que la app usa en lugar de SiriWebService.URL. */
	public String url() { return "http://127.0.0.1:" + port() + "/SIRI/SiriWS.asmx"; }

	public void stop() { http.stop(0); }

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = REF.matcher(body);
		String type = "text/xml; charset=utf-8";
		if (!body.contains("GetStopMonitoring") || !m.find()) {
			ApiServer.send(ex, 500, type, ENV + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Petición no soportada</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		try {
			ApiServer.send(ex, 200, type, ENV + "<GetStopMonitoringResponse xmlns=\"http://tempuri.org/\">" + result(m.group(1), new Date())
					+ "</GetStopMonitoringResponse></soap:Body></soap:Envelope>");
		} catch (JSONException e) {
			ApiServer.send(ex, 500, type, "");
		}
	}

	/** GetStopMonitoringResult: una visita por cada bus que aún no ha pasado por la parada; ninguna si no hay o no existe. */
	String result(String spRef, Date now) throws JSONException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		StringBuilder sb = new StringBuilder("<GetStopMonitoringResult><ServiceDeliveryInfo><ResponseTimestamp>").append(f.format(now))
				.append("</ResponseTimestamp></ServiceDeliveryInfo><Answer><StopMonitoringDelivery><Status>true</Status><MonitoringRef>")
				.append(esc(spRef)).append("</MonitoringRef>");
		for (JSONObject[] c : model.coming(spRef)) {
			JSONObject l = c[0], d = c[1], b = c[2];
			int n = d.getJSONArray("stops").length();
			JSONObject at = model.busCoord(d, b);
			// medio minuto de margen para que la app muestre los minutos enteros
			Date eta = new Date(now.getTime() + c[3].getInt("min") * 60000L + 30000L);
			sb.append("<MonitoredStopVisit><RecordedAtTime>").append(f.format(now)).append("</RecordedAtTime><MonitoringRef>").append(spRef)
					.append("</MonitoringRef><MonitoredVehicleJourney><LineRef>").append(l.getString("lRef"))
					.append("</LineRef><DirectionRef>").append(d.getString("dRef"))
					.append("</DirectionRef><PublishedLineName>").append(esc(l.getString("lName")))
					.append("</PublishedLineName><DestinationShortName>").append(esc(model.stop(ApiServer.code(d, n - 1)).getString(0)))
					.append("</DestinationShortName><VehicleLocation><Latitude>").append(at.getDouble("lat"))
					.append("</Latitude><Longitude>").append(at.getDouble("lon"))
					.append("</Longitude></VehicleLocation><Monitored>true</Monitored><MonitoredCall><ExpectedArrivalTime>").append(f.format(eta))
					.append("</ExpectedArrivalTime><StopPointRef>").append(spRef)
					.append("</StopPointRef><StopPointName>").append(esc(model.stop(spRef).getString(0)))
					.append("</StopPointName></MonitoredCall><VehicleRef>").append(b.getInt("bRef"))
					.append("</VehicleRef></MonitoredVehicleJourney></MonitoredStopVisit>");
		}
		return sb.append("</StopMonitoringDelivery></Answer></GetStopMonitoringResult>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Arranque suelto: SiriServer <data.json> <puerto> */
	public static void main(String[] args) throws Exception {
		System.out.println("SIRI: " + new SiriServer(args[0]).start(Integer.parseInt(args[1])).url());
	}
}
