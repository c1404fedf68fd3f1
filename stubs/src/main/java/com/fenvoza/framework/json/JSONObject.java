package com.fenvoza.framework.json;

import com.fenvoza.framework.collection.Mapx;

/**
 * Stands in for the host's JSONObject: a Mapx that writes itself as JSON.
 */
public class JSONObject extends Mapx<String, Object> {
	private static final long serialVersionUID = 1L;

	public String toJSONString() {
		return JSON.toJSONString(this);
	}
}
