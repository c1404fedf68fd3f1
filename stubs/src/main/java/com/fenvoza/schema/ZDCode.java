package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's code item table ZDCode; columns come from the database.
 */
public class ZDCode extends DAO<ZDCode> {
	public String getCodeValue() {
		return getStr("CodeValue");
	}

	public String getCodeName() {
		return getStr("CodeName");
	}
}
