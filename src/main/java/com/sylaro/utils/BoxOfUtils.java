/*
 * Static helpers with no shared state: a device identifier built from Build fields, capitalization
 * of names, date and number formatting, a random session ID generator, connectivity toggles and
 * checks through Android system services, enum lookup, array concatenation and a Spanish duration
 * text. capitalizeWords calls capitalizeWithCharacter, which calls capitalizeFirst, so all three
 * must agree on how separators are handled. The date and number formatters are built anew on every
 * call, so they use the device's default locale and time zone.
 */
package com.sylaro.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class BoxOfUtils {  

	/**
	 * Genera un identificador a partir de datos de Build y del numero de
	 * serie del dispositivo. Si no se puede obtener el serial se usa un
	 * valor fijo.
	 * 
	 * @return
	 */
	public static String getUniquePsuedoID() {
		// Builds "35" plus seven digits, each the length of one Build field modulo 10; for
		// example, a BOARD of "msm8996" has length 7 and adds the digit 7.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

		String serial = "";
		try {
			// Build.SERIAL is read by reflection, so any failure falls into the catch below, a
			// null value included (toString throws). The two String hashCodes fill the UUID's high
			// and low halves.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			Log.e("AndroidUtils", "BoxOfUtils.getUniquePsuedoID() ERROR obteniendo Serial " + e + ": " + e.getMessage());
			// A fixed text makes every device that fails here share the same low half, so only the
			// seven Build digits set such IDs apart.
			serial = "serial"; // fallback value
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
		
	}

	
	@SuppressLint("DefaultLocale")
	public static String capitalizeFirst(String text, boolean convertRestToLower)
	{
		// An empty string is returned as is, and null throws.
		if (text.length() == 0)
			return text;
		String rest = text.substring(1);
		String first = text.substring(0, 1).toUpperCase();
		return first + (convertRestToLower ? rest.toLowerCase() : rest);
	}

	public static String capitalizeFirstWithoutChange(String text)
	{
		return capitalizeFirst(text, false);
	}

	public static String capitalizeWithCharacter(String text, String splitC)
	{
		String newText = "";

		String[] split = text.split(splitC);
		// splitC is a regex, so backslashes are stripped to get the literal separator that is
		// appended back, e.g. "\\-" becomes "-".
		String noregex = splitC.replaceAll("\\\\", ""); // para que no se
														// introduzcan regex
														// chars
		for (String str : split)
		{
			// Each part is followed by the separator, e.g. "jean-luc" split on "\\-" gives
			// "Jean-Luc-".
			newText += capitalizeFirstWithoutChange(str) + noregex;
		}

		// If the original text doesn't end with the separator, remove the
		// separator appended after the last part
		if (newText.length() != 0 && !text.endsWith(noregex))
		{
			// Removes the one trailing separator, so "Jean-Luc-" becomes "Jean-Luc". String.split
			// drops trailing empty parts, which is why "a-" yields only "A-" and is kept by the
			// endsWith check.
			newText = newText.replaceFirst(splitC + "$", "");
		}
		Log.d("AppTiempos", "capitalizeWithCharacter   " + splitC + "] ___ noregex [" + noregex + "] ___ Text: [" + text + "] - Convertido: [" + newText + "]");

		return newText;
	}

	/**
	 * Capitalizes all words split by blank spaces, except some expressions
	 * 
	 * @param text
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String capitalizeWords(String text)
	{
		String newText = "";
		if (text == null || text.length() <= 0)
			return newText;
		// Leading whitespace yields an empty first word, which adds a leading space to the result.
		String[] words = text.split("\\s+");
		for (String word : words) {
			word = word.toLowerCase();
			// Words are lowercased first, so only these three Roman numerals come out fully
			// uppercase; "SIGLO xxi" gives "Siglo XXI ".
			if (word.equalsIgnoreCase("xxi") || word.equalsIgnoreCase("xx") || word.equalsIgnoreCase("xix"))
			{
				newText += word.toUpperCase() + " ";
			} 
			else
			{
				// Dots, apostrophes and hyphens are handled in that order, so "o'neil-smith"
				// becomes "O'Neil-Smith".
				if (word.contains("."))
				{
					word = BoxOfUtils.capitalizeWithCharacter(word, "\\.");
				}

				if (word.contains("'"))
				{
					word = BoxOfUtils.capitalizeWithCharacter(word, "'");
				}
				if (word.contains("-"))
				{
					word = BoxOfUtils.capitalizeWithCharacter(word, "\\-");
				}

				// Every word, the last included, is followed by a space, so the result ends with
				// one.
				newText += BoxOfUtils.capitalizeFirstWithoutChange(word) + " ";
			}
		}

		return newText;
	}

	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
	    long diffInMillies = date2.getTime() - date1.getTime();
	    // convert truncates toward zero, so 90 minutes in HOURS is 1. The result is negative when
	    // date2 is before date1.
	    return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}

	public static final class SessionIdentifierGenerator {
		  private final boolean secure; // is the random generator secure
		  private final Random random;
		  private final int size; // how big is the ID

		  public SessionIdentifierGenerator(boolean secure, int size) {
		      this.secure = secure;
		      this.random = secure ? new SecureRandom() : new Random();
		      this.size = size;
		  }

		  public SessionIdentifierGenerator(boolean secure) {
		      // Defaults to 130 bits when secure and 32 bits otherwise.
		      this(secure, (secure ? 130 : 32));
		  }

		  public SessionIdentifierGenerator(int size) {
		      this(true, size);
		  }

		  public SessionIdentifierGenerator() {
		      // Session IDs must not be guessable: SecureRandom and 130 bits.
		      this(true);
		  }

		  
		  public String nextSessionId() {
		    // BigInteger(size, random) is uniform in 0 to 2^size - 1, and each base-32 digit
		    // carries 5 bits. 130 bits gives at most 26 characters and 32 bits at most 7, fewer
		    // when the leading bits are zero.
		    return new BigInteger(size, random ).toString(32); // base 32 encoding
		  }
	}

	public static void setWifiEnabled(Context context, boolean enable) {
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    wifiManager.setWifiEnabled(enable);
	}

	@SuppressWarnings("rawtypes")
	public static void setMobileDataEnabled(Context context, boolean enabled) throws ClassNotFoundException,
	NoSuchFieldException, IllegalArgumentException, IllegalAccessException,
	NoSuchMethodException, InvocationTargetException {
		
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Resolves the runtime class of the manager so its private mService field can be read. If
		// the field or the setMobileDataEnabled(boolean) method is missing, the exception is
		// passed to the caller.
		final Class conmanClass = Class.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField
				.get(conman);
		final Class iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);

		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);

	}

	/**
	 * Devolver true si hay conexion a internet
	 * @param _context
	 * @return
	 */
	public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null) {
              // Returns true as soon as any network reports CONNECTED, and false when the service
              // is null or no network is connected.
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null)
                  for (int i = 0; i < info.length; i++) {
                      if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                          return true;
                      }
                  }

          }
          return false;
      }

	/**
	 * Obtiene el tiempo en formato horas y minutos
	 * 
	 * @param fecha
	 * @return devuelve la cadena con el formato de hora escogido, si fecha es
	 *         null devuelve empty string
	 */
	public static String getHorasMinutosFromDate(Date fecha) {
		String time = "";
		if (fecha != null) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			time = format.format(fecha);
		}
		return time;
	}

	public static String parseDateToServer(Date fecha) {
		String time = "";
		if (fecha != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			time = format.format(fecha);
		}
		return time;
	}

	public static String parseDoubleToString(double value) {
		return parseDoubleToString(value, ',');
	}
	
	public static String parseDoubleToString(double value, char replace) {
		// The pattern has no grouping, so the only separator in the output is the decimal one. It
		// may be '.' or ',' depending on locale, and both are replaced; 3.14159 with ',' gives
		// "3,14".
		DecimalFormat df = new DecimalFormat("#0.00");
		
		String cad = df.format(value).replace('.', replace);
		cad = cad.replace(',', replace);
	
		return cad;
	}
	
	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
	    if( c != null && string != null ) {
	        try {
	            // Trims and uppercases with the default locale, so " red " matches RED. A null
	            // argument or an unknown name returns null.
	            return Enum.valueOf(c, string.trim().toUpperCase());
	        } catch(IllegalArgumentException ex) {
	        }
	    }
	    return null;
	}
	
	@TargetApi(9)
	public static <T> T[] mergeArrays(T[] a1, T[] a2) {
	          // copyOf keeps a1's runtime component type, so a2's elements must fit it. With
	          // lengths 2 and 3, merged has length 5 and slots 2 to 4 take a2[0] to a2[2].
	          T[] merged = Arrays.copyOf(a1, a1.length + a2.length);
	          int len = a1.length;
	          for(int i=len; i<merged.length; i++) {
	                    merged[i] = a2[i - len];
	          }
	          return merged;
	}
	
	public static byte[] mergeArrays(byte[] a1, byte[] a2) {
        byte[] merged = Arrays.copyOf(a1, a1.length + a2.length);
        int len = a1.length;
        for(int i=len; i<merged.length; i++) {
                  merged[i] = a2[i - len];
        }
        return merged;
  }
	
	@TargetApi(9)
	public static <T> T[] mergeArrays(T[] a1, T[] a2, boolean removeFirstElementInSecondArray) {
	          // With the flag set, a2[0] is skipped and a2 must not be empty. For lengths 2 and 3,
	          // merged has length 4 and slots 2 and 3 take a2[1] and a2[2].
	          T[] merged = Arrays.copyOf(a1, a1.length + a2.length - (removeFirstElementInSecondArray ? 1 : 0));
	          int len = a1.length;
	          Log.i("BoxOfUtils", "merging array length" + len);
	          for(int i=len; i<merged.length; i++) {
	        	  Log.i("BoxOfUtils", "merging element " + i);
	        	  merged[i] = a2[(removeFirstElementInSecondArray ? 1 : 0) + (i - len)];
	          }
	          return merged;
	}
	
	/**
	 * Transforma segundos a una unidad de medida más humana (min o hr)
	 * @param seg
	 * @return
	 */
	public static String getHumanReadableSeconds(long seg) {
		String res = "";
		boolean alwaysIncludeNextOne = false; // Forcar a display el siguiente elemento aun siendo 0 (2h y 0min, en vez de 2h)
		// 60 and below, negatives included, are shown in seconds, e.g. 45 gives "45 segs.".
		if (seg <= 60) {
			res = seg + " segs.";
			
		} else {
			long min = seg / 60;
			if (min < 60) {
				long mods = seg % 60;
				// 150 gives "2 min. y 30 segs."; 120 gives "2 min." because the flag is false.
				res = min + " min." + ((mods > 0 || alwaysIncludeNextOne) ? (" y " + mods + " segs.")  : "");
				
			} else {
				// Seconds are dropped in the hour form: 3725 gives 1 hour and (3725 % 3600) / 60 =
				// 2, so "1 h. y 2 min.".
				long horas  = seg / 3600;
				long min2   = (seg % 3600) / 60;
				res = horas + " h." + ((min2 > 0 || alwaysIncludeNextOne) ? (" y " + min2 + " min.") : "");
			}
		}
		
		return res;
	}


}
