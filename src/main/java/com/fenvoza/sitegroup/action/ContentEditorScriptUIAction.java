/*
 * UI extension that adds the site group script fragment to the content editor page; it is always
 * usable.
 */
package com.fenvoza.sitegroup.action;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.action.ZhtmlExtendAction;

/**
 * 文章编辑页面UI扩充点
 */
public class ContentEditorScriptUIAction extends ZhtmlExtendAction {
	@Override
	public void execute(ZhtmlContext context) throws ExtendException {
		context.include("sitegroup/contentEditorScriptExtend.zhtml");
	}

	@Override
	public boolean isUsable() {
		// No condition is checked, so the script is included on every editor page that offers this
		// point.
		return true;
	}
}
