package com.fenvoza.framework.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the host's case-insensitive Mapx: string keys match in any case and keep their
 * first spelling.
 */
public class CaseIgnoreMapx<K, V> extends Mapx<K, V> {
	private HashMap<String, K> keys = new HashMap<String, K>();

	private Object realKey(Object key) {
		if (key instanceof String) {
			K k = keys.get(((String) key).toLowerCase());
			if (k != null) {
				return k;
			}
		}
		return key;
	}

	@Override
	public V get(Object key) {
		return super.get(realKey(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(realKey(key));
	}

	@Override
	@SuppressWarnings("unchecked")
	public V put(K key, V value) {
		Object k = realKey(key);
		if (key instanceof String && k == key) {
			keys.put(((String) key).toLowerCase(), key);
		}
		return super.put((K) k, value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public V remove(Object key) {
		Object k = realKey(key);
		if (k instanceof String) {
			keys.remove(((String) k).toLowerCase());
		}
		return super.remove(k);
	}
}
