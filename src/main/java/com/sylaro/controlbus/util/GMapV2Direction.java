package com.sylaro.controlbus.util;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cliente del API de direcciones en XML: pide la ruta entre dos puntos y devuelve sus puntos.
 */
public class GMapV2Direction {

	/**
	 * The system property "controlbus.directions.url" points it elsewhere (tests).
	 */
	static String baseUrl() {
		return System.getProperty("controlbus.directions.url", "http://maps.googleapis.com/maps/api/directions/xml");
	}

	/**
	 * Keys are GetDirectionsAsyncTask's: origin, destination and mode are required, waypoints
	 * (already escaped, "%7C" between points) optional. Returns null if the request or the XML
	 * fails.
	 */
	public Document getDocument(Map<String, String> params) {
		String url = baseUrl()
				+ "?origin=" + params.get(GetDirectionsAsyncTask.USER_CURRENT_LAT) + "," + params.get(GetDirectionsAsyncTask.USER_CURRENT_LONG)
				+ "&destination=" + params.get(GetDirectionsAsyncTask.DESTINATION_LAT) + "," + params.get(GetDirectionsAsyncTask.DESTINATION_LONG)
				+ "&sensor=false&units=metric&mode=" + params.get(GetDirectionsAsyncTask.DIRECTIONS_MODE);
		String waypoints = params.get(GetDirectionsAsyncTask.WAYPOINTS);
		if (waypoints != null && !waypoints.isEmpty())
			url += "&waypoints=" + waypoints;
		Log.i("BUSLICEO", "GMapV2Direction.getDocument() " + url);
		try {
			InputStream in = new URL(url).openStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("BUSLICEO", "GMapV2Direction.getDocument() error " + e + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The decoded polylines of the legs' steps, in order. Substeps (transit) are skipped, since
	 * their step already covers them. A null document throws.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList polylines = doc.getElementsByTagName("polyline");
		for (int i = 0; i < polylines.getLength(); i++) {
			Element polyline = (Element) polylines.item(i);
			Node step = polyline.getParentNode();
			if ("step".equals(step.getNodeName()) && "leg".equals(step.getParentNode().getNodeName()))
				points.addAll(PolyUtil.decode(polyline.getElementsByTagName("points").item(0).getTextContent()));
		}
		return points;
	}
}
