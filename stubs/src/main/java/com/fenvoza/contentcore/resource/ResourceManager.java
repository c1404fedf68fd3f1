package com.fenvoza.contentcore.resource;

import com.fenvoza.contentcore.code.CatalogResourceTypeCode;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.schema.ZCResources;

import java.util.Date;

/**
 * Stands in for the host's resource manager: adds a resource row in the given transaction.
 */
public class ResourceManager {
	private String userName;
	private Transaction tran;

	public ResourceManager(String userName, Transaction tran) {
		this.userName = userName;
		this.tran = tran;
	}

	public ZCResources add(String fileName, long fileSize, long catalogID, long siteID) {
		ZCResources r = new ZCResources();
		String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
		r.setID(ResourceBL.getResourcesMaxID());
		r.setSiteID(siteID);
		r.setCatalogID(catalogID);
		r.setCatalogInnerCode(CatalogUtil.getInnerCode(catalogID));
		r.set("OldName", fileName);
		r.set("Suffix", suffix);
		r.set("FileSize", fileSize);
		r.set("ResourceType", CatalogResourceTypeCode.getType(suffix));
		r.setName(ResourceBL.generateResourceFileName(r) + "." + suffix);
		r.setPath(ResourceBL.getResourceRelativeDirectory(siteID, r.getResourceType(), null) + r.getName());
		r.setLogoFile(ZImageUtil.getThumbnailPath(r.getPath(), 120, 120));
		r.setAddTime(new Date());
		r.setAddUser(userName);
		tran.insert(r);
		return r;
	}
}
