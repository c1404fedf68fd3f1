/*
 * Column accessors for one row of the ZCInnerGather table. They read ID, SiteID and Status, and
 * they write the ID, the source catalog's inner code, the target list and the audit columns by
 * name through DAO.
 */
package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

import java.util.Date;

/**
 * 站点群采集任务 / site-group gather task (table ZCInnerGather); the DAO reads its columns from the table.
 */
public class ZCInnerGather extends DAO<ZCInnerGather> {
	public long getID() {
		return getLongValue("ID");
	}

	public long getSiteID() {
		return getLongValue("SiteID");
	}

	public String getStatus() {
		return getStr("Status");
	}

	public void setID(long iD) {
		set("ID", iD);
	}

	public void setCatalogInnerCode(String catalogInnerCode) {
		set("CatalogInnerCode", catalogInnerCode);
	}

	/**
	 * TargetCatalog holds the target rows as text. GatherUI.save stores DataTable.toString() here,
	 * and GatherTest parses it back with tab and newline separators.
	 */
	public void setTargetCatalog(String targetCatalog) {
		set("TargetCatalog", targetCatalog);
	}

	public void setAddTime(Date addTime) {
		set("AddTime", addTime);
	}

	public void setAddUser(String addUser) {
		set("AddUser", addUser);
	}

	public void setModifyTime(Date modifyTime) {
		set("ModifyTime", modifyTime);
	}

	public void setModifyUser(String modifyUser) {
		set("ModifyUser", modifyUser);
	}
}
