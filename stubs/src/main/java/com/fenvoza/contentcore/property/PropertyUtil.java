package com.fenvoza.contentcore.property;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.ExtendManager;

import java.util.Map;

/**
 * Stands in for the host's ConfigProps text: one Key=Value a line; an absent key answers its
 * registered property's default.
 */
public class PropertyUtil {
	public static Mapx<String, String> parse(String props) {
		Mapx<String, String> map = new Mapx<String, String>();
		if (props != null) {
			for (String line : props.split("\n")) {
				String[] kv = line.split("=", 2);
				if (kv.length == 2) {
					map.put(kv[0].trim(), kv[1].trim());
				}
			}
		}
		return map;
	}

	public static String getValue(String props, String key) {
		Mapx<String, String> map = parse(props);
		AbstractProperty p = (AbstractProperty) ExtendManager.getInstance().getItems(AbstractProperty.SERVICE).get(key);
		return map.containsKey(key) || p == null ? map.get(key) : p.defaultValue();
	}

	public static String toString(Mapx<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "\n").append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}
}
