package com.fenvoza.framework;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.json.JSONArray;

/**
 * Stands in for the host's UIFacade: a page method's request and response.
 */
public abstract class UIFacade {
	protected RequestData Request = new RequestData();
	protected Mapx<String, Object> Response = new Mapx<String, Object>();

	public String $V(String key) {
		return Request.getString(key);
	}

	public long $L(String key) {
		return Request.getLong(key);
	}

	public JSONArray $A(String key) {
		return (JSONArray) Request.get(key);
	}

	public void $S(String key, Object value) {
		Response.put(key, value);
	}

	public void success(String message) {
		Response.put("Status", 1);
		Response.put("Message", message);
	}

	public void fail(String message) {
		Response.put("Status", 0);
		Response.put("Message", message);
	}
}
