package com.fenvoza.framework.utility;

import java.util.Collection;
import java.util.Map;

/**
 * Stands in for the host's ObjectUtil: null, "", and empty collections and maps are empty.
 */
public class ObjectUtil {
	public static boolean empty(Object o) {
		return o == null || o instanceof String && ((String) o).isEmpty() || o instanceof Collection && ((Collection<?>) o).isEmpty()
				|| o instanceof Map && ((Map<?, ?>) o).isEmpty();
	}

	public static boolean notEmpty(Object o) {
		return !empty(o);
	}

	public static boolean in(Object value, Object... values) {
		for (Object v : values) {
			if (v.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
