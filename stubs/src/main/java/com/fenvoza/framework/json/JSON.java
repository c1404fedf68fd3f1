package com.fenvoza.framework.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.json.convert.DataTableConvertor;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the host's JSON: Jackson does the text; DataTables travel in the convertor's
 * marked form and come back as DataTables; dates travel as milliseconds.
 */
public class JSON {
	private static final ObjectMapper mapper = new ObjectMapper();

	public static String toJSONString(Object o) {
		try {
			return mapper.writeValueAsString(prepare(o));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONObject parseJSONObject(String text) {
		try {
			return (JSONObject) revive(mapper.readValue(text, Object.class));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object prepare(Object o) {
		if (o instanceof DataTable) {
			return prepare(new DataTableConvertor().toJSON((DataTable) o));
		} else if (o instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				map.put(String.valueOf(e.getKey()), prepare(e.getValue()));
			}
			return map;
		} else if (o instanceof Collection || o instanceof Object[]) {
			JSONArray list = new JSONArray();
			for (Object v : o instanceof Object[] ? java.util.Arrays.asList((Object[]) o) : (Collection<?>) o) {
				list.add(prepare(v));
			}
			return list;
		} else if (o instanceof Date) {
			return ((Date) o).getTime();
		}
		return o;
	}

	private static Object revive(Object o) {
		if (o instanceof Map) {
			JSONObject jo = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				jo.put((String) e.getKey(), revive(e.getValue()));
			}
			return "DataTable".equals(jo.get(DataTableConvertor.TYPE)) ? DataTableConvertor.fromJSON(jo) : jo;
		} else if (o instanceof List) {
			JSONArray array = new JSONArray();
			for (Object v : (List<?>) o) {
				array.add(revive(v));
			}
			return array;
		}
		return o;
	}
}
