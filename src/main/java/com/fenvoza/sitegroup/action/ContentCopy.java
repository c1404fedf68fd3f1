/*
 * Copies a content into a target catalog by passing it through the site-group sync generator with
 * the local server as the source. It sets the source and target catalogs, keeps the content's
 * status after the copy, joins the current transaction and swaps the source site's preview prefix
 * for the target site's. Each attached resource is saved first, with the source site root added,
 * and then the content's field map is saved.
 */
package com.fenvoza.sitegroup.action;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.point.SiteGroupContentCopy;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.sitegroup.ISyncDataType;
import com.fenvoza.sitegroup.bl.SyncDataGenerator;
import com.fenvoza.sitegroup.bl.SyncDataProvider;
import com.fenvoza.sitegroup.service.SyncDataTypeService;

public class ContentCopy extends SiteGroupContentCopy {

	@Override
	public void copy(ZCCatalog targetCatalog, int copyType, IContent c) {
		SyncDataGenerator dataGenerator = new SyncDataGenerator();
		ZCCatalog fromCatalog = CatalogUtil.getDAO(c.getCatalogID());// 本地栏目
		dataGenerator.setFromCatalog(fromCatalog);
		dataGenerator.setReceiveCatalog(targetCatalog);
		dataGenerator.setServerAddr("localhost");
		dataGenerator.setAfterSyncStatus(c.getStatus());
		dataGenerator.setAfterModifyStatus(c.getStatus());
		dataGenerator.setTransaction(Current.getTransaction());

		dataGenerator.setOldPreviewPrefix("preview/" + SiteUtil.getPath(fromCatalog.getSiteID()) + "/");
		dataGenerator.setNewPreviewPrefix("preview/" + SiteUtil.getPath(targetCatalog.getSiteID()) + "/");

		// The handler is picked by the target catalog's content type, not the source one.
		ISyncDataType sdt = SyncDataTypeService.getInstance().get(targetCatalog.getContentType());
		dataGenerator.setSdt(sdt);
		for (ZCResources rs : c.getResources()) {
			Mapx<String, Object> resourceMap = rs.toCaseIgnoreMapx();
			resourceMap.put("SiteRoot", SiteUtil.getSiteRoot(fromCatalog.getSiteID()));
			dataGenerator.saveResource(resourceMap);
		}
		// For a copy type above 1, the source content's fields and properties are copied into c
		// before its field map is built.
		if (c.getContentDAO().getCopyType() > 1) {// 不是普通拷贝，则将源文章的属性拷贝过来
			IContent sourceContent = c.getSourceContent();
			c.setFields(sourceContent.getFields());
			c.getProperties().putAll(sourceContent.getProperties());
		}
		Mapx<String, Object> drMap = SyncDataProvider.dealContentExtendData(c);
		// Properties parsed from MetaModelValue are merged into the map as top-level entries,
		// replacing any field with the same key.
		drMap.putAll(PropertyUtil.parse(drMap.getString("MetaModelValue")));
		dataGenerator.saveContent(drMap);
	}
}
