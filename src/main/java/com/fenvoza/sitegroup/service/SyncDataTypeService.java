/*
 * Extension service for ISyncDataType implementations; getInstance returns the instance located by
 * the base class's findInstance.
 */
package com.fenvoza.sitegroup.service;

import com.fenvoza.framework.extend.AbstractExtendService;
import com.fenvoza.sitegroup.ISyncDataType;

public class SyncDataTypeService extends AbstractExtendService<ISyncDataType> {

	public static SyncDataTypeService getInstance() {
		return findInstance(SyncDataTypeService.class);
	}
}
