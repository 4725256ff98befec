package com.sylaro.controlbus.salamanca.model;

import android.util.Log;

import com.sylaro.controlbus.model.Direction;
import com.sylaro.controlbus.model.Line;
import com.sylaro.controlbus.server.replies.LinesReply;
import com.sylaro.controlbus.siri.server.responses.LinesDiscoveryResult;
import com.sylaro.servercomm.serverobjects.BasicServerReply;

import java.util.ArrayList;

/**
 * Objeto que almacena todos los puntos de todas las líneas.
 * 
 * TAG para logs: BUSLICEO
 * 
 */
public class PuntosLineasResponse extends BasicServerReply {
	private static final long serialVersionUID = 6150186158546939732L;

	/**
	 * Listado de líneas
	 */
	public Linea[] puntosLineas;

	/** Indica si solo se han recibido los puntos de una tarea en curso */
	private boolean isTask;

	/** indica si son todos los puntos. */
	private boolean isTodos;

	/**
	 * Constructor por defecto.
	 */
	public PuntosLineasResponse() {
		super();
		this.isTask = false;
		this.isTodos = false;
	}

	/**
	 * Produces one Linea per direction, so the same letrero appears once per direction.
	 */
	public PuntosLineasResponse(LinesReply ini) {
		super();
		this.isTask = false;
		this.isTodos = false;
		Log.i("BUSLICEO", "PuntosLineasResponse(LinesReply) ");
		if (ini != null && ini.line != null) {
			// Initial capacity assumes about two directions per line.
			ArrayList<Linea> aux = new ArrayList<Linea>(ini.line.length * 2);
			Log.i("BUSLICEO", "PuntosLineasResponse(LinesDiscoveryResult) - Total líneas: " + ini.line.length);
			for (Line l : ini.line) {
				Log.i("BUSLICEO", "PuntosLineasResponse(LinesReply) for each Line " + l);
				// Lines with no directions are skipped. A null Direction still adds a Linea with
				// only let, nom and color set.
				if (l != null && l.directions != null) {
					for (Direction d : l.directions) {
						Log.i("BUSLICEO", "PuntosLineasResponse(LinesReply) for each Direction " + d);
						aux.add(new Linea(l, d));
					}
				}
			}
			puntosLineas = new Linea[aux.size()];
			puntosLineas = aux.toArray(puntosLineas);
			for (Linea l : puntosLineas) {
				Log.i("BUSLICEO", "PuntosLineasResponse(LinesReply) procesado: " + l);
			}
		}
	}

	public PuntosLineasResponse(LinesDiscoveryResult ini) {
		super();
		this.isTask = false;
		this.isTodos = false;
		if (ini != null && ini.Answer != null && ini.Answer.AnnotatedLineRef != null) {
			int index = 0;
			// Produces one Linea per AnnotatedLineRef. dRef stays null on these.
			this.puntosLineas = new Linea[ini.Answer.AnnotatedLineRef.length];
			Log.i("BUSLICEO", "PuntosLineasResponse(LinesDiscoveryResult) - Total líneas: " + puntosLineas.length);
			for (LinesDiscoveryResult.AnnotatedLineRef line : ini.Answer.AnnotatedLineRef) {
				puntosLineas[index++] = new Linea(line);
			}
		}
	}

	public void setIsTodos(boolean isTodos) {
		Log.i("BUSLICEO", "PuntosLineasResponse.setIsTodos " + isTodos);
		this.isTodos = isTodos;
	}

	public boolean isTodos() {
		Log.i("BUSLICEO", "PuntosLineasResponse.isTodos " + isTodos);
		return isTodos;
	}

	/**
	 * Devuelve una línea en base a su letrero. NULL si no encuentra la linea
	 * 
	 * @param lineaLet
	 * @return
	 */
	public Linea getLineaByLetrero(String lineaLet) {
		Log.i("BUSLICEO", "getlineabyname [" + lineaLet + "]");
		if (puntosLineas != null) {
			Log.i("BUSLICEO", "getLineaByLetrero lineas != null");
			for (Linea l : puntosLineas) {
				// lineaLet must not be null. Comparison trims and ignores case. The first match
				// wins, which is the first direction of that line.
				if (l != null && l.let.trim().equalsIgnoreCase(lineaLet.trim())) {
					return l;
				}
			}
		} else {
			Log.e("BUSLICEO", "getLineaByLetrero lineas NULL - No buscamos");
		}
		return null;
	}

	/**
	 * Devuelve una línea en base a su dRef. NULL si no encuentra la linea
	 * 
	 * @param dRef
	 * @return
	 */
	public Linea getLineaByDRef(String dRef) {
		Log.i("BUSLICEO", "getLineaByDRef [" + dRef + "]");
		if (puntosLineas != null) {
			Log.i("BUSLICEO", "getLineaByDRef lineas != null");
			for (Linea l : puntosLineas) {
				// dRef is set only by Linea(Line, Direction) when a direction is given; lines
				// without it never match.
				if (l != null && l.dRef != null && l.dRef.trim().equalsIgnoreCase(dRef.trim())) {
					return l;
				}
			}
		} else {
			Log.e("BUSLICEO", "getLineaByDRef lineas NULL - No buscamos");
		}
		return null;
	}

	public Linea getLineaByIndex(int index) {
		Linea linea = null;
		// Returns null for an index outside the array or when there are no lines.
		if (puntosLineas != null && index >= 0 && index < puntosLineas.length) {
			linea = puntosLineas[index];
		}
		return linea;
	}

	/**
	 * Devuelve las líneas que contienen la estación indicada.
	 * 
	 * @param ie
	 * @return
	 */
	public Linea[] getAllLineasForThisEstacion(InfoEstacion ie) {
		ArrayList<Linea> al = new ArrayList<Linea>();
		// Requires puntosLineas and ie to be non-null. Compares ie.nom with the stop codes in each
		// line's paradas.
		for (Linea l : puntosLineas) {
			if (l.containsEstacion(ie.nom)) {
				al.add(l);
			}
		}
		return (al.toArray(new Linea[0]));
	}

	public void setIsTask(boolean isTask) {
		this.isTask = isTask;
	}

	public boolean isTask() {
		return isTask;
	}
}
