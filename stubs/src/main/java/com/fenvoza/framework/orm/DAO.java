package com.fenvoza.framework.orm;

import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.data.Transaction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the host's generic DAO: reads its table's columns and primary key from the
 * database; schema classes only add the getters and setters the code calls.
 */
public class DAO<T extends DAO<T>> {
	private static Map<String, DAOColumn[]> columnCache = new ConcurrentHashMap<String, DAOColumn[]>();
	private static Map<String, List<String>> keyCache = new ConcurrentHashMap<String, List<String>>();

	String table;
	private Mapx<String, Object> values = new CaseIgnoreMapx<String, Object>();

	protected DAO() {
		table = getClass().getSimpleName();
	}

	public DAO(String table) {
		this.table = table;
	}

	public DAOColumn[] columns() {
		DAOColumn[] cols = columnCache.get(table);
		if (cols == null) {
			try (Connection conn = DBUtil.getConnection(); ResultSet rs = conn.createStatement().executeQuery("select * from " + table + " where 1=0");
					ResultSet keys = conn.getMetaData().getPrimaryKeys(null, null, table)) {
				cols = new DAOColumn[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < cols.length; i++) {
					cols[i] = new DAOColumn(rs.getMetaData().getColumnName(i + 1), rs.getMetaData().getColumnType(i + 1));
				}
				List<String> pk = new ArrayList<String>();
				while (keys.next()) {
					pk.add(keys.getString("COLUMN_NAME"));
				}
				keyCache.put(table, pk);
				columnCache.put(table, cols);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return cols;
	}

	private DAOColumn column(String name) {
		for (DAOColumn col : columns()) {
			if (col.getColumnName().equalsIgnoreCase(name)) {
				return col;
			}
		}
		return null;
	}

	public Object get(String column) {
		return values.get(column);
	}

	protected String getStr(String column) {
		return values.getString(column);
	}

	protected long getLongValue(String column) {
		return values.getLong(column);
	}

	protected Date getDateValue(String column) {
		return values.getDate(column);
	}

	/**
	 * Sets a column, converting the value to the column's type; a name that is no column is
	 * ignored.
	 */
	public void set(String column, Object value) {
		DAOColumn col = column(column);
		if (col == null) {
			return;
		}
		String s = value == null ? null : value.toString().trim();
		int type = col.getColumnType();
		if (value == null || value instanceof String && s.isEmpty() && type != Types.VARCHAR) {
			value = null;
		} else if (type == Types.BIGINT || type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT) {
			value = value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(s);
		} else if (type == Types.TIMESTAMP || type == Types.DATE) {
			Mapx<String, Object> m = new Mapx<String, Object>();
			m.put("v", value);
			value = m.getDate("v");
		} else if (type == Types.VARCHAR) {
			Mapx<String, Object> m = new Mapx<String, Object>();
			m.put("v", value);
			value = m.getString("v");
		}
		values.put(col.getColumnName(), value);
	}

	public void setValue(Map<String, ?> map) {
		Mapx<String, Object> m = new CaseIgnoreMapx<String, Object>();
		m.putAll(map);
		for (DAOColumn col : columns()) {
			if (m.containsKey(col.getColumnName())) {
				set(col.getColumnName(), m.get(col.getColumnName()));
			}
		}
	}

	public void setValue(DataRow dr) {
		setValue(dr.toCaseIgnoreMapx());
	}

	private QueryBuilder keyWhere(String prefix) {
		QueryBuilder q = new QueryBuilder(prefix + " where 1=1");
		columns();
		for (String key : keyCache.get(table)) {
			q.append(" and " + key + "=?", values.get(key));
		}
		return q;
	}

	public boolean fill() {
		QueryBuilder q = keyWhere("select * from " + table);
		DataTable dt = q.fetch();
		if (dt.getRowCount() == 0) {
			return false;
		}
		setValue(dt.get(0));
		return true;
	}

	public DAOSet<T> query() {
		return query(new Q());
	}

	public DAOSet<T> query(QueryBuilder q) {
		return query(q, 0, 0);
	}

	@SuppressWarnings("unchecked")
	public DAOSet<T> query(QueryBuilder q, int size, int page) {
		DataTable dt = DBUtil.fetch("select * from " + table + " " + q.getSQL(), q.getParams(), size, page);
		DAOSet<T> set = new DAOSet<T>();
		for (DataRow dr : dt) {
			try {
				T t = getClass() == DAO.class ? (T) new DAO<T>(table) : (T) getClass().getDeclaredConstructor().newInstance();
				t.setValue(dr);
				set.add(t);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return set;
	}

	public DAOSet<T> fetch(QueryBuilder q) {
		return query(q);
	}

	private boolean commit(int type) {
		Transaction tran = new Transaction();
		tran.add(this, type);
		return tran.commit();
	}

	public boolean insert() {
		return commit(Transaction.INSERT);
	}

	public boolean update() {
		return commit(Transaction.UPDATE);
	}

	public boolean deleteAndBackup() {
		return commit(Transaction.DELETE_AND_BACKUP);
	}

	/**
	 * Runs one recorded transaction operation on this object's current values.
	 */
	public void execute(Connection conn, int type) throws SQLException {
		if (type == Transaction.DELETE || type == Transaction.DELETE_AND_BACKUP || type == Transaction.DELETE_AND_INSERT) {
			if (type == Transaction.DELETE_AND_BACKUP) {
				Mapx<String, Object> backup = toMapx();
				backup.put("BackupTime", new Date());
				insert(conn, "B" + table, backup);
			}
			QueryBuilder q = keyWhere("delete from " + table);
			DBUtil.execute(conn, q.getSQL(), q.getParams());
		}
		if (type == Transaction.INSERT || type == Transaction.DELETE_AND_INSERT) {
			insert(conn, table, toMapx());
		} else if (type == Transaction.UPDATE) {
			StringBuilder sb = new StringBuilder();
			List<Object> params = new ArrayList<Object>();
			for (DAOColumn col : columns()) {
				sb.append(sb.length() == 0 ? "" : ",").append(col.getColumnName()).append("=?");
				params.add(values.get(col.getColumnName()));
			}
			QueryBuilder q = keyWhere("update " + table + " set " + sb);
			params.addAll(q.getParams());
			DBUtil.execute(conn, q.getSQL(), params);
		}
	}

	private static void insert(Connection conn, String table, Mapx<String, Object> row) throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (e.getValue() != null) {
				cols.append(params.isEmpty() ? "" : ",").append(e.getKey());
				marks.append(params.isEmpty() ? "?" : ",?");
				params.add(e.getValue());
			}
		}
		DBUtil.execute(conn, "insert into " + table + " (" + cols + ") values (" + marks + ")", params);
	}

	public Mapx<String, Object> toMapx() {
		Mapx<String, Object> map = new Mapx<String, Object>();
		for (DAOColumn col : columns()) {
			map.put(col.getColumnName(), values.get(col.getColumnName()));
		}
		return map;
	}

	public Mapx<String, Object> toCaseIgnoreMapx() {
		return toMapx().toCaseIgnoreMapx();
	}

	public DataRow toDataRow() {
		DataTable dt = new DataTable();
		Mapx<String, Object> map = toMapx();
		dt.insertColumns(map.keySet().toArray(new String[0]));
		dt.insertRow(map.values().toArray());
		return dt.get(0);
	}
}
