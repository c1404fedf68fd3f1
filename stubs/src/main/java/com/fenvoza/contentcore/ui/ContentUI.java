package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.point.SiteGroupContentCopy;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.schema.ZCCatalog;

import java.util.List;

/**
 * Stands in for the host's content editor: only the copy of a content (ContentID) to a catalog
 * (CatalogID), done by the registered copy extensions in the request's transaction.
 */
@Alias("Content")
public class ContentUI extends UIFacade {
	public void copy() {
		ZCCatalog target = CatalogUtil.getDAO($L("CatalogID"));
		List<IContent> list = ContentTypeService.getContentType("Article").loadContents(1, 0, new Q("where ID=?", $L("ContentID")));
		if (target == null || list.isEmpty()) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		for (Object copy : ExtendManager.getInstance().getItems(SiteGroupContentCopy.ID).values()) {
			((SiteGroupContentCopy) copy).copy(target, (int) $L("CopyType"), list.get(0));
		}
		if (Current.getTransaction().commit()) {
			success(Lang.get("Common.ExecuteSuccess"));
		} else {
			fail(Current.getTransaction().getExceptionMessage());
		}
	}
}
