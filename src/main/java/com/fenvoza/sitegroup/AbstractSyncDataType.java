/*
 * Base handler that writes a synced content record from a parameter map into a target content,
 * remapping resource paths and IDs through the generator's mappings. setContentField gives a
 * not-yet-stored content a new ID and default flags, copies the shared fields, rewrites the logo
 * path and rebuilds resource relations inside the generator's transaction. setExtendTableField
 * copies extension-model columns and rewrites FileName and Path for file-backed content. The two
 * extension hooks do nothing here, so subclasses override only what they need.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.util.ContentMaxNo;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.orm.DAOColumn;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCResourcesRela;
import com.fenvoza.sitegroup.bl.SyncDataGenerator;
import com.fenvoza.sitegroup.bl.SyncDataProvider;

import java.util.List;

public abstract class AbstractSyncDataType implements ISyncDataType {

	@Override
	public void dealExtendData(Mapx<String, Object> map, SyncDataGenerator sdg) {

	}

	@Override
	public void prepareExtendData(List<IContent> contents, SyncDataProvider sdp) {
	}


	@Override
	public void setContentField(IContent content, Mapx<String, Object> params, SyncDataGenerator sdg) {
		// An ID of 0 marks a content not stored yet; only then are a new ID and the default flags
		// set, so an existing target keeps its own ID and flags.
		if (content.getID() == 0) {
			content.setField("ID", ContentMaxNo.getMaxID());
			content.setField("ConfigProps", params.getString("ConfigProps"));
			content.setField("LinkFlag", "N");
			content.setField("TemplateFlag", "N");
			content.setField("TopFlag", "0");
		}
		content.setField("Title", params.getString("Title"));
		content.setField("ShortTitle", params.getString("ShortTitle"));
		content.setField("SubTitle", params.getString("SubTitle"));
		content.setField("TitleStyle", params.getString("TitleStyle"));
		content.setField("ShortTitleStyle", params.getString("ShortTitleStyle"));
		content.setField("Summary", params.getString("Summary"));
		content.setField("Author", params.getString("Author"));
		content.setField("Editor", params.getString("Editor"));
		content.setField("Keyword", params.getString("Keyword"));
		content.setField("Priority", params.getString("Priority"));

		content.setField("Source", params.getString("Source"));
		content.setField("Tag", params.getString("Tag"));
		content.setField("LogoFile", params.getString("LogoFile"));
		// The logo is read back from the content so the lookup uses the value just copied; if that
		// path was synced as a resource, its new path replaces it.
		String logoFile = content.getLogoFile();
		if (sdg.getResourcePathMapping().containsKey(logoFile)) {
			content.setField("LogoFile", sdg.getResourcePathMapping().get(logoFile));
		}
		// Relations are rebuilt only when resources were mapped: the old relations are read by the
		// source ID from params, and any resource without a new ID is dropped.
		if (ObjectUtil.notEmpty(sdg.getResourceIDMapping())) {
			long oldContentID = params.getLong("ID");
			DAOSet<ZCResourcesRela> relaSet = new ZCResourcesRela().fetch(new QueryBuilder(" where ContentID=?", oldContentID));
			Mapx<Long, ZCResourcesRela> newRelaMap = new Mapx<Long, ZCResourcesRela>(relaSet.size());
			// The delete is queued before the inserts in the same transaction, so a repeated sync
			// replaces the relations instead of adding more.
			sdg.getTransaction().add(new QueryBuilder("delete from ZCResourcesRela where ContentID=?", content.getID()));
			for (ZCResourcesRela oldRela : relaSet) {
				Long newResID = sdg.getResourceIDMapping().get(oldRela.getResourceID());
				// newRelaMap skips a second old relation that maps to the same new resource, so
				// each new resource gets one relation.
				if (newResID == null || newRelaMap.containsKey(newResID)) {
					continue;
				}
				ZCResourcesRela rela = new ZCResourcesRela();
				rela.setContentID(content.getID());
				rela.setResourceID(newResID);
				rela.setContentType(content.getContentTypeID());
				sdg.getTransaction().insert(rela);
				newRelaMap.put(newResID, rela);
			}
		}
	}

	/**
	 * @description 存扩展模型
	 * @param content
	 * @param params
	 * @param cols
	 * @param sdg
	 */
	public void setExtendTableField(IContent content, Mapx<String, Object> params, DAOColumn[] cols, SyncDataGenerator sdg) {
		for (DAOColumn col : cols) {
			// ID is skipped so the target content's own ID is not overwritten by the source one.
			if ("ID".equalsIgnoreCase(col.getColumnName())) {
				continue;
			}
			content.setField(col.getColumnName(), params.getString(col.getColumnName()));
		}
		long oldContentID = params.getLong("ID");
		String path = ObjectUtil.notEmpty(params.getString("Path")) ? params.getString("Path") : "";
		String oldFileName = ObjectUtil.notEmpty(params.getString("FileName")) ? params.getString("FileName") : "";
		// Example: Path "files/" and FileName "a.pdf" give sourcePath "files/a.pdf"; if its old
		// resource maps to new ID 57 and Suffix is "pdf", FileName becomes "57.pdf".
		if (StringUtil.isNotEmpty(path) && StringUtil.isNotEmpty(oldFileName) && oldContentID > 0) {
			String sourcePath = path + oldFileName;
			long oldSourceID = sdg.getResourceIDPathMapping().getLong(sourcePath);
			long newSourceId = sdg.getResourceIDMapping().getLong(oldSourceID);
			if (newSourceId > 0) {
				content.setField("FileName", newSourceId + "." + params.getString("Suffix").toString());
			}
			String newSourcePath = sdg.getResourcePathMapping().getString(sourcePath);
			if (StringUtil.isNotEmpty(newSourcePath)) {
				// Keeps the new path up to and including its last slash, so "res/x/57.pdf" gives
				// "res/x/".
				String newPath = newSourcePath.substring(0, newSourcePath.lastIndexOf("/") + 1);
				content.setField("Path", newPath);
			}
		}
	}
}
