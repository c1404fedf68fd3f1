package com.fenvoza.framework.data;

import com.fenvoza.framework.collection.Executor;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.utility.LogUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the host's Transaction: operations are recorded and run in order at commit, each
 * DAO's values read then; executors run after a successful commit.
 */
public class Transaction {
	public static final int SQL = 0;
	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	public static final int DELETE_AND_BACKUP = 5;
	public static final int DELETE_AND_INSERT = 6;

	private List<Object[]> operations = new ArrayList<Object[]>();
	private List<Executor> executors = new ArrayList<Executor>();
	private String exceptionMessage;

	public void add(Object daoOrSet, int type) {
		operations.add(new Object[] { daoOrSet, type });
	}

	public void add(QueryBuilder q) {
		add(q, SQL);
	}

	public void insert(Object daoOrSet) {
		add(daoOrSet, INSERT);
	}

	public void update(Object daoOrSet) {
		add(daoOrSet, UPDATE);
	}

	public void deleteAndBackup(Object daoOrSet) {
		add(daoOrSet, DELETE_AND_BACKUP);
	}

	public void deleteAndInsert(Object daoOrSet) {
		add(daoOrSet, DELETE_AND_INSERT);
	}

	public void addExecutor(Executor executor) {
		executors.add(executor);
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	@SuppressWarnings("rawtypes")
	public boolean commit() {
		List<Object[]> ops = operations;
		List<Executor> exs = executors;
		operations = new ArrayList<Object[]>();
		executors = new ArrayList<Executor>();
		try (Connection conn = DBUtil.getConnection()) {
			conn.setAutoCommit(false);
			try {
				for (Object[] op : ops) {
					int type = (Integer) op[1];
					if (op[0] instanceof QueryBuilder) {
						QueryBuilder q = (QueryBuilder) op[0];
						DBUtil.execute(conn, q.getSQL(), q.getParams());
						continue;
					}
					Collection<?> daos = op[0] instanceof Collection ? (Collection<?>) op[0] : Collections.singleton(op[0]);
					for (Object dao : daos) {
						((DAO) dao).execute(conn, type);
					}
				}
				conn.commit();
			} catch (Exception e) {
				conn.rollback();
				throw e;
			}
		} catch (Exception e) {
			exceptionMessage = e.getMessage();
			LogUtil.warn("Transaction failed: " + e.getMessage());
			return false;
		}
		for (Executor executor : exs) {
			executor.execute();
		}
		return true;
	}
}
