package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

import java.util.Date;

/**
 * Stands in for the host's resource table ZCResources; columns come from the database.
 */
public class ZCResources extends DAO<ZCResources> {
	public long getID() {
		return getLongValue("ID");
	}

	public long getSiteID() {
		return getLongValue("SiteID");
	}

	public String getName() {
		return getStr("Name");
	}

	public String getSuffix() {
		return getStr("Suffix");
	}

	public String getResourceType() {
		return getStr("ResourceType");
	}

	public String getPath() {
		return getStr("Path");
	}

	public Date getAddTime() {
		return getDateValue("AddTime");
	}

	public Date getModifyTime() {
		return getDateValue("ModifyTime");
	}

	public void setID(Object v) {
		set("ID", v);
	}

	public void setSiteID(Object v) {
		set("SiteID", v);
	}

	public void setCatalogID(Object v) {
		set("CatalogID", v);
	}

	public void setCatalogInnerCode(Object v) {
		set("CatalogInnerCode", v);
	}

	public void setBranchInnerCode(Object v) {
		set("BranchInnerCode", v);
	}

	public void setName(Object v) {
		set("Name", v);
	}

	public void setPath(Object v) {
		set("Path", v);
	}

	public void setLogoFile(Object v) {
		set("LogoFile", v);
	}

	public void setClusterSource(Object v) {
		set("ClusterSource", v);
	}

	public void setAddTime(Object v) {
		set("AddTime", v);
	}

	public void setAddUser(Object v) {
		set("AddUser", v);
	}

	public void setModifyTime(Object v) {
		set("ModifyTime", v);
	}
}
