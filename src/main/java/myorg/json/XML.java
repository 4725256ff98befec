package myorg.json;

import org.json.JSONObject;

/**
 * Turns XML text into a JSONObject: each element is a key of its parent, repeated siblings become
 * a JSONArray, attributes are keys too. An element with only text takes that text as its value
 * (numbers and true/false typed), otherwise the text goes under "content"; an empty element is "".
 * Declaration, comments and processing instructions are skipped, CDATA is text.
 */
public class XML {

	private final String s;
	private int pos;

	private XML(String s) {
		this.s = s;
	}

	public static JSONObject toJSONObject(String string) throws JSONException {
		XML x = new XML(string);
		JSONObject jo = new JSONObject();
		try {
			x.skipMisc();
			while (x.pos < x.s.length()) {
				if (x.s.charAt(x.pos) != '<')
					throw x.error("Texto fuera de un elemento");
				x.element(jo);
				x.skipMisc();
			}
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage(), e);
		}
		return jo;
	}

	// reads the element at pos and puts its value into parent under its name
	private void element(JSONObject parent) throws org.json.JSONException {
		pos++;
		String name = name();
		JSONObject jo = new JSONObject();
		while (true) {
			skipSpace();
			if (pos >= s.length())
				throw error("Etiqueta sin cerrar <" + name + ">");
			char c = s.charAt(pos);
			if (c == '/') {
				expect("/>");
				parent.accumulate(name, jo.length() == 0 ? "" : jo);
				return;
			}
			if (c == '>') {
				pos++;
				break;
			}
			String attr = name();
			skipSpace();
			expect("=");
			skipSpace();
			char q = pos < s.length() ? s.charAt(pos) : 0;
			int end = q == '"' || q == '\'' ? s.indexOf(q, pos + 1) : -1;
			if (end < 0)
				throw error("Atributo sin valor en <" + name + ">");
			jo.accumulate(attr, typed(decode(s.substring(pos + 1, end))));
			pos = end + 1;
		}

		StringBuilder text = new StringBuilder();
		while (true) {
			if (pos >= s.length())
				throw error("Etiqueta sin cerrar <" + name + ">");
			if (s.startsWith("</", pos)) {
				pos += 2;
				String endName = name();
				skipSpace();
				expect(">");
				if (!endName.equals(name))
					throw error("</" + endName + "> no cierra <" + name + ">");
				break;
			} else if (s.startsWith("<![CDATA[", pos)) {
				int start = pos + 9;
				text.append(s, start, skipTo("]]>") - 3);
			} else if (s.startsWith("<!--", pos)) {
				skipTo("-->");
			} else if (s.startsWith("<?", pos)) {
				skipTo("?>");
			} else if (s.charAt(pos) == '<') {
				element(jo);
			} else {
				int end = s.indexOf('<', pos);
				if (end < 0)
					end = s.length();
				text.append(decode(s.substring(pos, end)));
				pos = end;
			}
		}

		String t = text.toString().trim();
		if (jo.length() == 0) {
			parent.accumulate(name, t.length() == 0 ? "" : typed(t));
		} else {
			if (t.length() > 0)
				jo.accumulate("content", typed(t));
			parent.accumulate(name, jo);
		}
	}

	// skips whitespace, the declaration, comments, processing instructions and <!DOCTYPE>
	private void skipMisc() {
		while (true) {
			skipSpace();
			if (s.startsWith("<!--", pos))
				skipTo("-->");
			else if (s.startsWith("<?", pos))
				skipTo("?>");
			else if (s.startsWith("<!", pos))
				skipTo(">");
			else
				return;
		}
	}

	// moves pos past the next end; returns the new pos
	private int skipTo(String end) {
		int i = s.indexOf(end, pos);
		if (i < 0)
			throw error("Falta " + end);
		return pos = i + end.length();
	}

	private void skipSpace() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private void expect(String t) {
		if (!s.startsWith(t, pos))
			throw error("Se esperaba " + t);
		pos += t.length();
	}

	private String name() {
		int start = pos;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (Character.isWhitespace(c) || c == '/' || c == '>' || c == '=' || c == '<')
				break;
			pos++;
		}
		if (pos == start)
			throw error("Falta un nombre");
		return s.substring(start, pos);
	}

	private JSONException error(String what) {
		return new JSONException(what + " en la posición " + pos);
	}

	private static Object typed(String t) {
		if (t.equals("true"))
			return Boolean.TRUE;
		if (t.equals("false"))
			return Boolean.FALSE;
		try {
			if (t.matches("-?(0|[1-9]\\d*)")) {
				long l = Long.parseLong(t);
				return l == (int) l ? (Object) (int) l : (Object) l;
			}
			if (t.matches("-?(0|[1-9]\\d*)\\.\\d+"))
				return Double.valueOf(t);
		} catch (NumberFormatException e) {
			// too long for a long: stays text
		}
		return t;
	}

	// the five standard entities and numeric character references
	private static String decode(String t) {
		if (t.indexOf('&') < 0)
			return t;
		StringBuilder sb = new StringBuilder(t.length());
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			int semi = c == '&' ? t.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				continue;
			}
			String e = t.substring(i + 1, semi);
			String r = null;
			if (e.equals("amp")) r = "&";
			else if (e.equals("lt")) r = "<";
			else if (e.equals("gt")) r = ">";
			else if (e.equals("quot")) r = "\"";
			else if (e.equals("apos")) r = "'";
			else if (e.matches("#[0-9]+|#[xX][0-9a-fA-F]+")) {
				try {
					int cp = e.charAt(1) == 'x' || e.charAt(1) == 'X' ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					r = new String(Character.toChars(cp));
				} catch (IllegalArgumentException ex) {
					// out of range: left as written
				}
			}
			if (r == null) {
				sb.append(c);
			} else {
				sb.append(r);
				i = semi;
			}
		}
		return sb.toString();
	}
}
