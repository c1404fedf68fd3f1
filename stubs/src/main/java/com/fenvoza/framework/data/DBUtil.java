package com.fenvoza.framework.data;

import com.fenvoza.framework.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Stands in for the host's database layer: one H2 database named by the config's db.url.
 */
public class DBUtil {
	private static Connection keeper;

	public static synchronized Connection getConnection() throws SQLException {
		if (keeper == null) {
			// Held open so that the database is not closed and opened again between calls.
			keeper = DriverManager.getConnection(Config.getValue("db.url"), "sa", "");
		}
		return DriverManager.getConnection(Config.getValue("db.url"), "sa", "");
	}

	public static int getCount(QueryBuilder q) {
		return new QueryBuilder("select count(1) from (" + q.getSQL() + ") t").append("", q.getParams().toArray()).executeInt();
	}

	public static DataTable fetch(String sql, List<Object> params, int size, int page) {
		if (size > 0) {
			sql = sql + " limit " + size + " offset " + (size * page);
		}
		try (Connection conn = getConnection()) {
			return fetch(conn, sql, params);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + " SQL: " + sql, e);
		}
	}

	public static DataTable fetch(Connection conn, String sql, List<Object> params) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			DataTable dt = new DataTable();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				dt.insertColumn(md.getColumnLabel(i));
			}
			while (rs.next()) {
				// A name that repeats (a join's ID) keeps its first column's value.
				Object[] values = new Object[dt.getColumns().size()];
				for (int i = md.getColumnCount(); i > 0; i--) {
					values[dt.indexOf(md.getColumnLabel(i))] = rs.getObject(i);
				}
				dt.insertRow(values);
			}
			return dt;
		}
	}

	public static int execute(Connection conn, String sql, List<Object> params) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, params)) {
			return ps.executeUpdate();
		}
	}

	static PreparedStatement prepare(Connection conn, String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			Object v = params.get(i);
			ps.setObject(i + 1, v instanceof Date && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime()) : v);
		}
		return ps;
	}

	/**
	 * Runs a SQL script from the class path or from a file.
	 */
	public static void runScript(Reader reader) {
		try (Connection conn = getConnection(); Reader r = reader) {
			org.h2.tools.RunScript.execute(conn, r);
		} catch (SQLException | java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void runResource(String name) {
		runScript(new InputStreamReader(DBUtil.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8));
	}
}
