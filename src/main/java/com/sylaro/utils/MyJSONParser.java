/*
 * Copies values between JSON and objects through public fields. Reading starts at
 * populateObjectFromJSON, which creates the object and hands each matching key to convert. convert
 * picks a conversion by the field's declared type and calls back for nested objects. Writing
 * starts at parseObjectToJSONClass, with toJSONValue recursing into arrays, collections, maps and
 * objects. DEBUG and privacyLevel are static and shared by every conversion.
 */
package com.sylaro.utils;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convierte entre JSON y objetos por sus campos públicos (también los heredados): clases anidadas,
 * arrays y listas (un objeto suelto donde se espera un array cuenta como array de uno), mapas, y
 * números, booleanos y textos convertidos al tipo del campo.
 */
public class MyJSONParser {

	public static String TAG = "MyJSONParser";
	public static boolean DEBUG = false;
	/** Con nivel mayor que 0 no se escriben los valores en el log. */
	private static int privacyLevel = 0;

	public static void setPrivacyLevel(int level) {
		privacyLevel = level;
	}

	public static <T> T populateObjectFromJSON(Class<T> cls, JSONObject json) throws JSONException {
		T obj;
		try {
			// Needs a no-argument constructor, which may be private because it is made accessible;
			// any failure to create the object becomes a JSONException.
			Constructor<T> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			obj = c.newInstance();
		} catch (Exception e) {
			throw new JSONException("No se puede crear " + cls.getName() + ": " + e);
		}
		for (Field f : cls.getFields()) {
			int mod = f.getModifiers();
			// Final and static fields are never set, and a missing or null key leaves the field at
			// its constructed default instead of clearing it.
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(f.getName()) || json.isNull(f.getName()))
				continue;
			Object value = convert(json.get(f.getName()), f.getType(), f.getGenericType());
			if (DEBUG)
				Log.d(TAG, cls.getSimpleName() + "." + f.getName() + " = " + (privacyLevel > 0 ? "***" : value));
			try {
				if (value != null)
					f.set(obj, value);
			} catch (IllegalAccessException e) {
				throw new JSONException(f.getName() + ": " + e);
			}
		}
		return obj;
	}

	/**
	 * generic carries the field's type arguments, which only List elements need. Every numeric
	 * target goes through toNumber and a narrowing cast, so 2.9 for an int gives 2 and "3,5" for a
	 * float gives 3.5f.
	 */
	private static Object convert(Object v, Class<?> type, Type generic) throws JSONException {
		if (v == null || v == JSONObject.NULL)
			return null;
		if (type == String.class)
			return v.toString();
		if (type == int.class || type == Integer.class)
			return (int) (long) toNumber(v); // through long, so an unsigned 32-bit value (a colour) keeps its bits
		if (type == long.class || type == Long.class)
			return (long) toNumber(v);
		if (type == short.class || type == Short.class)
			return (short) toNumber(v);
		if (type == byte.class || type == Byte.class)
			return (byte) toNumber(v);
		if (type == double.class || type == Double.class)
			return toNumber(v);
		if (type == float.class || type == Float.class)
			return (float) toNumber(v);
		// Text counts as true only when it reads "true" in any case, so the string "1" gives false
		// while the number 1 gives true.
		if (type == boolean.class || type == Boolean.class)
			return v instanceof Boolean ? v : v instanceof Number ? ((Number) v).doubleValue() != 0 : Boolean.parseBoolean(v.toString().trim());
		if (type.isArray()) {
			JSONArray a = asArray(v);
			Object array = Array.newInstance(type.getComponentType(), a.length());
			for (int i = 0; i < a.length(); i++)
				Array.set(array, i, convert(a.get(i), type.getComponentType(), type.getComponentType()));
			return array;
		}
		if (List.class.isAssignableFrom(type) || type == Collection.class) {
			// The element type comes from the generic signature, so List<Integer> converts each
			// item to int. A raw list, a wildcard or a nested generic keeps each item as its raw
			// org.json value, and the result is always an ArrayList.
			Type item = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
			Class<?> itemClass = item instanceof Class ? (Class<?>) item : Object.class;
			JSONArray a = asArray(v);
			List<Object> list = new ArrayList<Object>(a.length());
			for (int i = 0; i < a.length(); i++)
				list.add(convert(a.get(i), itemClass, item));
			return list;
		}
		// Values are not converted: each stays as org.json gives it, with JSON null stored as Java
		// null.
		if (Map.class.isAssignableFrom(type)) {
			if (!(v instanceof JSONObject))
				throw new JSONException("Se esperaba un objeto para " + type.getSimpleName());
			JSONObject o = (JSONObject) v;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				map.put(k, o.isNull(k) ? null : o.get(k));
			}
			return map;
		}
		if (type == Object.class)
			return v;
		// Matched by exact constant name after trimming; an unknown name throws
		// IllegalArgumentException from Enum.valueOf rather than JSONException.
		if (type.isEnum())
			return enumValue(type, v.toString());
		// Any other class is filled recursively and needs a no-argument constructor too; a scalar
		// for such a field throws below.
		if (v instanceof JSONObject)
			return populateObjectFromJSON(type, (JSONObject) v);
		throw new JSONException("No se puede convertir " + v + " a " + type.getSimpleName());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> type, String name) {
		return Enum.valueOf((Class<Enum>) type, name.trim());
	}

	/**
	 * Blank text counts as 0 and a comma serves as the decimal point, so " 1,25 " gives 1.25.
	 */
	private static double toNumber(Object v) throws JSONException {
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		String s = v.toString().trim();
		if (s.length() == 0)
			return 0;
		try {
			return Double.parseDouble(s.replace(',', '.'));
		} catch (NumberFormatException e) {
			throw new JSONException("No es un número: " + s);
		}
	}

	/**
	 * A lone value becomes a one-element array, so 5 for an int[] field yields {5}.
	 */
	private static JSONArray asArray(Object v) {
		if (v instanceof JSONArray)
			return (JSONArray) v;
		JSONArray a = new JSONArray();
		a.put(v);
		return a;
	}

	/**
	 * Final fields are written here although reading skips them; null fields are left out rather
	 * than written as JSON null.
	 */
	public static JSONObject parseObjectToJSONClass(Object o) throws JSONException {
		JSONObject json = new JSONObject();
		for (Field f : o.getClass().getFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod))
				continue;
			try {
				Object value = toJSONValue(f.get(o));
				if (value != null)
					json.put(f.getName(), value);
			} catch (IllegalAccessException e) {
				throw new JSONException(f.getName() + ": " + e);
			}
		}
		if (DEBUG)
			Log.d(TAG, "parseObjectToJSONClass " + o.getClass().getSimpleName() + (privacyLevel > 0 ? "" : ": " + json));
		return json;
	}

	private static Object toJSONValue(Object v) throws JSONException {
		if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean)
			return v;
		if (v instanceof Character || v instanceof Enum)
			return v.toString();
		if (v.getClass().isArray()) {
			JSONArray a = new JSONArray();
			// Null items become JSON null instead of being dropped, so positions still match;
			// collections and map values get the same treatment.
			for (int i = 0, n = Array.getLength(v); i < n; i++)
				a.put(orNull(toJSONValue(Array.get(v, i))));
			return a;
		}
		if (v instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object item : (Collection<?>) v)
				a.put(orNull(toJSONValue(item)));
			return a;
		}
		if (v instanceof Map) {
			JSONObject m = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				m.put(String.valueOf(e.getKey()), orNull(toJSONValue(e.getValue())));
			return m;
		}
		return parseObjectToJSONClass(v);
	}

	private static Object orNull(Object v) {
		return v == null ? JSONObject.NULL : v;
	}
}
