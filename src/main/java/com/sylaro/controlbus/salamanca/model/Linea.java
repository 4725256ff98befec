package com.sylaro.controlbus.salamanca.model;

import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylaro.controlbus.R;
import com.sylaro.controlbus.model.BusPosition;
import com.sylaro.controlbus.model.Coordinate;
import com.sylaro.controlbus.model.Direction;
import com.sylaro.controlbus.model.Line;
import com.sylaro.controlbus.model.StopPoint;
import com.sylaro.controlbus.siri.server.responses.BasicSiriResult;
import com.sylaro.controlbus.siri.server.responses.LinesDiscoveryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One direction of a bus line with its path and stops. The marker and LatLng caches are transient,
 * so after deserialization they are null and get rebuilt on first use.
 */
public class Linea implements Serializable {

	private static final long serialVersionUID = 7258332979360043791L;
	private static final transient boolean VERBOSE = false;

	/**
	 * Letrero propio de la línea.
	 */
	public String let;

	/**
	 * Letrero auxiliar que se muestra junto al letrero propio.
	 */
	public String letAux;

	/**
	 * Origen - Destino
	 */
	public String origen;

	/**
	 * Nombre descriptivo de la línea.
	 */
	public String nom;

	/**
	 * Sentido de la línea.
	 */
	public String destino;

	/**
	 * Identificador de la dirección de la línea.
	 */
	public String dRef;

	/**
	 * Listado de puntos de línea.
	 */
	public Coordinate[] puntos;

	/**
	 * HEXA-RGB, con o sin # delante. Para convertir a int: getcolor()
	 */
	public String color;

	/**
	 * Información específica de la línea.
	 */
	public String infoEsp;

	/**
	 * Lista de códigos de estaciones (paradas) de la línea.
	 */
	public String[] paradas;

	/**
	 * Lista de códigos de estaciones ESPECIALES (paradas) de la línea.
	 */
	public String[] paradasEsp;

	/**
	 * Info de cada estación (nombre más pos)
	 */
	public InfoEstacion[] estaciones;

	/** mapa de markers con la estación de cada uno */
	private transient Map<MarkerOptions, InfoEstacion> markersParadas;

	/** array de markers para cada estación */
	private transient MarkerOptions[] markers;

	/** lista de puntos LatLng de la línea */
	private transient ArrayList<LatLng> points;

	/** posiciones de los buses de la línea */
	public BusPosition[] bus;

	public Linea(String let) {
		super();
		this.let = let;
	}

	public Linea() {
	}

	public Linea(LinesDiscoveryResult.AnnotatedLineRef as) {
		this(String.valueOf(as.LineRef));
		this.nom = as.LineName;
		this.origen = as.getOrigenName() + " - " + as.getDestinoName();
		this.destino = as.getDestinoName();
		// The hex digits without '#', zero-padded to 6 (RGB) or, with alpha, 8 (ARGB), e.g.
		// 0xFF3366 becomes "ff3366" and 0x0000FF "0000ff"; getcolor() adds the '#'.
		this.color = String.format((as.Extensions.LineColor >>> 24) == 0 ? "%06x" : "%08x", as.Extensions.LineColor);
		Log.i("BUSLICEO", "Linea(AnnotatedLineRef) " + this);
		if (as.Directions != null && as.Directions.Direction != null
				&& as.Directions.Direction.length > 0) {
			Log.i("BUSLICEO", "Linea(AnnotatedLineRef) - Total Directions: "
					+ as.Directions.Direction.length);
			// paradas and puntos are filled only when both stop points and path are present;
			// otherwise they stay null.
			if (as.Directions.getStopPoints() != null
					&& as.Directions.getPathLine() != null) {
				paradas = new String[as.Directions.getStopPoints().length];
				Log.i("BUSLICEO", "Linea(AnnotatedLineRef) Total paradas: "
						+ paradas.length);
				loadPuntos(as.Directions.getPathLine());
				int index = 0;
				// paradas keeps the order of getStopPoints(); estaciones is not set by this
				// constructor.
				for (LinesDiscoveryResult.StopPointInPattern s : as.Directions.getStopPoints()) {
					paradas[index++] = String.valueOf(s.StopPointRef);
				}
			}
		} else {
			Log.w("BUSLICEO", "Linea(AnnotatedLineRef) directions nulo ?!?!");
		}
	}

	/**
	 * Builds the Linea for a single direction. A null direction leaves only let, nom and color
	 * set.
	 */
	public Linea(Line l, Direction d) {
		this(String.valueOf(l.lRef));
		this.nom = l.lName;
		this.color = l.color;
		Log.i("BUSLICEO", "Linea(ref) " + this);
		if (d != null) {
			this.origen = d.dName;
			this.destino = d.dHour;
			this.dRef = d.dRef;
			// Reads l.directions.length, so l.directions must be non-null whenever d is non-null.
			Log.i("BUSLICEO", "Linea(ref) - Total Directions: "
					+ l.directions.length);
			this.puntos = d.coordinatesPathLine;
			// cargar estaciones
			this.paradas = new String[d.stops.length];
			this.estaciones = new InfoEstacion[d.stops.length];
			this.markers = new MarkerOptions[d.stops.length];
			Log.i("BUSLICEO", "Linea(ref) Total paradas: " + paradas.length);
			int index = 0;
			for (StopPoint s : d.stops) {
				paradas[index] = String.valueOf(s.spRef);
				estaciones[index] = new InfoEstacion(s);
				// These markers have no icon. Because markers is now non-null, getParadasMarkers()
				// returns them rather than building the poste-icon ones.
				markers[index] = new MarkerOptions()
						.position(estaciones[index].getLatLong())
						.title(estaciones[index].getDescripcion())
						.snippet(estaciones[index].getMarkerDescription());
				index++;
			}
			this.bus = d.bus;
		} else {
			Log.w("BUSLICEO", "Linea(ref) directions nulo ?!?!");
		}
	}

