package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's site table ZCSite; columns come from the database.
 */
public class ZCSite extends DAO<ZCSite> {
	public long getID() {
		return getLongValue("ID");
	}

	public String getName() {
		return getStr("Name");
	}

	public String getPath() {
		return getStr("Path");
	}

	public String getConfigProps() {
		return getStr("ConfigProps");
	}
}
