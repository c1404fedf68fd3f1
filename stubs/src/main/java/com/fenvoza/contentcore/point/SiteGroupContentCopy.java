package com.fenvoza.contentcore.point;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.schema.ZCCatalog;

/**
 * Stands in for the host's content-copy extension point.
 */
public abstract class SiteGroupContentCopy {
	public static final String ID = "SiteGroupContentCopy";

	public abstract void copy(ZCCatalog targetCatalog, int copyType, IContent content);
}
