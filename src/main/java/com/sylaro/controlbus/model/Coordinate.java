/*
 * Serializable latitude and longitude pair in doubles, with helpers that parse coordinate text,
 * truncate precision and build a map LatLng. generateWaypoints turns the inner points of a
 * ParadaLinea array into one pipe-separated string.
 */
package com.sylaro.controlbus.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Arrays;

public class Coordinate implements Serializable {
	private static final long serialVersionUID = 9055739954572527543L;

	public double lat;
	public double lon;
	
	public Coordinate() {
		super();
	}

	public Coordinate(String lat, String lon) {
		super();
		this.lat = getSafeFloat(lat);
		this.lon = getSafeFloat(lon);
	}

	/**
	 * Accepts comma decimals, so "40,96" parses as 40.96; null, empty or unparsable text returns 0
	 * instead of throwing. Parsing goes through float, so the double fields keep only float
	 * precision.
	 */
	public static float getSafeFloat(String str) {
		if (str == null || str.isEmpty()) return 0;
		try {
			return Float.parseFloat(str.replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	public Coordinate(double lat, double lon) {
		super();
		this.lat = lat;
		this.lon = lon;
	}
	
	/**
	 * Truncates to five decimals with floor: 1.234567 gives floor(123456.7) = 123456, then
	 * 1.23456. Negative values move down, so -1.234567 gives -1.23457.
	 */
	public static float trimFloat(float f) {
		try {
			int aux = (int) Math.floor(f*100000);
			f = aux/100000F;
		} catch (Exception e) {
			Log.e("BUSLICEO", "Coordinate.trimFloat() de"+f+" ERROR "+e+": "+e.getMessage());
		}
		return f;
	}
	
	public LatLng getLatLong() {
		return new LatLng(lat, lon);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String generateWaypoints(ParadaLinea[] puntos) {
		// Drops the first and last points and emits at most eight of the rest, each prefixed with
		// %7C (an encoded pipe); the leading separator is then cut off. Two or fewer points give
		// an empty string.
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
