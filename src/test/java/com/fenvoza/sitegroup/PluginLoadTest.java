/*
 * Verifies that starting host A loads the site-group plug-in: its three sync data types are
 * registered, the extension registry holds its properties, config items, scheduled task and UI
 * classes, and a plug-in method answers over HTTP at host A's own address.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.misc.FrameworkUI;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.sitegroup.item.ArticleSyncDataType;
import com.fenvoza.sitegroup.item.FileSyncDataType;
import com.fenvoza.sitegroup.item.ImageSyncDataType;
import com.fenvoza.sitegroup.service.SyncDataTypeService;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PluginLoadTest {
	@BeforeClass
	public static void start() throws Exception {
		HostSupport.start();
	}

	@Test
	public void startRegistersTheDescriptorsItemsAndServesThem() throws Exception {
		SyncDataTypeService service = SyncDataTypeService.getInstance();
		assertTrue(service.get("Article") instanceof ArticleSyncDataType);
		assertTrue(service.get("Image") instanceof ImageSyncDataType);
		assertTrue(service.get("File") instanceof FileSyncDataType);
		ExtendManager em = ExtendManager.getInstance();
		// Exact counts, so adding a property or config item changes these numbers.
		assertEquals(3, em.getItems("PropertyService").size());
		assertEquals(2, em.getItems("ConfigService").size());
		assertTrue(em.getItems("ScheduleService").containsKey("com.fenvoza.sitegroup.bl.InnerSyncTask"));
		assertTrue(em.getItems("UI").keySet().containsAll(java.util.Arrays.asList("SiteGroupDeploy", "SiteGroupGather", "SiteGroup", "GroupCatalogList")));
		// The launcher serves the plug-in's methods over HTTP.
		@SuppressWarnings("unchecked")
		Mapx<String, Object> map = (Mapx<String, Object>) FrameworkUI.callRemoteMethod(HostSupport.LOCAL, "SiteGroup.getStatus",
				HostSupport.request("First", true));
		// getStatus with First true answers three statuses, the same rows PickerTest checks
		// in-process.
		assertEquals(3, ((DataTable) map.get("Data")).getRowCount());
	}
}
