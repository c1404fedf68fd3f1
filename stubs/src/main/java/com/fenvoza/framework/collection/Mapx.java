package com.fenvoza.framework.collection;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Stands in for the host's Mapx: an ordered map with typed getters.
 */
public class Mapx<K, V> extends LinkedHashMap<K, V> {
	public Mapx() {
	}

	public Mapx(int size) {
		super(size);
	}

	public String getString(Object key) {
		Object v = get(key);
		if (v instanceof Date) {
			return new Timestamp(((Date) v).getTime()).toString();
		}
		return v == null ? null : v.toString();
	}

	public long getLong(Object key) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? 0 : (long) Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getInt(Object key) {
		return (int) getLong(key);
	}

	public boolean getBoolean(Object key) {
		Object v = get(key);
		return v != null && ("true".equalsIgnoreCase(v.toString()) || "Y".equals(v.toString()));
	}

	public Date getDate(Object key) {
		Object v = get(key);
		if (v == null || v instanceof Date) {
			return (Date) v;
		}
		if (v instanceof Number) {
			return new Date(((Number) v).longValue());
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		if (s.matches("\\d+")) {
			return new Date(Long.parseLong(s));
		}
		return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
	}

	public Mapx<K, V> toCaseIgnoreMapx() {
		Mapx<K, V> map = new CaseIgnoreMapx<K, V>();
		map.putAll(this);
		return map;
	}
}
