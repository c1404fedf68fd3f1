package com.fenvoza.framework.orm;

/**
 * Stands in for the host's DAOUtil.
 */
public class DAOUtil {
	public static String getTableCode(DAO<?> dao) {
		return dao.table;
	}
}
