package com.fenvoza.framework.orm;

/**
 * Stands in for the host's DAOColumn: a table column's name and SQL type.
 */
public class DAOColumn {
	private String columnName;
	private int columnType;

	public DAOColumn(String columnName, int columnType) {
		this.columnName = columnName;
		this.columnType = columnType;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnType() {
		return columnType;
	}
}
