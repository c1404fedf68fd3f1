/*
 * Typed accessors over one row of the ZCInnerDeploy table, each reading or writing a column by
 * name through the DAO's getLongValue, getStr, getDateValue and set. Getters cover the task's
 * scope, target list, status and add time. Setters cover the ID, the catalog fields and the add
 * and modify audit columns. Every other column is written only through the DAO's own set.
 */
package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

import java.util.Date;

/**
 * 站点群分发任务 / site-group deploy task (table ZCInnerDeploy); the DAO reads its columns from the table.
 */
public class ZCInnerDeploy extends DAO<ZCInnerDeploy> {
	public long getID() {
		return getLongValue("ID");
	}

	public long getSiteID() {
		return getLongValue("SiteID");
	}

	public String getCatalogInnerCode() {
		return getStr("CatalogInnerCode");
	}

	public String getTargetCatalog() {
		return getStr("TargetCatalog");
	}

	public String getStatus() {
		return getStr("Status");
	}

	/**
	 * AfterSyncStatus and AfterModifyStatus hold a content status as a number. DeployTest saves 30
	 * and 20, and expects first copies with status 30 and updated copies with 20.
	 */
	public long getAfterSyncStatus() {
		return getLongValue("AfterSyncStatus");
	}

	public long getAfterModifyStatus() {
		return getLongValue("AfterModifyStatus");
	}

	public Date getAddTime() {
		return getDateValue("AddTime");
	}

	public void setID(long iD) {
		set("ID", iD);
	}

	/**
	 * The text overload writes the same ID column as the long one.
	 */
	public void setID(String iD) {
		set("ID", iD);
	}

	public void setCatalogInnerCode(String catalogInnerCode) {
		set("CatalogInnerCode", catalogInnerCode);
	}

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
