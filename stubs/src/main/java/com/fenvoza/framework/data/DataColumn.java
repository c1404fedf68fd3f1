package com.fenvoza.framework.data;

/**
 * Stands in for the host's DataColumn: a named column of a DataTable.
 */
public class DataColumn {
	private String columnName;

	public DataColumn(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}
}
