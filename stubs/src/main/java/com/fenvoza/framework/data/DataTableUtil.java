package com.fenvoza.framework.data;

import com.fenvoza.framework.utility.StringUtil;

/**
 * Stands in for the host's DataTableUtil: reads the text DataTable.toString writes.
 */
public class DataTableUtil {
	public static DataTable txtToDataTable(String text, String[] columns, String colSpliter, String rowSpliter) {
		DataTable dt = new DataTable();
		if (StringUtil.isEmpty(text)) {
			return dt;
		}
		String[] lines = text.split(rowSpliter);
		dt.insertColumns(columns != null ? columns : lines[0].split(colSpliter));
		for (int i = columns != null ? 0 : 1; i < lines.length; i++) {
			if (!lines[i].isEmpty()) {
				dt.insertRow((Object[]) lines[i].split(colSpliter, -1));
			}
		}
		return dt;
	}
}
