package com.fenvoza.framework.data;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in for the host's QueryBuilder: SQL text with its parameters, run through DBUtil.
 */
public class QueryBuilder {
	protected StringBuilder sql = new StringBuilder();
	protected ArrayList<Object> params = new ArrayList<Object>();

	public QueryBuilder() {
	}

	public QueryBuilder(String sql, Object... args) {
		append(sql, args);
	}

	public QueryBuilder append(String part, Object... args) {
		sql.append(part);
		params.addAll(Arrays.asList(args));
		return this;
	}

	public String getSQL() {
		return sql.toString();
	}

	public void setSQL(String text) {
		sql = new StringBuilder(text);
	}

	public ArrayList<Object> getParams() {
		return params;
	}

	public void setParams(ArrayList<Object> list) {
		params = list;
	}

	public DataTable fetch() {
		return fetch(0, 0);
	}

	public DataTable fetch(int size, int page) {
		return DBUtil.fetch(getSQL(), params, size, page);
	}

	public int executeInt() {
		Object v = fetch().get(0).get(0);
		return v == null ? 0 : ((Number) v).intValue();
	}
}
