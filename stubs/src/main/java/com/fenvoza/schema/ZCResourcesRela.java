package com.fenvoza.schema;

import com.fenvoza.framework.orm.DAO;

/**
 * Stands in for the host's resource relation table ZCResourcesRela; columns come from the database.
 */
public class ZCResourcesRela extends DAO<ZCResourcesRela> {
	public long getResourceID() {
		return getLongValue("ResourceID");
	}

	public void setContentID(Object v) {
		set("ContentID", v);
	}

	public void setResourceID(Object v) {
		set("ResourceID", v);
	}

	public void setContentType(Object v) {
		set("ContentType", v);
	}
}
