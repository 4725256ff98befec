package com.sylaro.controlbus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.Spinner;

import com.sylaro.viewElements.MultiSelectionSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * Day bits as sent by the server: D=1, L=2, M=4, X=8, J=16, V=32, S=64. Renumbering any of them
 * changes how every stored mask is read.
 */
public class UsefulFunctions {

	//OJO a esto si se cambia en el servidor alguna fecha por la mitad...
	final static int D = 1, J = 1 << 4,
			L = 1 << 1, M = 1 << 2,
			S = 1 << 6, V = 1 << 5,
			X = 1 << 3;

	/**
	 * Holds the same order as sName, Monday first, and the index is shared. For example, mask 3
	 * (L|D) becomes "L, D".
	 */
	static final int[] maskDef = { L, M, X,
		J, V, S, D };

	static final String[] sName = { "L", "M", "X", "J", "V", "S", "D" };

	public static final int posteColor = Color.argb(255, 255, 130, 6);

	/**
	 * Keys are exact ARGB values. A pixel takes the listed alpha only on an exact match; every
	 * other pixel falls back to getApproximatedAlphaFromRGB.
	 */
	private static final Hashtable<Integer, Integer> colorsToAlphaEquiv = new Hashtable<Integer, Integer>() {{
		put(Color.argb(255, 255, 130, 6), 255); //NARANJA
		put(Color.argb(255, 255, 147, 40), 222);
		put(Color.argb(255, 255, 167, 79), 181);
		put(Color.argb(255, 255, 194, 134), 122);
		put(Color.argb(255, 255, 210, 166), 92);
		put(Color.argb(255, 255, 229, 203), 56);
	}};

	private static final SimpleDateFormat sdServer = new SimpleDateFormat("yyyyMMdd HH:mm");
	private static final SimpleDateFormat sdHuman = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	/**
	 * Transforma la primera letra de una palabra a mayúscula y el resto a minúsculas
	 */
	public static String capitalizeFirst(String s) {
		// An empty string is returned unchanged. A null string throws. "hELLO" becomes "Hello".
		if (s.length() != 0) {
			if (s.length() == 1){
				s = s.toUpperCase();
			} else {
				s = s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
			}
		}
		return s;
	}

	/**
	 * Transforma la primera letra de todas las palabras en mayúsculas
	 */
	public static String capitalizeWords(String text) {
		StringBuilder sb = new StringBuilder("");

		if (text != null && text.length() > 0) {
			// Splits on single whitespace characters, so runs of spaces give empty words and those
			// spaces are kept. Every word gets a trailing space, a dotted one after its last dot,
			// so the result ends with one.
			String[] words = text.split("\\s");
			for (String word : words) {
				if (word.equalsIgnoreCase("xxi")){
					sb.append(word.toUpperCase() + " ");
				} else if (word.contains(".")){
					String[] dotted = word.split("\\.");
					for (String w : dotted) {
						sb.append(capitalizeFirst(w) + ".");
					}
					sb.append(" ");
				} else {
					sb.append(capitalizeFirst(word) + " ");
				}
			}
		}

		return sb.toString();
	}


	/**
	 * Implementation for Integer.parseInt(String) method named
	 * safeParseInt. If String passed cannot be parsed to Integer, 0 will be
	 * returned, no error.
	 * 
	 * @return Integer
	 */
	public static Integer safeParseInt(final String value) {
		try {
			// Null input, non-digits and values outside int range all give 0, so 0 can't be told
			// apart from a failure.
			return Integer.parseInt(value);
		} catch (final NumberFormatException ex) {
			return 0;
		}
	}

	/** Devuelve la cadena de días asociada a la máscara recibida del servidor. **/
	public static String getDaysStringFromServer(final int daysMask) {
		// Zero or negative masks give "Ninguno". Bits above 64 are ignored.
		if (daysMask > 0) {
			final StringBuilder ret = new StringBuilder();

			for (int i = 0; i < maskDef.length; i++) {
				if ( (maskDef[i] & daysMask) != 0) {
					ret.append(sName[i].concat(", "));
				}
			}

			final String aux = ret.toString();
			// Strips the last ", ". If only unknown bits were set, nothing was appended and
			// "Ninguno" is returned.
			return aux.isEmpty() ? "Ninguno" : aux.substring(0, aux.length() - 2);
		} else {
			return "Ninguno";
		}
	}

	public static int getDaysMaskFromString(final String days) {
		int daysMask = 0;

		// Si no es "Nunca" descomponemos la cadena, si no devolvemos 0.
		if (!days.equalsIgnoreCase("Nunca")) {
			// Spaces are removed before splitting, so "L, M" and "L,M" both give 6. Letters must
			// match sName in case, and unknown ones are skipped.
			final String[] daysSplitted = days.replace(" ", "").split(",");

			for (int i = 0; i < daysSplitted.length; i++) {
				final int index =  Arrays.asList(sName).indexOf(daysSplitted[i]);
				if ( (index >= 0) && (index < maskDef.length) ) {
					// Adds rather than ORs, so a repeated letter counts twice: "L,L" gives 4, the
					// same as "M".
					daysMask += maskDef[index];
				}
			}
		}
		return daysMask;
	}

