package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's catalog table ZCCatalog; columns come from the database.
 */
public class ZCCatalog extends DAO<ZCCatalog> {
	public long getID() {
		return getLongValue("ID");
	}

	public long getSiteID() {
		return getLongValue("SiteID");
	}

	public String getName() {
		return getStr("Name");
	}

	public String getInnerCode() {
		return getStr("InnerCode");
	}

	public String getContentType() {
		return getStr("ContentType");
	}

	public String getConfigProps() {
		return getStr("ConfigProps");
	}

	public String getBranchInnerCode() {
		return getStr("BranchInnerCode");
	}

	public long getTreeLevel() {
		return getLongValue("TreeLevel");
	}
}
