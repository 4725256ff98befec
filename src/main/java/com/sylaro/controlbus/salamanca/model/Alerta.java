/*
 * Alert entries, each a numero and a descripcion, plus static helpers that store a list as one
 * text field and read it back. parseListToString writes each entry as numero*descripcion; and
 * parseStringToList splits on ; and then at the first *. A list round-trips only when no field
 * holds ; and no numero holds *.
 */
package com.sylaro.controlbus.salamanca.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class Alerta implements Serializable {
	private static final long serialVersionUID = 2270047451736992916L;

	private String numero;
	private String descripcion;
	private Date hora;
	
	public Alerta(String n, String d) {
		super();
		numero = n;
		descripcion = d;
	}

	public String getNumero(){
		return numero;
	}

	public String getDescripcion() {
		return descripcion;
	}
	

	/**
	 * Null or empty lists give an empty string; for example, entries (12, Plaza) and (7, Sur) give
	 * "12*Plaza;7*Sur;".
	 */
	public static String parseListToString(List<Alerta> lista){
		String parsed = "";
		if (lista != null && lista.size()>0) {
			ListIterator<Alerta> li = lista.listIterator();
			Alerta aux;
			while (li.hasNext()) {
				aux = li.next();
				parsed = parsed.concat(aux.numero + "*" + aux.descripcion + ";");
			}
		} else {
			Log.w("BUSLICEO", "Lista vacía o nula. Se convierte a campo de texto vacío. "+lista);
		}
		return parsed;
	}
	
	/**
	 * Tokens without * are skipped and StringTokenizer drops empty tokens, so "12*Plaza;;x" yields
	 * one entry. Null or empty input gives a new empty list, never null.
	 */
	public static List<Alerta> parseStringToList(String postes){
		List<Alerta> list;
		if (postes != null && postes.length()>0) {
			StringTokenizer st = new StringTokenizer(postes, ";");
			list = new ArrayList<Alerta>(st.countTokens());
			String aux;
			while (st.hasMoreElements()) {
				aux = st.nextToken();
				if (aux.contains("*")) list.add(new Alerta(aux.substring(0, aux.indexOf("*")), aux.substring(aux.indexOf("*")+1)));				
			}
		} else {
			Log.e("BUSLICEO", "No se pudo crear lista de "+postes+" . Devolvemos vacía.");
			list = new ArrayList<Alerta>();
		}
		return list;
	}
	
	/**
	 * Elimina poste de la lista dada.
	 */
	public static void removePosteFromList(String poste, List<Alerta> lista) {
		// Removes only the first entry whose numero matches. The loop breaks right after
		// lista.remove, so the iterator is not advanced once the list has changed.
		if (lista != null && lista.size()>0 && poste != null && poste.length()>0) {
			Alerta aux;
			ListIterator<Alerta> li = lista.listIterator();
			while (li.hasNext()) {
				aux = li.next();
				if (aux.getNumero().equals(poste)) {
					lista.remove(aux);
					Log.i("BUSLICEO", "Eliminado poste "+aux);
					break;
				}
			}
		} else {
			Log.e("BUSLICEO", "No se pudo eliminar poste "+poste+" de lista: "+lista);
		}
	}

	/**
	 * Returns true at the first entry whose numero equals poste; a null or empty list or poste
	 * returns false.
	 */
	public static boolean existNumPosteInList(String poste, List<Alerta> lista) {
		if (lista != null && lista.size()>0 && poste != null && poste.length()>0) {
			ListIterator<Alerta> li = lista.listIterator();
			while (li.hasNext()) {
				Alerta aux = li.next();
				if (aux.getNumero().equals(poste)) return true;
			}
			Log.i("BUSLICEO", "no se encontró el poste");
		}
		return false;
	}

	@Override
	public String toString() {
		return "Alerta "+numero+": "+descripcion;
	}
	
}
