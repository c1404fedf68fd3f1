package com.fenvoza.platform.meta;

import com.fenvoza.framework.collection.Mapx;

/**
 * Stands in for the host's meta data reader; the stand-in keeps no meta data.
 */
public class MetaUtil {
	public static Mapx<String, Object> getExtendData(String pk, long modelID) {
		return new Mapx<String, Object>();
	}
}
