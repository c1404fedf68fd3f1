package com.fenvoza.framework.data;

import com.fenvoza.framework.collection.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the host's DataTable: named columns (matched in any case) and rows; toString
 * writes the tab-and-newline text that DataTableUtil.txtToDataTable reads back.
 */
public class DataTable implements Iterable<DataRow> {
	List<DataColumn> columns = new ArrayList<DataColumn>();
	List<DataRow> rows = new ArrayList<DataRow>();

	int indexOf(String column) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getColumnName().equalsIgnoreCase(column)) {
				return i;
			}
		}
		return -1;
	}

	public int getRowCount() {
		return rows.size();
	}

	public DataRow get(int i) {
		return rows.get(i);
	}

	public String getString(int i, String column) {
		return get(i).getString(column);
	}

	public long getLong(int i, String column) {
		return get(i).getLong(column);
	}

	public void set(int i, String column, Object value) {
		get(i).set(column, value);
	}

	public List<DataColumn> getColumns() {
		return columns;
	}

	public DataColumn getDataColumn(String column) {
		int i = indexOf(column);
		return i < 0 ? null : columns.get(i);
	}

	public boolean containsColumn(String column) {
		return indexOf(column) >= 0;
	}

	public void insertColumn(String column) {
		insertColumn(column, null);
	}

	public void insertColumn(String column, Object value) {
		if (indexOf(column) < 0) {
			columns.add(new DataColumn(column));
			for (DataRow dr : rows) {
				dr.set(columns.size() - 1, value);
			}
		}
	}

	public void insertColumns(String[] names) {
		for (String name : names) {
			insertColumn(name);
		}
	}

	public void deleteColumn(String column) {
		int i = indexOf(column);
		if (i >= 0) {
			columns.remove(i);
			for (DataRow dr : rows) {
				if (i < dr.values.size()) {
					dr.values.remove(i);
				}
			}
		}
	}

	public void insertRow(Object[] values) {
		DataRow dr = new DataRow(this);
		for (int i = 0; i < values.length; i++) {
			dr.set(i, values[i]);
		}
		rows.add(dr);
	}

	public void insertRow(DataRow row) {
		if (columns.isEmpty()) {
			for (DataColumn dc : row.table.columns) {
				insertColumn(dc.getColumnName());
			}
		}
		DataRow dr = new DataRow(this);
		for (int i = 0; i < columns.size(); i++) {
			dr.set(i, row.get(columns.get(i).getColumnName()));
		}
		rows.add(dr);
	}

	public void deleteRow(int i) {
		rows.remove(i);
	}

	public void deleteRow(DataRow dr) {
		rows.remove(dr);
	}

	public DataTable filter(Filter<DataRow> filter) {
		DataTable dt = new DataTable();
		dt.columns = columns;
		for (DataRow dr : rows) {
			if (filter.filter(dr)) {
				dt.rows.add(dr);
			}
		}
		return dt;
	}

	@Override
	public Iterator<DataRow> iterator() {
		return rows.iterator();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sb.append(i == 0 ? "" : "\t").append(columns.get(i).getColumnName());
		}
		for (DataRow dr : rows) {
			sb.append("\n");
			for (int i = 0; i < columns.size(); i++) {
				Object v = dr.get(i);
				sb.append(i == 0 ? "" : "\t").append(v == null ? "" : v);
			}
		}
		return sb.toString();
	}
}
