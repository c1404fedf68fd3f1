/*
 * Extension action that is always usable and includes the site-group configuration page into the
 * rendered page.
 */
package com.fenvoza.sitegroup.extend;

import com.fenvoza.framework.extend.ExtendException;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.action.ZhtmlExtendAction;

public class SiteConfigUIAction extends ZhtmlExtendAction {

	@Override
	public boolean isUsable() {
		return true;
	}

	@Override
	public void execute(ZhtmlContext context) throws ExtendException {
		context.include("sitegroup/siteConfigExtend.zhtml");
	}
}
