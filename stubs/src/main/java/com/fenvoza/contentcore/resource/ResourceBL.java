package com.fenvoza.contentcore.resource;

import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCResources;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stands in for the host's resource logic: a resource file is upload/type/yyyy/MM/dd/ID.suffix
 * under its site's root.
 */
public class ResourceBL {
	public static long getResourcesMaxID() {
		return NoUtil.getMaxID("ResourceID");
	}

	public static String generateResourceFileName(ZCResources r) {
		return String.valueOf(r.getID());
	}

	public static String getResourceRelativeDirectory(long siteID, String type, Date date) {
		return "upload/" + type + "/" + new SimpleDateFormat("yyyy/MM/dd").format(date == null ? new Date() : date) + "/";
	}

	public static void copyResourceFile(File file, ZCResources resource) {
		String path = SiteUtil.getSiteRoot(resource.getSiteID()) + resource.getPath();
		FileUtil.copy(file.getPath(), path);
		ZImageUtil.saveThumbnail(path);
	}
}
