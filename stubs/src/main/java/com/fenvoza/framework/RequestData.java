package com.fenvoza.framework;

import com.fenvoza.framework.collection.Mapx;

/**
 * Stands in for the host's RequestData: the request's parameters.
 */
public class RequestData extends Mapx<String, Object> {
	private static final long serialVersionUID = 1L;
}
