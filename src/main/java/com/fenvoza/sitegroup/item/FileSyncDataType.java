/*
 * Sync type for file contents: after the base fields, the extension-table fields are copied using
 * the ZCAttachment column definitions.
 */
package com.fenvoza.sitegroup.item;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.orm.DAOColumn;
import com.fenvoza.schema.ZCAttachment;
import com.fenvoza.sitegroup.AbstractSyncDataType;
import com.fenvoza.sitegroup.bl.SyncDataGenerator;

public class FileSyncDataType extends AbstractSyncDataType {

	public static final String ID = "File";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "文件";
	}
	@Override
	public void setContentField(IContent content, Mapx<String, Object> params, SyncDataGenerator sdg) {
		super.setContentField(content, params, sdg);
		// The column list tells setExtendTableField which incoming parameters belong to the
		// attachment table.
		DAOColumn[] cols = new ZCAttachment().columns();
		super.setExtendTableField(content, params, cols, sdg);
	}
}
