package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's content table ZCContent; columns come from the database.
 */
public class ZCContent extends DAO<ZCContent> {
	public long getID() {
		return getLongValue("ID");
	}

	public long getCopyType() {
		return getLongValue("CopyType");
	}

	public String getLinkFlag() {
		return getStr("LinkFlag");
	}

	public long getCatalogID() {
		return getLongValue("CatalogID");
	}

	public String getConfigProps() {
		return getStr("ConfigProps");
	}

	public long getStatus() {
		return getLongValue("Status");
	}

	public void setStatus(Object v) {
		set("Status", v);
	}

	public void setPublishDate(Object v) {
		set("PublishDate", v);
	}

	public void setLogoFile(Object v) {
		set("LogoFile", v);
	}
}
