/*
 * UI extension that adds the site group catalog configuration fragment to the catalog page; it is
 * always usable.
 */
package com.fenvoza.sitegroup.action;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.action.ZhtmlExtendAction;

/**
 * 栏目扩展参数UI接口
 */
public class CatalogConfigUIAction extends ZhtmlExtendAction {
	@Override
	public void execute(ZhtmlContext context) throws ExtendException {
		context.include("sitegroup/catalogConfigExtend.zhtml");
	}

	@Override
	public boolean isUsable() {
		// No condition is checked, so the fragment is shown wherever this extension point applies.
		return true;
	}
}
