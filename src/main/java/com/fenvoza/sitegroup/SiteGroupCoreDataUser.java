/*
 * Core-data hook for the site group module that acts only on site deletion, removing the site's
 * ZCInnerDeploy and ZCInnerGather rows page by page with backup through the given transaction.
 * Every other catalog, site, import and export event is a no-op, and it declares no tables of its
 * own.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.contentcore.AbstractCoreDataUser;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCInnerDeploy;
import com.fenvoza.schema.ZCInnerGather;
import com.fenvoza.schema.ZCSite;

import java.io.RandomAccessFile;

public class SiteGroupCoreDataUser extends AbstractCoreDataUser {
	public static final String ID = "SiteGroupCoreDataUser";
	/**
	 * Empty, so no tables are handed to the core data export and import for this hook.
	 */
	private static final String[] tableNames = {};

	@Override
	public String getExtendItemID() {

		return ID;
	}

	@Override
	public String getExtendItemName() {

		return Lang.get("Sitegroup.SiteGroupCoreDataUser");
	}

	@Override
	public String[] getTableNames() {

		return tableNames;
	}

	@Override
	public void onCatalogCreate(ZCCatalog catalog, Transaction tran) {
	}

	@Override
	public void onCatalogEdit(ZCCatalog catalog, Transaction tran) {
	}

	@Override
	public void onCatalogMove(ZCCatalog catalog, String oldInnerCode, Transaction tran) {
	}

	@Override
	public void onCatalogDelete(ZCCatalog catalog, Transaction tran) {
	}

	@Override
	public void onCatalogMerge(ZCCatalog catalog, ZCCatalog target, Transaction tran) {
	}

	@Override
	public void onSiteCreate(ZCSite site, Transaction tran) {
	}

	@Override
	public void onSiteDelete(ZCSite site, Transaction tran) {
		int total = new Q("select count(1) from ZCInnerDeploy where SiteID=?", site.getID()).executeInt();
		int size = 500;
		// Pages are visited from the last down to index 0; with no rows the start index is -1 and
		// the loop does not run.
		int allPage = getStartIndex(total, size);
		for (int i = allPage; i >= 0; i--) {
			// Reads page i of up to size rows for the site and queues their deletion with backup
			// in tran.
			DAOSet<ZCInnerDeploy> deploys = new ZCInnerDeploy().query(new Q("where SiteID=?", site.getID()), size, i);
			tran.deleteAndBackup(deploys);
		}
		total = new Q("select count(1) from ZCInnerGather where SiteID=?", site.getID()).executeInt();
		allPage = getStartIndex(total, size);
		for (int i = allPage; i >= 0; i--) {
			DAOSet<ZCInnerGather> gathers = new ZCInnerGather().query(new Q("where SiteID=?", site.getID()), size, i);
			tran.deleteAndBackup(gathers);
		}
	}

	/**
	 * Index of the last page of size rows among total rows; -1 when there are none.
	 */
	private int getStartIndex(int total, int size) {
		// Example: total 1201 and size 500 give 1700 / 500 - 1 = 2, so pages 2, 1 and 0; total 0
		// gives 499 / 500 - 1 = -1.
		return (total + size - 1) / size - 1;
	}

	@Override
	public void onCatalogDataExport(long catalogID, Q wherePart, RandomAccessFile file) {
	}

	@Override
	public void onDataExport(long siteID, RandomAccessFile file) {
	}

	@Override
	public void onCatalogDataImport(Mapx<String, Mapx<String, String>> map, ZCCatalog catalog, String tableName, DataTable dt, Transaction tran) {
	}

	@Override
	public void onDataImport(Mapx<String, Mapx<String, String>> map, String tableName, DataTable dt, Transaction tran) {
	}
}
