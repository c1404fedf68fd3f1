package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.AbstractCoreDataUser;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.schema.ZCSite;

/**
 * Stands in for the host's site editor: only the deletion of a site (ID), after every registered
 * core data user's onSiteDelete, in one transaction.
 */
@Alias("Site")
public class SiteUI extends UIFacade {
	public void del() {
		ZCSite site = SiteUtil.getDAO($L("ID"));
		if (site == null) {
			fail(Lang.get("Common.InvalidID"));
			return;
		}
		Transaction tran = new Transaction();
		for (Object user : ExtendManager.getInstance().getItems(AbstractCoreDataUser.SERVICE).values()) {
			((AbstractCoreDataUser) user).onSiteDelete(site, tran);
		}
		tran.add(site, Transaction.DELETE);
		if (tran.commit()) {
			success(Lang.get("Common.DeleteSuccess"));
		} else {
			fail(Lang.get("Common.DeleteFailed"));
		}
	}
}
