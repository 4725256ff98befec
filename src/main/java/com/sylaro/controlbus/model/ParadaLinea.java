/*
 * Serializable point with capitalised Lat and Lon fields that can be turned into a map LatLng.
 */
package com.sylaro.controlbus.model;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Arrays;

public class ParadaLinea implements Serializable {
	private static final long serialVersionUID = 2869065133989636524L;
	
	public double Lat;
	public double Lon;
	
	public LatLng getLatLong() {
		return new LatLng(Lat, Lon);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String generateWaypoints(ParadaLinea[] puntos) {
		String out = "";
		if (puntos != null && puntos.length > 2) {
			ParadaLinea[] wp = Arrays.copyOfRange(puntos, 1, puntos.length-1);
			int times = 0;
			for (ParadaLinea w : wp) {
				out = out.concat("%7C"+w.Lat+","+w.Lon);
				if (++times > 7) break;
			}
			if (out.length()>3) out = out.substring(3);
			return out;
		} else {
			return out;
		}
	}
}
