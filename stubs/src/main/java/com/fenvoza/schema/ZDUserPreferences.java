package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's user preference table ZDUserPreferences; columns come from the database.
 */
public class ZDUserPreferences extends DAO<ZDUserPreferences> {
	public String getConfigProps() {
		return getStr("ConfigProps");
	}

	public void setUserName(Object v) {
		set("UserName", v);
	}

	public void setConfigProps(Object v) {
		set("ConfigProps", v);
	}

	public void setAddTime(Object v) {
		set("AddTime", v);
	}

	public void setAddUser(Object v) {
		set("AddUser", v);
	}
}
