package com.fenvoza.platform.util;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.Q;
import com.fenvoza.schema.ZDCode;

/**
 * Stands in for the host's code cache: reads the code items from ZDCode.
 */
public class CodeCache {
	public static Mapx<String, ZDCode> getMapx(String codeType) {
		Mapx<String, ZDCode> map = new Mapx<String, ZDCode>();
		for (ZDCode code : new ZDCode().query(new Q("where CodeType=? and ParentCode=? order by CodeOrder", codeType, codeType))) {
			map.put(code.getCodeValue(), code);
		}
		return map;
	}
}
