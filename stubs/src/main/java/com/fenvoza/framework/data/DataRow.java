package com.fenvoza.framework.data;

import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;

import java.util.ArrayList;

/**
 * Stands in for the host's DataRow: a row that reads its columns from its table, so it sees
 * columns inserted after it was taken.
 */
public class DataRow {
	DataTable table;
	ArrayList<Object> values = new ArrayList<Object>();

	DataRow(DataTable table) {
		this.table = table;
	}

	public Object get(int i) {
		return i >= 0 && i < values.size() ? values.get(i) : null;
	}

	public Object get(String column) {
		return get(table.indexOf(column));
	}

	public String getString(String column) {
		String v = toCaseIgnoreMapx().getString(column);
		return v == null ? "" : v;
	}

	public long getLong(String column) {
		return toCaseIgnoreMapx().getLong(column);
	}

	public void set(int i, Object value) {
		while (values.size() <= i) {
			values.add(null);
		}
		values.set(i, value);
	}

	public void set(String column, Object value) {
		if (table.indexOf(column) < 0) {
			table.insertColumn(column);
		}
		set(table.indexOf(column), value);
	}

	public Mapx<String, Object> toCaseIgnoreMapx() {
		Mapx<String, Object> map = new CaseIgnoreMapx<String, Object>();
		for (int i = 0; i < table.columns.size(); i++) {
			map.put(table.columns.get(i).getColumnName(), get(i));
		}
		return map;
	}
}
