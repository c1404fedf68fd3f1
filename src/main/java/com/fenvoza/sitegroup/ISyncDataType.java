/*
 * Contract for per-content-type handlers, registered as extension items, that write synced data
 * into a content and prepare or adjust extension-model data on the providing and generating sides.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.IExtendItem;
import com.fenvoza.sitegroup.bl.SyncDataGenerator;
import com.fenvoza.sitegroup.bl.SyncDataProvider;

import java.util.List;

public interface ISyncDataType extends IExtendItem {

	/**
	 * Writes the fields in params into content, using sdg for mapped resource paths, IDs and the
	 * transaction.
	 */
	void setContentField(IContent content, Mapx<String, Object> params, SyncDataGenerator sdg);

	/**
	 * @description 按不同扩展模型特殊处理扩展数据
	 * @param map
	 * @param sdg
	 */
	public void dealExtendData(Mapx<String, Object> map, SyncDataGenerator sdg);
	/**
	 * @description 准备扩展数据
	 * @param cs
	 * @param sdp
	 */
	public void prepareExtendData(List<IContent> cs, SyncDataProvider sdp);

}
