// A small stand-in for ksoap2-android's SoapObject (not the real library): an element with
// attributes, and properties or nested SoapObjects as child elements; toString gives its XML.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {

	protected String namespace;	// null: the namespace of the parent element, "" none
	protected String name;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() { return name; }

	public String getNamespace() { return namespace; }

	public SoapObject addProperty(PropertyInfo p) {
		properties.add(p);
		return this;
	}

	public SoapObject addAttribute(String name, Object value) {
		attributes.put(name, value);
		return this;
	}

	public SoapObject addSoapObject(SoapObject o) {
		PropertyInfo p = new PropertyInfo();
		p.setName(o.name);
		p.setNamespace(o.namespace);
		p.setValue(o);
		return addProperty(p);
	}

	/** Writes this object as an element; parentNs is the default namespace in force around it. */
	void write(StringBuilder sb, String parentNs, boolean skipNullProperties) {
		String ns = namespace == null ? parentNs : namespace;
		sb.append('<').append(name);
		if (attributes.containsKey("xmlns"))
			ns = String.valueOf(attributes.get("xmlns"));	// written below with the attributes
		else if (!ns.equals(parentNs))
			sb.append(" xmlns=\"").append(escape(ns)).append('"');
		for (Map.Entry<String, Object> a : attributes.entrySet())
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(String.valueOf(a.getValue()))).append('"');
		sb.append('>');
		for (PropertyInfo p : properties) {
			if (p.value instanceof SoapObject) {
				((SoapObject) p.value).write(sb, ns, skipNullProperties);
				continue;
			}
			if (p.value == null && skipNullProperties)
				continue;
			sb.append('<').append(p.name);
			if (p.namespace != null && !p.namespace.equals(ns))
				sb.append(" xmlns=\"").append(escape(p.namespace)).append('"');
			if (p.value == null)
				sb.append(" />");
			else
				sb.append('>').append(escape(String.valueOf(p.value))).append("</").append(p.name).append('>');
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb, "", false);
		return sb.toString();
	}
}
