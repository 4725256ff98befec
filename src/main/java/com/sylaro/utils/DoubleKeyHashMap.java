package com.sylaro.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DoubleKeyHashMap<K, V> extends HashMap<K, V> {

	/**
	 * HashMap que permite obtener un "alternate" a traves de un valor V que viene en el Value original
	 */
	private static final long serialVersionUID = 4125805597513446827L;
	private final HashMap<V, K> alternate = new HashMap<V, K>();
	
	@Override
	public V put(K key, V value) {
	  // Values must be unique. A repeated value makes the reverse map point to the most recent
	  // key. A key put again drops the reverse entry of its old value while it names this key.
	  V old = get(key);
	  K owner = alternate.get(old);
	  if (containsKey(key) && (key == null ? owner == null : key.equals(owner)))
	    alternate.remove(old);
	  alternate.put(value, key);
	  return super.put(key, value);
	}
	
	public K getAlternate(V value) {
	  return alternate.get(value);
	}

	@Override
	public V remove(Object key) {
	  // Removing an absent key calls alternate.remove(null).
	  V val = super.remove(key);
	  alternate.remove(val);
	  return val;
	}
	
	public Set<Map.Entry<V, K>> entrySetAlternate() {
		return alternate.entrySet();
	}
	
	public Set<V> keySetAlternate() {
		return alternate.keySet();
	}

}
