// Stand-in for the ControlBus JSON API server, not the real one: a small working replacement that
// answers POST <base>controlViajerosPost/api/<method> for tests and the start command. Every reply
// is computed from the data file and the request; cards, alerts and tokens change in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {

	static final String[] CARD = {"cId", "cNumber", "name", "surname", "route", "authPeople"};
	static final String[] ALERT = {"idAlert", "name", "selectedRoute", "selectedStopPoint", "minutesToArrival", "notifyTime", "activated", "dayWeekMask"};

	final JSONObject data;
	private final Map<Integer, String> tokens = new HashMap<Integer, String>();
	private HttpServer http;
	private int lastAlert;

	/** Error de la API: código de ErrorCodes y el texto que ve el usuario. */
	static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		ApiError(int code, String desc) { super(desc); this.code = code; }
	}

	public ApiServer(String dataPath) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
		// rutas de tarjeta y alertas, de códigos a la forma que usa la app
		for (JSONObject c : list(data.getJSONArray("cards"))) {
			JSONArray rs = new JSONArray();
			for (JSONObject r : list(c.getJSONArray("route"))) {
				JSONObject l = line(r.getString("line"));
				rs.put(new JSONObject().put("name", r.getString("name")).put("line", tuple(l.getString("lRef"), l.getString("lName")))
						.put("stopUp", stopTuple(r.getString("up"))).put("stopDown", stopTuple(r.getString("down")))
						.put("colour", l.getString("color")).put("dayWeekMask", r.getInt("days")));
			}
			c.put("route", rs);
		}
		for (JSONObject a : list(data.getJSONArray("alerts"))) {
			lastAlert = Math.max(lastAlert, a.getInt("idAlert"));
			a.put("selectedRoute", routeTuple(direction((String) a.remove("route")))).put("selectedStopPoint", stopTuple((String) a.remove("stop")));
		}
	}

	public ApiServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public int port() { return http.getAddress().getPort(); }

	/** Base que la app concatena con "controlViajerosPost/api/<método>". */
	public String url() { return "http://127.0.0.1:" + port() + "/"; }

	public void stop() { http.stop(0); }

	/** Último token de dispositivo recibido para el usuario, o null. */
	public synchronized String token(int idUser) { return tokens.get(idUser); }

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int i = path.indexOf("/api/");
		if (i < 0 || !"POST".equals(ex.getRequestMethod())) {
			send(ex, 404, "text/plain", "");
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject out;
		try {
			synchronized (this) {
				out = answer(path.substring(i + 5), new JSONObject(body)).put("error", 0).put("errorDesc", "");
			}
		} catch (ApiError e) {
			out = error(e.code, e.getMessage());
		} catch (JSONException e) {
			out = error(1, "Petición no válida");
		}
		send(ex, 200, "application/json; charset=utf-8", out.toString());
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	static JSONObject error(int code, String desc) {
		try {
			return new JSONObject().put("error", code).put("errorDesc", desc);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	JSONObject answer(String method, JSONObject q) throws ApiError, JSONException {
		int idUser = q.optInt("idUser");
		switch (method) {
		case "getUser":
			for (JSONObject u : list(data.getJSONArray("users")))
				if (u.getString("user").equalsIgnoreCase(q.optString("user").trim()) && u.getString("pwd").equals(q.optString("pwd")))
					return new JSONObject().put("idusuario", u.getInt("id")).put("association", u.getInt("association"));
			throw new ApiError(2, "Usuario o contraseña incorrectos");
		case "getConfig":
			JSONObject as = association(q.optInt("association"));
			if (as == null) throw new ApiError(1, "Agrupación desconocida");
			return new JSONObject().put("configParams", new JSONObject().put("allowEditStopPoint", as.getBoolean("allowEditStopPoint"))
					.put("allowEditAuthPeople", as.getBoolean("allowEditAuthPeople")));
		case "getUserRoutes":
			return userRoutes(q);
		case "getUserBasicRoutes": {
			JSONArray rs = new JSONArray();
			if (user(idUser) != null)
				for (JSONObject[] ld : userDirections(idUser)) rs.put(routeTuple(ld));
			if (rs.length() == 0) throw new ApiError(6, "El usuario no tiene rutas");
			return new JSONObject().put("routes", rs);
		}
		case "getBasicStopPoints": {
			JSONObject[] ld = direction(q.optString("dRef"));
			if (ld == null) throw new ApiError(7, "Ruta desconocida");
			JSONArray ss = new JSONArray();
			for (int i = 0; i < ld[1].getJSONArray("stops").length(); i++) ss.put(stopTuple(code(ld[1], i)));
			return new JSONObject().put("stops", ss);
		}
		case "getUserInfo": {
			JSONArray cs = new JSONArray();
			for (JSONObject c : list(data.getJSONArray("cards")))
				if (c.getInt("owner") == idUser) cs.put(new JSONObject(c, CARD));
			if (cs.length() == 0) throw new ApiError(5, "El usuario no tiene tarjetas asociadas");
			return new JSONObject().put("card", cs);
		}
		case "setUserInfoCard":
			return setCard(q);
		case "getArrivalTime":
			return new JSONObject().put("info", arrivals(q.optString("spRef")));
		case "getWarnings": {
			JSONObject u = user(idUser);
			if (u == null) throw new ApiError(3, "Usuario desconocido");
			return new JSONObject().put("info", join(association(u.getInt("association")).getJSONArray("notices"), "\n"));
		}
		case "sendTokenDevice":
			if (user(idUser) == null) throw new ApiError(1, "Usuario desconocido");
			tokens.put(idUser, q.optString("tokenDevice"));
			return new JSONObject().put("idUser", idUser);
		case "setUserAlert":
			userAlerts(idUser);
			setAlert(idUser, q.optJSONObject("alert"));
			return new JSONObject().put("alerts", userAlerts(idUser));
		case "deleteUserAlert": {
			userAlerts(idUser);
			JSONArray all = data.getJSONArray("alerts");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getInt("idUser") == idUser && all.getJSONObject(i).getInt("idAlert") == q.optInt("idAlert")) {
					all.remove(i);
					return new JSONObject().put("alerts", userAlerts(idUser));
				}
			throw new ApiError(10, "La alerta no existe");
		}
		case "getUserAlerts":
			return new JSONObject().put("alerts", userAlerts(idUser));
		default:
			throw new ApiError(1, "Método desconocido: " + method);
		}
	}

	/** Líneas del usuario, filtradas por tarjeta, línea, dirección, bus y buses en curso. */
	JSONObject userRoutes(JSONObject q) throws ApiError, JSONException {
		int idUser = q.optInt("idUser");
		JSONObject u = user(idUser);
		if (u == null) throw new ApiError(11, "Usuario desconocido");
		Set<String> lines = new HashSet<String>(), ups = new HashSet<String>();
		for (int i = 0; i < u.getJSONArray("lines").length(); i++) lines.add(u.getJSONArray("lines").getString(i));
		boolean byCard = !q.isNull("cardRef");
		for (JSONObject c : list(data.getJSONArray("cards")))
			if (c.getInt("owner") == idUser) for (JSONObject r : list(c.getJSONArray("route"))) ups.add(r.getJSONObject("stopUp").getString("code"));
		if (byCard) {
			JSONObject c = card(q.getInt("cardRef"));
			lines.clear();
			if (c != null && c.getInt("owner") == idUser)
				for (JSONObject r : list(c.getJSONArray("route"))) lines.add(r.getJSONObject("line").getString("code"));
			if (lines.isEmpty()) throw new ApiError(13, "La tarjeta no tiene rutas asociadas");
		}
		JSONArray out = new JSONArray();
		for (JSONObject l : list(data.getJSONArray("lines"))) {
			if (!lines.contains(l.getString("lRef")) || !q.isNull("lRef") && !q.getString("lRef").equals(l.getString("lRef"))) continue;
			JSONArray ds = new JSONArray();
			for (JSONObject d : list(l.getJSONArray("directions"))) {
				List<JSONObject> bs = buses(d);
				if (!q.isNull("dRef") && !q.getString("dRef").equals(d.getString("dRef")) || q.optInt("current") == 1 && bs.isEmpty()) continue;
				boolean bus = q.isNull("bRef");
				for (JSONObject b : bs) bus |= b.getInt("bRef") == q.optInt("bRef");
				if (bus) ds.put(direction(l, d, ups));
			}
			if (ds.length() > 0) out.put(new JSONObject(l, new String[] {"lRef", "lName", "color"}).put("directions", ds));
		}
		// sin buses en las líneas de la tarjeta: respuesta vacía, la app avisa "No hay buses activos para esa ruta"
		if (out.length() == 0 && !byCard)
			throw new ApiError(12, q.optInt("current") == 1 ? "No hay rutas activas en este momento" : "No hay rutas disponibles");
		return new JSONObject().put("line", out);
	}

	/** Direction con paradas, buses y trazado; horas estimadas = teórica + retraso del bus. */
	JSONObject direction(JSONObject l, JSONObject d, Set<String> ups) throws JSONException {
		JSONArray st = d.getJSONArray("stops"), stops = new JSONArray(), path = new JSONArray(), buses = new JSONArray();
		for (int i = 0; i < st.length(); i++) {
			JSONArray s = stop(code(d, i));
			JSONObject b = busFor(d, i), loc = coord(s.getDouble(1), s.getDouble(2));
			boolean arrived = b != null && b.getInt("at") >= i;
			int delay = b == null ? 0 : b.getInt("delay");
			path.put(loc);
			stops.put(new JSONObject().put("spRef", code(d, i)).put("spName", s.getString(0))
					.put("lat", String.valueOf(s.getDouble(1))).put("lon", String.valueOf(s.getDouble(2))).put("location", loc)
					.put("expectedArrivalTime", hhmm(time(d, i))).put("estimatedArrivalTime", b == null ? "" : hhmm(time(d, i) + delay))
					.put("delay", delay).put("busArrived", arrived).put("personArrived", arrived && ups.contains(code(d, i))));
		}
		for (JSONObject b : buses(d)) {
			int at = b.getInt("at"), next = Math.min(at + 1, st.length() - 1);
			buses.put(new JSONObject().put("bRef", b.getInt("bRef")).put("infoTitle", "Bus " + b.getInt("bRef") + " - " + l.getString("lName"))
					.put("infoSubtitle", next == at ? "Fin del recorrido" : "Próxima parada: " + stop(code(d, next)).getString(0) + " (" + minutes(d, b, next) + " min)")
					.put("coordinate", busCoord(d, b)));
		}
		return new JSONObject().put("dRef", d.getString("dRef")).put("dName", d.getString("dName")).put("dHour", hhmm(time(d, 0)))
				.put("color", l.getString("color")).put("bus", buses).put("stops", stops).put("coordinatesPathLine", path);
	}

	/** Una línea de texto por bus que viene hacia la parada. */
	String arrivals(String spRef) throws ApiError, JSONException {
		if (stop(spRef) == null) throw new ApiError(4, "Parada desconocida");
		List<String> out = new ArrayList<String>();
		for (JSONObject[] c : coming(spRef))
			out.add("Línea " + c[0].getString("lName") + ": " + hhmm(time(c[1], c[3].getInt("i")) + c[2].getInt("delay")) + " (" + c[3].getInt("min") + " min)");
		return join(new JSONArray(out), "\n");
	}

	/** {línea, dirección, bus, {"i": índice de la parada, "min": minutos}} por cada bus que aún no ha pasado por la parada, el más próximo primero. */
	List<JSONObject[]> coming(String spRef) throws JSONException {
		List<JSONObject[]> out = new ArrayList<JSONObject[]>();
		for (JSONObject l : list(data.getJSONArray("lines")))
			for (JSONObject d : list(l.getJSONArray("directions")))
				for (int i = 0; i < d.getJSONArray("stops").length(); i++)
					if (code(d, i).equals(spRef))
						for (JSONObject b : buses(d))
							if (b.getInt("at") < i) out.add(new JSONObject[] {l, d, b, new JSONObject().put("i", i).put("min", minutes(d, b, i))});
		out.sort((x, y) -> x[3].optInt("min") - y[3].optInt("min"));
		return out;
	}

	/** Minutos de horario entre la última parada del bus y la parada i; al menos 1. */
	static int minutes(JSONObject d, JSONObject b, int i) throws JSONException {
		return Math.max(1, time(d, i) - time(d, b.getInt("at")));
	}

	JSONObject setCard(JSONObject q) throws ApiError, JSONException {
		JSONObject c = card(q.optInt("cId"));
		if (c == null) throw new ApiError(1, "Tarjeta desconocida");
		JSONArray ap = q.optJSONArray("authPeople");
		for (int i = 0; ap != null && i < ap.length(); i++)
			if (ap.isNull(i) || ap.getString(i).trim().isEmpty()) throw new ApiError(1, "Nombre de autorizado vacío");
		// los campos que no llegan (null en la app) no cambian
		for (String k : new String[] {"name", "surname", "route", "authPeople"})
			if (!q.isNull(k)) c.put(k, q.get(k));
		return new JSONObject().put("card", new JSONArray().put(new JSONObject(c, CARD)));
	}

	void setAlert(int idUser, JSONObject a) throws ApiError, JSONException {
		JSONObject r = a == null ? null : a.optJSONObject("selectedRoute"), s = a == null ? null : a.optJSONObject("selectedStopPoint");
		if (r == null || s == null || a.optString("name").trim().isEmpty()) throw new ApiError(9, "Faltan el nombre, la ruta o la parada de la alerta");
		JSONObject[] ld = direction(r.optString("code"));
		boolean onRoute = false;
		for (int i = 0; ld != null && i < ld[1].getJSONArray("stops").length(); i++) onRoute |= code(ld[1], i).equals(s.optString("code"));
		if (!onRoute) throw new ApiError(9, "La parada no pertenece a la ruta");
		JSONObject n = new JSONObject(a, ALERT).put("idUser", idUser).put("selectedRoute", routeTuple(ld)).put("selectedStopPoint", stopTuple(s.getString("code")));
		JSONArray all = data.getJSONArray("alerts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (a.optInt("idAlert") != 0 && o.getInt("idAlert") == a.optInt("idAlert") && o.getInt("idUser") == idUser) {
				all.put(i, n);
				return;
			}
		}
		if (a.optInt("idAlert") != 0) throw new ApiError(9, "La alerta no existe");
		all.put(n.put("idAlert", ++lastAlert));
	}

	JSONArray userAlerts(int idUser) throws ApiError, JSONException {
		if (user(idUser) == null) throw new ApiError(8, "Usuario desconocido");
		JSONArray out = new JSONArray();
		for (JSONObject a : list(data.getJSONArray("alerts")))
			if (a.getInt("idUser") == idUser) out.put(new JSONObject(a, ALERT));
		return out;
	}

	// Búsquedas en los datos

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	JSONObject find(String array, String key, Object value) throws JSONException {
		for (JSONObject o : list(data.getJSONArray(array)))
			if (String.valueOf(o.get(key)).equals(String.valueOf(value))) return o;
		return null;
	}

	JSONObject user(int id) throws JSONException { return find("users", "id", id); }

	JSONObject association(int id) throws JSONException { return find("associations", "id", id); }

	JSONObject card(int cId) throws JSONException { return find("cards", "cId", cId); }

	JSONObject line(String lRef) throws JSONException { return find("lines", "lRef", lRef); }

	/** {línea, dirección} del dRef, o null. */
	JSONObject[] direction(String dRef) throws JSONException {
		for (JSONObject l : list(data.getJSONArray("lines")))
			for (JSONObject d : list(l.getJSONArray("directions")))
				if (d.getString("dRef").equals(dRef)) return new JSONObject[] {l, d};
		return null;
	}

	List<JSONObject[]> userDirections(int idUser) throws JSONException {
		List<JSONObject[]> out = new ArrayList<JSONObject[]>();
		JSONArray ls = user(idUser).getJSONArray("lines");
		for (int i = 0; i < ls.length(); i++)
			for (JSONObject d : list(line(ls.getString(i)).getJSONArray("directions"))) out.add(new JSONObject[] {line(ls.getString(i)), d});
		return out;
	}

	/** [nombre, lat, lon] de la parada, o null. */
	JSONArray stop(String spRef) { return data.optJSONObject("stops").optJSONArray(spRef); }

	static String code(JSONObject d, int i) throws JSONException { return d.getJSONArray("stops").getJSONArray(i).getString(0); }

	/** Hora teórica de la parada i en minutos desde las 00:00. */
	static int time(JSONObject d, int i) throws JSONException {
		String[] t = d.getJSONArray("stops").getJSONArray(i).getString(1).split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	static String hhmm(int m) { return String.format("%02d:%02d", m / 60 % 24, m % 60); }

	static List<JSONObject> buses(JSONObject d) throws JSONException { return list(d.optJSONArray("bus")); }

	/** El bus que viene a la parada i (el más cercano por detrás) o, si no viene ninguno, el último que pasó. */
	static JSONObject busFor(JSONObject d, int i) throws JSONException {
		JSONObject coming = null, passed = null;
		for (JSONObject b : buses(d)) {
			int at = b.getInt("at");
			if (at < i && (coming == null || at > coming.getInt("at"))) coming = b;
			if (at >= i && (passed == null || at < passed.getInt("at"))) passed = b;
		}
		return coming != null ? coming : passed;
	}

	static JSONObject tuple(String code, String name) throws JSONException { return new JSONObject().put("code", code).put("name", name); }

	JSONObject stopTuple(String spRef) throws JSONException { return tuple(spRef, stop(spRef).getString(0)); }

	/** Ruta de alerta: código = dRef, nombre = "línea: dirección". */
	static JSONObject routeTuple(JSONObject[] ld) throws JSONException {
		return tuple(ld[1].getString("dRef"), ld[0].getString("lName") + ": " + ld[1].getString("dName"));
	}

	/** El bus va entre su última parada y la siguiente. */
	JSONObject busCoord(JSONObject d, JSONObject b) throws JSONException {
		int at = b.getInt("at");
		JSONArray a = stop(code(d, at)), n = stop(code(d, Math.min(at + 1, d.getJSONArray("stops").length() - 1)));
		return coord((a.getDouble(1) + n.getDouble(1)) / 2, (a.getDouble(2) + n.getDouble(2)) / 2);
	}

	static JSONObject coord(double lat, double lon) throws JSONException {
		return new JSONObject().put("lat", Math.round(lat * 1e6) / 1e6).put("lon", Math.round(lon * 1e6) / 1e6);
	}

	static String join(JSONArray a, String sep) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) sb.append(i > 0 ? sep : "").append(a.getString(i));
		return sb.toString();
	}

	/** Arranque suelto: ApiServer <data.json> <puerto API> [<puerto SIRI>] */
	public static void main(String[] args) throws Exception {
		ApiServer api = new ApiServer(args[0]).start(Integer.parseInt(args[1]));
		System.out.println("API: " + api.url());
		if (args.length > 2) System.out.println("SIRI: " + new SiriServer(args[0]).start(Integer.parseInt(args[2])).url());
	}
}
