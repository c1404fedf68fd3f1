/*
 * UI extension that adds the site group script fragment to the content list page; it is always
 * usable.
 */
package com.fenvoza.sitegroup.action;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.action.ZhtmlExtendAction;

/**
 * 文章列表页面UI扩充点
 */
public class ContentListScriptUIAction extends ZhtmlExtendAction {
	@Override
	public void execute(ZhtmlContext context) throws ExtendException {
		context.include("sitegroup/contentListScriptExtend.zhtml");
	}

	@Override
	public boolean isUsable() {
		// No condition is checked, so the script is included on every list page that offers this
		// point.
		return true;
	}
}
