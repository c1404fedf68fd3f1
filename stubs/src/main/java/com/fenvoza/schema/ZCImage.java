package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

import java.util.Date;

/**
 * Stands in for the host's image-set picture table ZCImage; columns come from the database.
 */
public class ZCImage extends DAO<ZCImage> {
	public long getID() {
		return getLongValue("ID");
	}

	public long getSiteID() {
		return getLongValue("SiteID");
	}

	public long getCatalogID() {
		return getLongValue("CatalogID");
	}

	public long getGroupID() {
		return getLongValue("GroupID");
	}

	public String getPath() {
		return getStr("Path");
	}

	public String getFileName() {
		return getStr("FileName");
	}

	public String getOldFileName() {
		return getStr("OldFileName");
	}

	public long getFileSize() {
		return getLongValue("FileSize");
	}

	public Date getAddTime() {
		return getDateValue("AddTime");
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

	public void setGroupID(Object v) {
		set("GroupID", v);
	}

	public void setPath(Object v) {
		set("Path", v);
	}

	public void setFileName(Object v) {
		set("FileName", v);
	}

	public void setName(Object v) {
		set("Name", v);
	}
}