	/**
	 * Leaves puntos untouched when the array is null or empty.
	 */
	private void loadPuntos(BasicSiriResult.Point[] points) {
		if (points != null && points.length > 0) {
			puntos = new Coordinate[points.length];
			Log.i("BUSLICEO", "Linea.loadPuntos()  puntos.length total: "
					+ puntos.length);
			int index = 0;
			for (BasicSiriResult.Point p : points) {
				puntos[index++] = new Coordinate(p.Latitude, p.Longitude);
			}
		}
	}

	/**
	 * Devuelve el color en formato entero a aplicar en el fondo del letrero de la línea. Se parsea internamente.
	 * 
	 * @return
	 */
	public int getcolor() {
		// Accepts "ff3366" or "#ff3366". Color.parseColor throws IllegalArgumentException on text
		// it cannot parse.
		return Color.parseColor(color.startsWith("#") ? color : "#" + color);
	}

	public String toString() {
		return let + " - Línea " + nom;
	}

	/**
	 * Builds the LatLng list once and caches it. Later changes to puntos are not reflected.
	 * Returns null while puntos is null or empty.
	 */
	public ArrayList<LatLng> getPuntos() {
		if (points == null) {
			if (puntos != null && puntos.length > 0) {
				Log.i("BUSLICEO", "Linea.getPuntos() Creando points puntos.length: "
						+ puntos.length);
				points = new ArrayList<LatLng>(puntos.length);
				for (Coordinate p : puntos) {
					points.add(p.getLatLong());
				}
			} else {
				return null;
			}
		} else {
			Log.i("BUSLICEO", "Linea.getPuntos() existia points: " + points.size());
		}
		return points;
	}

	/**
	 * en base a this.estaciones // InfoEstacion[] devuelve this.markers. Por defecto ninguno.
	 * 
	 */
	public MarkerOptions[] getParadasMarkers() {
		// Null entries in estaciones are skipped, leaving the unused slots null at the end. For
		// example, three stations with one null give [m, m, null].
		if (markers == null) {
			if (getParadasInfo() != null) {
				markers = new MarkerOptions[getParadasInfo().length];
				int index = 0;
				for (InfoEstacion ie : getParadasInfo()) {
					if (ie != null) {
						markers[index++] = new MarkerOptions()
								.position(ie.getLatLong())
								.title(ie.getDescripcion())
								.snippet(ie.getMarkerDescription())
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.poste));
					}
				}
			}
		}
		return markers;
	}

	public Map<MarkerOptions, InfoEstacion> getParadasMarkersMap(
			BitmapDescriptor bitmapDescriptor) {
		// The map is built on the first call only. bitmapDescriptor is applied then, and later
		// calls return the cached map whatever icon they pass.
		if (markersParadas == null) {
			if (getParadasInfo() != null) {
				markersParadas = new HashMap<MarkerOptions, InfoEstacion>();
				for (InfoEstacion ie : getParadasInfo()) {
					if (ie != null) {
						markersParadas.put(
								new MarkerOptions().position(ie.getLatLong())
										.title(ie.getDescripcion())
										.snippet(ie.getMarkerDescription())
										.icon(bitmapDescriptor), ie);
					}
				}
			}
		}
		return markersParadas;
	}

	/**
	 * Devuelve la información de las estaciones de la línea.
	 * 
	 * @return
	 */
	public InfoEstacion[] getParadasInfo() {
		return estaciones;
	}

	/**
	 * Devuelve si una estación es especial o no
	 * 
	 * @param codigoEstacion
	 * @return
	 */
	public boolean isParadaEsp(String codigoEstacion) {
		// Exact, case-sensitive match. A null or empty code, or no special stops, returns false.
		boolean existe = false;
		// paradasEsp
		if (paradasEsp != null && paradasEsp.length > 0
				&& codigoEstacion != null && codigoEstacion.length() > 0) {
			for (String p : paradasEsp) {
				if (codigoEstacion.equals(p)) {
					existe = true;
					break;
				}
			}
		}
		return existe;
	}

	/**
	 * Same matching rules as isParadaEsp, checked against paradas.
	 */
	public boolean containsEstacion(String codigo) {
		boolean existe = false;
		// paradas
		if (paradas != null && paradas.length > 0 && codigo != null
				&& codigo.length() > 0) {
			for (String p : paradas) {
				if (codigo.equals(p)) {
					existe = true;
					break;
				}
			}
		}
		return existe;
	}
}
