package com.fenvoza.platform.util;

import com.fenvoza.framework.data.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Stands in for the host's ID generator: one database sequence per ID type, from 1000.
 */
public class NoUtil {
	public static long getMaxID(String type) {
		try (Connection conn = DBUtil.getConnection()) {
			conn.createStatement().execute("create sequence if not exists \"" + type + "\" start with 1000");
			ResultSet rs = conn.createStatement().executeQuery("select next value for \"" + type + "\"");
			rs.next();
			return rs.getLong(1);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
