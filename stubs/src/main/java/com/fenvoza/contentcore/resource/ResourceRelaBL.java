package com.fenvoza.contentcore.resource;

import com.fenvoza.framework.data.Transaction;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZCResourcesRela;

/**
 * Stands in for the host's resource relations.
 */
public class ResourceRelaBL {
	public static void addRelationship(long contentID, String contentType, ZCResources resource, Transaction tran) {
		ZCResourcesRela rela = new ZCResourcesRela();
		rela.setContentID(contentID);
		rela.setResourceID(resource.getID());
		rela.setContentType(contentType);
		tran.insert(rela);
	}
}
