package com.fenvoza.contentcore.code;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.schema.ZDCode;

/**
 * Stands in for the host's content status code, read from ZDCode.
 */
public class ContentStatus {
	public static String getStatusName(int status) {
		ZDCode code = CodeCache.getMapx("ContentStatus").get(String.valueOf(status));
		return code == null ? null : code.getCodeName();
	}

	public static void decode(DataTable dt) {
		dt.insertColumn("StatusName");
		for (DataRow dr : dt) {
			dr.set("StatusName", getStatusName((int) dr.getLong("Status")));
		}
	}
}
