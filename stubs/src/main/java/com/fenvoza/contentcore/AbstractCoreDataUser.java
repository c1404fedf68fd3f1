package com.fenvoza.contentcore;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;

import java.io.RandomAccessFile;

/**
 * Stands in for the host's core data user: told of catalog and site changes.
 */
public abstract class AbstractCoreDataUser implements IExtendItem {
	public static final String SERVICE = "CoreDataUserService";

	public abstract String[] getTableNames();

	public abstract void onCatalogCreate(ZCCatalog catalog, Transaction tran);

	public abstract void onCatalogEdit(ZCCatalog catalog, Transaction tran);

	public abstract void onCatalogMove(ZCCatalog catalog, String oldInnerCode, Transaction tran);

	public abstract void onCatalogDelete(ZCCatalog catalog, Transaction tran);

	public abstract void onCatalogMerge(ZCCatalog catalog, ZCCatalog target, Transaction tran);

	public abstract void onSiteCreate(ZCSite site, Transaction tran);

	public abstract void onSiteDelete(ZCSite site, Transaction tran);

	public abstract void onCatalogDataExport(long catalogID, Q wherePart, RandomAccessFile braf);

	public abstract void onDataExport(long siteID, RandomAccessFile file);

	public abstract void onCatalogDataImport(Mapx<String, Mapx<String, String>> map, ZCCatalog catalog, String tableName, DataTable dt, Transaction tran);

	public abstract void onDataImport(Mapx<String, Mapx<String, String>> map, String tableName, DataTable dt, Transaction tran);
}
