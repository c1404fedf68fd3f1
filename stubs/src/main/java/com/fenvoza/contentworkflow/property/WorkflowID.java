package com.fenvoza.contentworkflow.property;

import com.fenvoza.contentcore.property.PropertyUtil;

/**
 * Stands in for the host's catalog workflow property (0: none).
 */
public class WorkflowID {
	public static long getValue(String props) {
		String v = PropertyUtil.getValue(props, "WorkflowID");
		return v == null ? 0 : Long.parseLong(v);
	}
}
