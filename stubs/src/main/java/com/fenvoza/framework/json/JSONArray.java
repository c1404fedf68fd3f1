package com.fenvoza.framework.json;

import java.util.ArrayList;

/**
 * Stands in for the host's JSONArray.
 */
public class JSONArray extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
}
