// A small stand-in for ksoap2-android's SoapSerializationEnvelope (not the real library): writes
// the SOAP 1.1 envelope around the output object and reads the reply's body into a SoapObject, with
// the method's result (the body element's first child) as the response.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;	// the stand-in always writes the .NET form (no xsi:type)
	public boolean avoidExceptionForUnknownProperty;	// the stand-in maps no classes, so never throws for them
	public boolean skipNullProperties;
	public Object bodyOut;
	public Object bodyIn;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The method's result, the first child of the reply's body element (<xResponse><xResult>): its
	 * text, or a SoapObject when it has elements; null when there is none.
	 */
	public Object getResponse() {
		return response;
	}

	/** The request text, with bodyOut inside soap:Body. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		((SoapObject) bodyOut).write(sb, "", skipNullProperties);
		return sb.append("</soap:Body></soap:Envelope>").toString();
	}

	/** Reads the reply text; bodyIn stays null when it has no body element. */
	public void parse(String xml) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && "Body".equals(n.getLocalName()))
					for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
						if (c instanceof Element) {
							bodyIn = read((Element) c);
							for (Node r = c.getFirstChild(); r != null; r = r.getNextSibling())
								if (r instanceof Element) {
									response = hasElements((Element) r) ? read((Element) r) : r.getTextContent();
									break;
								}
							return;
						}
		} catch (Exception e) {
			throw new IOException("Respuesta SOAP no valida: " + e.getMessage(), e);
		}
	}

	private static SoapObject read(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(), e.getLocalName());
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
				o.addAttribute(a.getNodeName(), a.getNodeValue());
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			if (hasElements(c)) {
				o.addSoapObject(read(c));
			} else {
				PropertyInfo p = new PropertyInfo();
				p.setName(c.getLocalName());
				p.setNamespace(c.getNamespaceURI() == null ? "" : c.getNamespaceURI());
				p.setValue(c.getTextContent());
				o.addProperty(p);
			}
		}
		return o;
	}

	private static boolean hasElements(Element e) {
		NodeList l = e.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
			if (l.item(i) instanceof Element)
				return true;
		return false;
	}
}
