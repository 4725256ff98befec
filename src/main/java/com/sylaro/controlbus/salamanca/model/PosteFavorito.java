package com.sylaro.controlbus.salamanca.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * A favourite stop number with a user alias, stored in the numero*descripcion;... text format.
 */
public class PosteFavorito implements Serializable {
	private static final long serialVersionUID = 2270047451736992916L;

	/** número identificador del poste */
	private String numero;
	/** Alias/Descripción del poste, para uso del usuario. */
	private String descripcion;

	/**
	 * 
	 * @param numero
	 * @param descripcion
	 */
	public PosteFavorito(String numero, String descripcion) {
		super();
		this.numero = numero;
		this.descripcion = descripcion;
	}

	/**
	 * @return the numero
	 */
	public String getNumero() {
		return numero;
	}

	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * Devuelve en un único string la lista de Postes favoritos en formato PosteFav-1*DES-1;PosteFav-2*DES-2;...
	 * 
	 * @param lista
	 * @return
	 */
	public static String parseListToString(List<PosteFavorito> lista) {
		// [("12","Casa"),("7","Plaza")] becomes "12*Casa;7*Plaza;", with a trailing ';'. A null
		// field is written as "null". A ';' inside descripcion splits that entry when it is parsed
		// back.
		String postesString = "";
		if (lista != null && lista.size() > 0) {
			ListIterator<PosteFavorito> li = lista.listIterator();
			PosteFavorito aux;
			while (li.hasNext()) {
				aux = li.next();
				postesString = postesString.concat(String.valueOf(aux.numero))
						.concat("*")
						.concat(String.valueOf(aux.descripcion))
						.concat(";");
			}
		} else {
			Log.w("BUSLICEO",
					"Lista vacía o nula. Se convierte a campo de texto vacío. "
							+ lista);
		}
		return postesString;
	}

	/**
	 * Crea una lista de postes favoritos a partir del string con el formato: PosteFav-1*DES-1;PosteFav-2*DES-2;...
	 * 
	 * @param postes
	 *            Formato: PosteFav-1*DES-1;PosteFav-2*DES-2;...
	 * @return
	 */
	public static List<PosteFavorito> parseStringToList(String postes) {
		// StringTokenizer skips empty tokens. Each entry is split at its first '*', so a
		// descripcion may itself contain '*'. Entries without '*' are dropped.
		if (postes != null && postes.length() > 0) {
			StringTokenizer st = new StringTokenizer(postes, ";");
			List<PosteFavorito> list = new ArrayList<PosteFavorito>(
					st.countTokens());
			String aux;
			while (st.hasMoreElements()) {
				aux = st.nextToken();
				if (aux.contains("*")) {
					PosteFavorito pf = new PosteFavorito(aux.substring(0,
							aux.indexOf("*")), aux.substring(aux.indexOf("*")
							+ 1));
					list.add(pf);
				}
			}
			return list;
		} else {
			Log.e("BUSLICEO", "No se pudo crear lista de " + postes
					+ " . Devolvemos vacía.");
			// Returns a new mutable list, so callers can add to it.
			return new ArrayList<PosteFavorito>(); // Lista vacía.
		}
	}

	/**
	 * Elimina un poste de una lista de postes favoritos en base a su número.
	 * 
	 * @param numero
	 *            Número del poste a eliminar
	 * @param lista
	 *            lista de postes
	 */
	public static void removePosteFromList(String numero,
			List<PosteFavorito> lista) {
		// Removes only the first matching poste.
		if (lista != null && lista.size() > 0 && numero != null
				&& numero.length() > 0) {
			ListIterator<PosteFavorito> li = lista.listIterator();
			PosteFavorito aux;
			while (li.hasNext()) {
				aux = li.next();
				if (aux.getNumero().equals(numero)) {
					lista.remove(aux);
					Log.i("BUSLICEO", "Eliminado poste " + aux);
					// The break is required: continuing the iterator after lista.remove would
					// throw ConcurrentModificationException.
					break;
				}
			}
		} else {
			Log.e("BUSLICEO", "No se pudo eliminar poste " + numero + " de lista: "
					+ lista);
		}
	}

	public static boolean existNumPosteInList(String numero,
			List<PosteFavorito> lista) {
		if (lista != null && lista.size() > 0 && numero != null
				&& numero.length() > 0) {
			ListIterator<PosteFavorito> li = lista.listIterator();
			while (li.hasNext()) {
				if (li.next().getNumero().equals(numero)) {
					return true;
				}
			}
			Log.i("BUSLICEO", "no se encontró el poste");
		}
		return false;
	}

	public String toString() {
		return "PosteFavorito " + this.numero + ": " + this.descripcion;
	}
}
