package com.fenvoza.contentcore.util;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.schema.ZCSite;

import java.io.File;

/**
 * Stands in for the host's site lookups: a site's root is the configured site.root folder plus
 * the site's Path.
 */
public class SiteUtil {
	public static ZCSite getDAO(long id) {
		ZCSite site = new ZCSite();
		site.set("ID", id);
		return site.fill() ? site : null;
	}

	public static String getName(long id) {
		ZCSite site = getDAO(id);
		return site == null ? null : site.getName();
	}

	public static String getPath(long id) {
		ZCSite site = getDAO(id);
		return site == null ? null : site.getPath();
	}

	public static String getSiteRoot(long id) {
		return FileUtil.normalizePath(new File(Config.getValue("site.root")).getAbsolutePath() + "/" + getPath(id) + "/");
	}
}
