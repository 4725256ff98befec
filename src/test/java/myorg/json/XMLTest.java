/*
 * Checks that XML.toJSONObject turns a document into nested JSONObjects: attributes and child
 * elements become keys, repeated elements become an array, empty elements become "", and text
 * beside attributes goes under "content". Text is typed where it reads as a number or boolean,
 * entities are decoded, and malformed input throws.
 */
package myorg.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

// org.json comes from android-all and runs on the plain test class path
public class XMLTest {

	@Test
	public void elementsAttributesAndArrays() throws Exception {
		// The declaration, the comment and the processing instruction are skipped without breaking
		// the parse: V still collects both of the elements around the instruction.
		JSONObject r = XML.toJSONObject("<?xml version=\"1.0\"?><!-- c --><R><D v=\"2.0\" s:k='x'>"
				+ "<V><Ref>1</Ref></V><?pi x?><V><Ref>2</Ref><E/><F></F></V>"
				+ "<T id=\"a\">texto</T><C><![CDATA[<b>&amp;</b>]]></C></D></R>").getJSONObject("R");
		JSONObject d = r.getJSONObject("D");
		assertEquals(2.0, d.get("v"));
		assertEquals("x", d.get("s:k"));
		JSONArray v = d.getJSONArray("V");
		assertEquals(2, v.length());
		assertEquals(1, v.getJSONObject(0).get("Ref"));
		assertEquals("", v.getJSONObject(1).get("E"));
		assertEquals("", v.getJSONObject(1).get("F"));
		assertEquals("{\"id\":\"a\",\"content\":\"texto\"}", d.getJSONObject("T").toString());
		assertEquals("<b>&amp;</b>", d.get("C"));
	}

	@Test
	public void typedValuesAndEntities() throws Exception {
		JSONObject r = XML.toJSONObject("<R><i> 42 </i><l>3000000000</l><n>-1.5</n><b>true</b><z>007</z>"
				+ "<t>2024-05-02T10:00:00</t><e>a&amp;b&lt;&gt;&quot;&apos;&#233;&#x41;</e></R>").getJSONObject("R");
		assertEquals(42, r.get("i"));
		assertEquals(3000000000L, r.get("l"));
		assertEquals(-1.5, r.get("n"));
		assertEquals(true, r.get("b"));
		// A leading zero keeps "007" a string rather than the number 7.
		assertEquals("007", r.get("z"));
		assertEquals("2024-05-02T10:00:00", r.get("t"));
		assertEquals("a&b<>\"'éA", r.get("e"));
	}

	@Test
	public void malformedThrows() {
		// The catch uses myorg.json's own JSONException, since only JSONArray and JSONObject are
		// imported from org.json.
		for (String bad : new String[] { "<a><b></a>", "<a><b>", "<a", "<a x=1/>", "texto<a/>" }) {
			try {
				XML.toJSONObject(bad);
				fail(bad);
			} catch (JSONException e) {
				// expected
			}
		}
	}
}
