package com.fenvoza.framework.data;

import java.util.Arrays;
import java.util.Collection;

/**
 * Stands in for the host's Q: builds SQL from context-free fragments ("Col=?", " or ", " and ",
 * "(", " where ").
 */
public class Q extends QueryBuilder {
	public Q() {
	}

	public Q(String sql, Object... args) {
		super(sql, args);
	}

	private Q add(String part, Object... args) {
		append(part, args);
		return this;
	}

	public Q where() {
		return add(" where ");
	}

	public Q and() {
		return add(" and ");
	}

	public Q or() {
		return add(" or ");
	}

	public Q braceLeft() {
		return add("(");
	}

	public Q braceRight() {
		return add(")");
	}

	public Q eq(String column, Object value) {
		return add(column + "=?", value);
	}

	public Q ne(String column, Object value) {
		return add(column + "<>?", value);
	}

	public Q gt(String column, Object value) {
		return add(column + ">?", value);
	}

	public Q le(String column, Object value) {
		return add(column + "<=?", value);
	}

	public Q in(String column, Object values) {
		Collection<?> list = values instanceof Collection ? (Collection<?>) values : Arrays.asList(values.toString().split(","));
		StringBuilder marks = new StringBuilder();
		for (Object v : list) {
			marks.append(marks.length() == 0 ? "?" : ",?");
			params.add(v instanceof String ? ((String) v).trim() : v);
		}
		return add(column + " in (" + marks + ")");
	}

	public Q orderby(String column) {
		return add(" order by " + column);
	}

	public Q delete() {
		return add("delete");
	}

	public Q from(String table) {
		return add(" from " + table);
	}
}