	public static void populateDaysFromServer(final int daysMask, final Spinner spinner) {
		if (spinner != null) {
			final ArrayList<Integer> selected = new ArrayList<Integer>();

			int i;
			// Selection indices are positions in maskDef, so the spinner items must follow the L…D
			// order.
			for (i = 0; i < maskDef.length; i++) {
				if ( (maskDef[i] & daysMask) != 0) {
					selected.add(Integer.valueOf(i));
				}
			}

			final int[] selectedIndicies = new int[selected.size()];
			for (i = 0; i < selectedIndicies.length; i++) {
				selectedIndicies[i] = selected.get(i).intValue();
			}
			// Throws ClassCastException unless the spinner is a MultiSelectionSpinner.
			final MultiSelectionSpinner multiSpinner = (MultiSelectionSpinner) spinner;
			multiSpinner.setSelection(selectedIndicies);
		}
	}

	public static Bitmap replaceBitmapColor(final Bitmap oldBitmap, final int oldColor, final int newColor) {
		// Works on a mutable ARGB_8888 copy so setPixels is allowed and the caller's bitmap stays
		// unchanged.
		final Bitmap myBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);

		final int [] allpixels = new int [ myBitmap.getHeight()*myBitmap.getWidth() ];

		myBitmap.getPixels(allpixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

		for(int i = 0; i < allpixels.length; i ++)
		{
			if (colorsToAlphaEquiv.containsKey(allpixels[i])){ //Me vale de imagenes que ya tienen el naranja
				// Only newColor's RGB is used. Its alpha is replaced, and the masked RGB sits
				// below bit 24, so adding cannot carry into the alpha.
				allpixels[i] = (colorsToAlphaEquiv.get(allpixels[i]) << 24) + (newColor & 0x00FFFFFF);

			} else { //Si es diferente al blanco o transparente...
				// Pixels equal to 0 (fully transparent) or -1 (opaque white, 0xFFFFFFFF) stay as
				// they are.
				if ((allpixels[i] != 0) && (allpixels[i] != -1)) {
					allpixels[i] = (getApproximatedAlphaFromRGB(allpixels[i]) << 24) + (newColor & 0x00FFFFFF);
				}
			}
		}

		myBitmap.setPixels(allpixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

		return myBitmap;
	}

	public static int getApproximatedAlphaFromRGB(final int pixel){
		final int green = (pixel >> 8) & 0xFF;
		// Linear fit on green alone, truncated. Green 130 gives 255.4, stored as 255. Green 229
		// gives 54.1, stored as 54.
		int estimatedAlpha = (int)(519.7 - 2.033*green);

		if (estimatedAlpha > 255) {
			estimatedAlpha = 255;
		} else if (estimatedAlpha < 0){
			estimatedAlpha = 0;
		}
		Log.d("BUSLICEO","getApproximatedAlphaFromRGB pixel:" + pixel + "; G:" + green + "; estimatedAlpha:" + estimatedAlpha);
		return estimatedAlpha;
	}

	public static float getColorHue(final String color){
		float hue = 1.0f;
		final float[] hsv = new float[]{0,0,0};
		int r,g,b;
		try {
			//Los colores vienen a color: 00ff34
			r = Integer.parseInt(color.substring(0, 2), 16);
			g = Integer.parseInt(color.substring(2, 4), 16);
			b = Integer.parseInt(color.substring(4, 6), 16);

			Color.RGBToHSV(r,g,b,hsv);
			Log.i("BUSLICEO","color: "+ color + " --> hue: "+ Arrays.toString(hsv) + "<-- r: " + r + "g: "+ g + " b: " +b);

			hue = hsv[0];
		}catch (final Exception ex){
			Log.e("BUSLICEO","Error obteniendo hue:" + ex.getMessage());
		}

		return hue;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 * 
	 * @param context Context to get resources and device specific display metrics
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return An int value to represent px equivalent to dp depending on device density
	 */
	public static int dpToPx(final Context context, final int dp) {
		final float d = context.getResources().getDisplayMetrics().density;
		// Truncates rather than rounds: 3 dp at density 2.625 gives 7.875, returned as 7.
		return (int)(dp * d);
	}

	public static Date serverStringToDate(final String text){
		Date res = null;
		try {
			// Returns null when the text does not match "yyyyMMdd HH:mm".
			res = sdServer.parse(text);
		}catch(final Exception ex){
			Log.e("BUSLICEO","UsefulFunctions serverStringToDate() error - " + ex);
		}
		return res;
	}
	
	public static String dateToServerString(final Date date){
		String res = null;
		try {
			// Any failure is logged and gives null instead of throwing.
			res = sdServer.format(date);
		}catch(final Exception ex){
			Log.e("BUSLICEO","UsefulFunctions dateToserverString() error - " + ex);
		}
		return res;
	}
	
	
	public static String dateToHumanString(final Date date){
		String res = null;
		try {
			res = sdHuman.format(date);
		}catch(final Exception ex){
			Log.e("BUSLICEO","UsefulFunctions dateToserverString() error - " + ex);
		}
		return res;
	}


	


}
