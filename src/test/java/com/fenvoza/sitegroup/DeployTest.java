package com.fenvoza.sitegroup;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.StringUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.sql.Timestamp;

import static com.fenvoza.sitegroup.HostSupport.*;
import static org.junit.Assert.*;

public class DeployTest {
	private static final String ALLOW = "AllowSiteGroupDeploy=Y";

	@BeforeClass
	public static void start() throws Exception {
		HostSupport.start();
		setConfig("com.fenvoza.sitegroup.config.InnerDeployFromNow=N\n");
	}

	@AfterClass
	public static void restore() throws Exception {
		setConfig("");
	}

	private static long task(long catalogID, String modify, String deployType, DataTable targets) throws Throwable {
		String name = "task" + catalogID + "-" + System.nanoTime();
		call("SiteGroupDeploy.save", "Name", name, "SiteID", 1, "CatalogID", catalogID, "Status", "Y", "DeployType", deployType, "SyncArticleModify", modify,
				"AfterSyncStatus", 30, "AfterModifyStatus", 20, "Data", targets);
		return query(false, "select ID from ZCInnerDeploy where Name=?", name).getLong(0, "ID");
	}

	private static String run(long taskID, Object... more) throws Throwable {
		Object[] args = new Object[more.length + 2];
		args[0] = "ID";
		args[1] = taskID;
		System.arraycopy(more, 0, args, 2, more.length);
		return await(call("SiteGroupDeploy.execute", args));
	}

	private static void sql(String sql, Object... args) throws Exception {
		try (java.sql.Connection conn = com.fenvoza.framework.data.DBUtil.getConnection()) {
			com.fenvoza.framework.data.DBUtil.execute(conn, sql, java.util.Arrays.asList(args));
		}
	}

	private static DataTable copies(boolean onRemote, long catalogID) throws Exception {
		return query(onRemote, "select c.*, a.BodyText from ZCContent c left join ZCArticle a on a.ID=c.ID where CatalogID=? order by ClusterSource", catalogID);
	}

	@Test
	public void tasksAreSavedListedOpenedAndDeleted() throws Throwable {
		catalog(false, 200, "Article", "");
		long id = task(200, "N", "auto", targets(new Object[] { "localhost", 1, "site", 201, "c201", "", 0 },
				new Object[] { "localhost", 1, "site", 200, "c200", "", 0 }));
		DataTable tree = (DataTable) call("SiteGroupDeploy.bindTaskTree").get("Data");
		assertTrue(tree.filter(dr -> dr.getLong("ID") == id).getRowCount() == 1);
		Mapx<String, Object> init = call("SiteGroupDeploy.init", "ID", id);
		assertEquals("c200", init.getString("CatalogName"));
		assertEquals("已发布", init.getString("AfterSyncStatusName"));
		// The row pointing at the task's own catalog on this host is dropped on save.
		DataTable rows = (DataTable) call("SiteGroupDeploy.bindTargetCatalog", "ID", id).get("Data");
		assertEquals(1, rows.getRowCount());
		assertEquals(201, rows.getLong(0, "CatalogID"));
		assertEquals(1, call("SiteGroupDeploy.del", "ID", id).getInt("Status"));
		assertEquals(0, query(false, "select * from ZCInnerDeploy where ID=?", id).getRowCount());
		assertEquals(1, query(false, "select * from BZCInnerDeploy where ID=?", id).getRowCount());
	}

	@Test
	public void localRunCopiesNewArticlesWithResourcesOnce() throws Throwable {
		catalog(false, 210, "Article", "");
		catalog(false, 211, "Article", ALLOW);
		String path = picture(false, 2100, 210, 2100);
		String thumb = path.replace(".png", "_120x120.png");
		article(false, 2100, 210, "first", "<img src=\"preview/site1/" + thumb + "\"><img src=\"preview/site1/" + path + "\">", 30);
		sql("update ZCContent set LogoFile=? where ID=?", path, 2100);
		long id = task(210, "N", "auto", targets(new Object[] { "localhost", 1, "site", 211, "c211", "", 0 }));
		assertEquals("执行成功", run(id));
		DataTable dt = copies(false, 211);
		assertEquals(1, dt.getRowCount());
		assertEquals(30, dt.getLong(0, "Status"));
		DataTable res = query(false, "select * from ZCResources where CatalogID=211");
		String newPath = res.getString(0, "Path");
		assertEquals("1,210,2100", res.getString(0, "ClusterSource"));
		assertTrue(new File("target/test-hostA/wwwroot/site1/" + newPath).exists());
		assertEquals(newPath, dt.getString(0, "LogoFile"));
		String body = dt.getString(0, "BodyText");
		assertTrue(body, body.contains("\"preview/site1/" + newPath + "\""));
		assertTrue(body, body.contains("\"preview/site1/" + newPath.replace(".png", "_500x375.png") + "\""));
		DataTable targets = DataTableUtil.txtToDataTable(query(false, "select TargetCatalog from ZCInnerDeploy where ID=?", id).getString(0, "TargetCatalog"), null, "\t", "\n");
		assertTrue(targets.getLong(0, "LastTime") > 0);
		assertTrue(targets.getString(0, "TaskMessage").contains("LastContentID"));
		// A second run sends only what is new.
		article(false, 2101, 210, "second", "", 30);
		run(id);
		assertEquals(2, copies(false, 211).getRowCount());
		assertNull(copies(false, 211).get(0).get("ModifyTime"));
		// RestartFlag starts over: the copies already there are updated.
		run(id, "RestartFlag", "Y");
		assertEquals(2, copies(false, 211).getRowCount());
		assertEquals(20, copies(false, 211).getLong(0, "Status"));
	}

	@Test
	public void remoteRunReachesTheOtherHostWithFiles() throws Throwable {
		String remote = remote();
		catalog(false, 220, "Article", "");
		catalog(true, 221, "Article", ALLOW);
		String path = picture(false, 2200, 220, 2200);
		article(false, 2200, 220, "far", "<img src=\"preview/site1/" + path + "\">", 30);
		long id = task(220, "N", "auto", targets(new Object[] { remote, 1, "site", 221, "c221", "", 0 }));
		assertEquals("执行成功", run(id));
		DataTable dt = copies(true, 221);
		assertEquals(1, dt.getRowCount());
		String newPath = query(true, "select Path from ZCResources where CatalogID=221").getString(0, "Path");
		assertTrue(new File("target/test-hostB/wwwroot/site2/" + newPath).length() > 0);
		assertTrue(dt.getString(0, "BodyText"), dt.getString(0, "BodyText").contains("preview/site2/" + newPath));
	}
}
