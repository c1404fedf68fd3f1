package com.fenvoza.framework.json.convert;

import com.fenvoza.framework.data.DataColumn;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;

/**
 * Stands in for the host's DataTable convertor: writes a DataTable in a marked form that
 * JSON.parseJSONObject turns back into a DataTable.
 */
public class DataTableConvertor {
	public static final String TYPE = "@type";

	public JSONObject toJSON(DataTable dt) {
		JSONObject jo = new JSONObject();
		jo.put(TYPE, "DataTable");
		JSONArray columns = new JSONArray();
		for (DataColumn dc : dt.getColumns()) {
			columns.add(dc.getColumnName());
		}
		JSONArray rows = new JSONArray();
		for (DataRow dr : dt) {
			JSONArray row = new JSONArray();
			for (int i = 0; i < columns.size(); i++) {
				row.add(dr.get(i));
			}
			rows.add(row);
		}
		jo.put("Columns", columns);
		jo.put("Values", rows);
		return jo;
	}

	public static DataTable fromJSON(JSONObject jo) {
		DataTable dt = new DataTable();
		for (Object column : (JSONArray) jo.get("Columns")) {
			dt.insertColumn((String) column);
		}
		for (Object row : (JSONArray) jo.get("Values")) {
			dt.insertRow(((JSONArray) row).toArray());
		}
		return dt;
	}
}
