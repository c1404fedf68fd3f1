package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;

/**
 * Stands in for the host's catalog lookups.
 */
public class CatalogUtil {
	public static ZCCatalog getDAO(long id) {
		ZCCatalog catalog = new ZCCatalog();
		catalog.set("ID", id);
		return catalog.fill() ? catalog : null;
	}

	public static ZCCatalog getDAO(String id) {
		return StringUtil.isEmpty(id) ? null : getDAO(Long.parseLong(id.trim()));
	}

	public static ZCCatalog getDAOByInnerCode(String innerCode) {
		DAOSet<ZCCatalog> set = new ZCCatalog().query(new Q("where InnerCode=?", innerCode));
		return set.isEmpty() ? null : set.get(0);
	}

	public static String getInnerCode(long id) {
		ZCCatalog catalog = getDAO(id);
		return catalog == null ? null : catalog.getInnerCode();
	}

	public static ICatalogType getCatalogType(long id) {
		return getDAO(id) == null ? null : new ICatalogType() {
		};
	}
}
