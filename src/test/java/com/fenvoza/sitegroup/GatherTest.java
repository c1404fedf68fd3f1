/*
 * Integration tests for gather tasks, which pull contents from source catalogs into the task's own
 * catalog. Tasks are saved through the save helper. The sync is run by calling
 * InnerSyncTask.execute directly and joining its worker threads. Tasks are named gt-… so the
 * @After step can disable them, and the config is reset to empty before each test and after the
 * class. Assertions read copies from ZCContent in ClusterSource order, files from each host's
 * wwwroot, and the task's first target row, whose LastTime and TaskMessage hold the sync cursor.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.sitegroup.bl.InnerSyncTask;
import com.fenvoza.sitegroup.config.InnerDeployFromNow;
import com.fenvoza.sitegroup.config.SyncDataLimitConfig;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;

import static com.fenvoza.sitegroup.HostSupport.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Gather tasks saved through SiteGroupGather.save and run by the scheduled sync; catalogs 300-399,
 * contents and resources 3000-3999.
 */
public class GatherTest {
	@BeforeClass
	public static void start() throws Exception {
		HostSupport.start();
	}

	@Before
	public void defaultConfig() throws Exception {
		HostSupport.setConfig("");
	}

	@After
	public void disableTasks() throws Exception {
		// The sync runs every enabled task of the database, so each test's tasks stop with it.
		sql("update ZCInnerGather set Status='N' where Name like 'gt-%'");
		sql("update ZCInnerDeploy set Status='N' where Name like 'gt-%'");
	}

	@AfterClass
	public static void restoreConfig() throws Exception {
		HostSupport.setConfig("");
	}

	@Test
	public void localGatherBringsNewContentsAndFilesThenOnlyWhatIsNew() throws Throwable {
		// With InnerDeployFromNow set to Y, the new task ignores content 3001, which was added
		// before the task.
		HostSupport.setConfig(InnerDeployFromNow.ID + "=Y\n");
		HostSupport.catalog(false, 301, "Article", "AllowSiteGroupGather=Y");
		HostSupport.catalog(false, 302, "Article", "");
		HostSupport.article(false, 3001, 301, "before the task", "<p>old</p>", 30);
		String task = save("SiteGroupGather", "gt-local", 302, "Y", "N", row("localhost", 301, ""));
		// A task with no recorded sync starts from its AddTime; the pause puts the next content
		// clearly after it.
		Thread.sleep(1100);
		HostSupport.article(false, 3002, 301, "first", "<p>one</p>", 30);
		String path = HostSupport.picture(false, 3002, 301, 3002);
		long before = System.currentTimeMillis();
		sync();
		DataTable dt = contents(302);
		assertEquals(1, dt.getRowCount());
		assertEquals("1,301,3002", dt.getString(0, "ClusterSource"));
		assertEquals(20, dt.getLong(0, "Status"));
		DataTable res = HostSupport.query(false, "select * from ZCResources where CatalogID=302");
		assertEquals(1, res.getRowCount());
		assertArrayEquals(file(false, path), file(false, res.getString(0, "Path")));
		assertEquals(res.getLong(0, "ID"), HostSupport.query(false, "select ResourceID from ZCResourcesRela where ContentID=?", dt.getLong(0, "ID"))
				.getLong(0, "ResourceID"));
		DataRow row = target(task);
		long lastTime = row.getLong("LastTime");
		assertTrue(lastTime >= before);
		// Once the whole batch is taken, the TaskMessage cursor is back at zero, and LastTime
		// marks how far the task has got.
		assertEquals("{\"LastTaskTime\":0,\"LastContentID\":0}", row.getString("TaskMessage"));

		Thread.sleep(1100);
		HostSupport.article(false, 3003, 301, "second", "<p>two</p>", 30);
		sync();
		dt = contents(302);
		assertEquals(2, dt.getRowCount());
		assertEquals("1,301,3003", dt.getString(1, "ClusterSource"));
		// Gathered again, the first copy would have been saved with a ModifyTime.
		assertNull(dt.get(0).get("ModifyTime"));
		// The second sync moves LastTime forward, so the next run starts later again.
		assertTrue(target(task).getLong("LastTime") > lastTime);
	}

	@Test
	public void httpGatherTakesContentsFromTheOtherHostAndFetchesTheirFiles() throws Throwable {
		HostSupport.remote();
		HostSupport.catalog(true, 311, "Article", "AllowSiteGroupGather=Y\nSiteGroupPassword=k311");
		String path = HostSupport.picture(true, 3011, 311, 3011);
		HostSupport.article(true, 3011, 311, "remote", "<img src=\"preview/site2/" + path + "\">", 30);
		HostSupport.catalog(false, 312, "Article", "");
		// Saved after the content: with InnerDeployFromNow N a new task starts from the epoch.
		save("SiteGroupGather", "gt-http", 312, "Y", "N", row(HostSupport.REMOTE, 311, "k311"));
		sync();
		DataTable dt = contents(312);
		assertEquals(1, dt.getRowCount());
		assertEquals("1,311,3011", dt.getString(0, "ClusterSource"));
		assertEquals(20, dt.getLong(0, "Status"));
		DataTable res = HostSupport.query(false, "select * from ZCResources where CatalogID=312");
		assertEquals(1, res.getRowCount());
		assertArrayEquals(file(true, path), file(false, res.getString(0, "Path")));
		// The copy's LogoFile points at a file that was fetched as well.
		assertTrue(file(false, res.getString(0, "LogoFile")).length > 0);
		// The body's picture is the sender's path under the sender's preview prefix.
		String body = HostSupport.query(false, "select BodyText from ZCArticle where ID=?", dt.getLong(0, "ID")).getString(0, "BodyText");
		assertEquals("<img src=\"preview/site1/" + res.getString(0, "Path") + "\">", body);
	}

	@Test
	public void syncRunsEnabledGathersBeforeDeploysAndSkipsDisabledTasks() throws Throwable {
		HostSupport.catalog(false, 321, "Article", "AllowSiteGroupGather=Y");
		HostSupport.catalog(false, 322, "Article", "");
		for (long id = 323; id <= 325; id++) {
			HostSupport.catalog(false, id, "Article", "AllowSiteGroupDeploy=Y");
		}
		HostSupport.article(false, 3021, 321, "chain", "<p>on</p>", 30);
		save("SiteGroupGather", "gt-chain", 322, "Y", "N", row("localhost", 321, ""));
		// The disabled gather would fill catalog 324 and the disabled deploy would fill 325, so
		// both must stay empty.
		save("SiteGroupGather", "gt-chain-off", 324, "N", "N", row("localhost", 321, ""));
		save("SiteGroupDeploy", "gt-chain-deploy", 322, "Y", "N", row("localhost", 323, ""));
		save("SiteGroupDeploy", "gt-chain-deploy-off", 322, "N", "N", row("localhost", 325, ""));
		sync();
		assertEquals(1, contents(322).getRowCount());
		// Deployed in the same run as it was gathered: the gathers went first.
		DataTable dt = contents(323);
		assertEquals(1, dt.getRowCount());
		// The deploy copy's ClusterSource names catalog 322 and the ID of the copy just gathered
		// there.
		assertEquals("1,322," + contents(322).getLong(0, "ID"), dt.getString(0, "ClusterSource"));
		assertEquals(0, contents(324).getRowCount());
		assertEquals(0, contents(325).getRowCount());
	}

	@Test
	public void httpGatherMovesTheSendersBatchCursorAcrossRuns() throws Throwable {
		// The sender's config gives the batch size and host B reads its config once, at start: the
		// source is this host, called over HTTP at its own address.
		HostSupport.setConfig(SyncDataLimitConfig.ID + "=2\n");
		HostSupport.catalog(false, 331, "Article", "AllowSiteGroupGather=Y");
		HostSupport.catalog(false, 332, "Article", "");
		for (long id = 3031; id <= 3035; id++) {
			HostSupport.article(false, id, 331, "batch " + id, "<p>b</p>", 30);
		}
		String task = save("SiteGroupGather", "gt-batch", 332, "Y", "N", row(HostSupport.LOCAL, 331, ""));
		int[] counts = { 2, 4, 5 };
		// LastContentID is the last content sent in each batch of two: 3032, then 3034, then 0
		// once the source is used up.
		long[] cursors = { 3032, 3034, 0 };
		for (int i = 0; i < counts.length; i++) {
			sync();
			assertEquals(counts[i], contents(332).getRowCount());
			assertEquals(cursors[i], JSON.parseJSONObject(target(task).getString("TaskMessage")).getLong("LastContentID"));
		}
	}

	@Test
	public void syncArticleModifyCarriesChangedOfflineAndDeletedContents() throws Throwable {
		HostSupport.catalog(false, 341, "Article", "AllowSiteGroupGather=Y");
		HostSupport.catalog(false, 342, "Article", "");
		for (long id = 3041; id <= 3043; id++) {
			HostSupport.article(false, id, 341, "modify " + id, "<p>m</p>", 30);
		}
		save("SiteGroupGather", "gt-modify", 342, "Y", "Y", row("localhost", 341, ""));
		sync();
		assertEquals(3, contents(342).getRowCount());
		Timestamp now = new Timestamp(System.currentTimeMillis());
		sql("update ZCContent set Title='changed', ModifyTime=? where ID=3041", now);
		sql("update ZCContent set Status=40, ModifyTime=? where ID=3042", now);
		sql("insert into BZCContent select *, ? from ZCContent where ID=3043", now);
		sql("delete from ZCContent where ID=3043");
		sync();
		DataTable dt = contents(342);
		assertEquals(2, dt.getRowCount());
		assertEquals("changed", dt.getString(0, "Title"));
		// 30 is the task's AfterModifyStatus, because save() passes 20 for sync and 30 for modify.
		assertEquals(30, dt.getLong(0, "Status"));
		assertEquals(40, dt.getLong(1, "Status"));
		// Exactly one backup row carries the copy's ClusterSource, so the copy of the deleted
		// source was backed up when it was removed.
		assertEquals(1, HostSupport.query(false, "select * from BZCContent where ClusterSource='1,341,3043'").getRowCount());
	}

	@Test
	public void aRefusingSourceStopsTheGatherAndNothingIsWritten() throws Throwable {
		HostSupport.remote();
		HostSupport.catalog(false, 351, "Article", "AllowSiteGroupGather=N");
		HostSupport.catalog(false, 352, "Article", "AllowSiteGroupGather=Y\nSiteGroupPassword=k352");
		HostSupport.catalog(false, 353, "Article", "");
		HostSupport.catalog(false, 354, "Article", "AllowSiteGroupGather=Y");
		HostSupport.catalog(true, 355, "Article", "AllowSiteGroupGather=N");
		HostSupport.catalog(true, 356, "Article", "AllowSiteGroupGather=Y\nSiteGroupPassword=k356");
		for (long id : new long[] { 351, 352, 354, 355, 356 }) {
			// id >= 355 selects the remote catalogs, and each content ID is the catalog ID times
			// ten, e.g. 3510.
			HostSupport.article(id >= 355, id * 10, id, "refused " + id, "<p>r</p>", 30);
		}
		// The first task's second row would be gathered if the refusal of its first did not stop it.
		String[] tasks = { save("SiteGroupGather", "gt-refused", 353, "Y", "N", row("localhost", 351, ""), row("localhost", 354, "")),
				save("SiteGroupGather", "gt-wrong-key", 353, "Y", "N", row("localhost", 352, "bad")),
				save("SiteGroupGather", "gt-http-refused", 353, "Y", "N", row(HostSupport.REMOTE, 355, "")),
				save("SiteGroupGather", "gt-http-wrong-key", 353, "Y", "N", row(HostSupport.REMOTE, 356, "bad")) };
		// Each task's target text before the sync. If it is the same afterwards, the sync wrote no
		// time or cursor for the task.
		String[] saved = new String[tasks.length];
		for (int i = 0; i < tasks.length; i++) {
			saved[i] = text(tasks[i]);
		}
		sync();
		assertEquals(0, contents(353).getRowCount());
		for (int i = 0; i < tasks.length; i++) {
			assertEquals(saved[i], text(tasks[i]));
		}
	}

	@Test
	public void aSourceOfATypeWithoutSyncIsPassedAndTheNextRowGathered() throws Throwable {
		// A Link catalog is a source type with no sync. The test expects it to be passed so that
		// the next row, 362, is still gathered.
		HostSupport.catalog(false, 361, "Link", "AllowSiteGroupGather=Y");
		HostSupport.catalog(false, 362, "Article", "AllowSiteGroupGather=Y");
		HostSupport.catalog(false, 363, "Article", "");
		HostSupport.article(false, 3062, 362, "after link", "<p>l</p>", 30);
		save("SiteGroupGather", "gt-link", 363, "Y", "N", row("localhost", 361, ""), row("localhost", 362, ""));
		sync();
		assertEquals(1, contents(363).getRowCount());
	}

	/**
	 * Saves a task of the site for the catalog through the UI (alias SiteGroupGather or
	 * SiteGroupDeploy), its rows the other catalogs; gives its name.
	 */
	private static String save(String alias, String name, long catalogID, String status, String modify, Object[]... rows) throws Throwable {
		// A Status of 1 in the reply means the save succeeded. Unlike DeployTest, tasks here use
		// AfterSyncStatus 20 and AfterModifyStatus 30.
		assertEquals(1, HostSupport.call(alias + ".save", "Name", name, "SiteID", 1, "CatalogID", catalogID, "Status", status, "DeployType", "auto",
				"SyncArticleModify", modify, "AfterSyncStatus", 20, "AfterModifyStatus", 30, "Data", HostSupport.targets(rows)).getInt("Status"));
		return name;
	}

	private static Object[] row(String serverAddr, long catalogID, String password) {
		// The fields are the server address, site 1, the site name, the catalog, its name "c" plus
		// the ID, the password and 0.
		return new Object[] { serverAddr, 1, "site", catalogID, "c" + catalogID, password, 0 };
	}

	/**
	 * Runs the scheduled sync as the scheduler does and waits for its worker thread.
	 */
	private static void sync() throws InterruptedException {
		new InnerSyncTask().execute();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads whose class is nested in InnerSyncTask are the sync's workers. Joining each
			// one waits until the run has finished, and threads of other classes are not waited
			// for.
			if (t.getClass().getEnclosingClass() == InnerSyncTask.class) {
				t.join();
			}
		}
	}

	private static DataTable contents(long catalogID) throws Exception {
		return HostSupport.query(false, "select * from ZCContent where CatalogID=? order by ClusterSource", catalogID);
	}

	private static String text(String task) throws Exception {
		return HostSupport.query(false, "select TargetCatalog from ZCInnerGather where Name=?", task).getString(0, "TargetCatalog");
	}

	private static DataRow target(String task) throws Exception {
		// Parses the stored target text, with tabs between columns and newlines between rows, and
		// returns the first row.
		return DataTableUtil.txtToDataTable(text(task), null, "\t", "\n").get(0);
	}

	private static byte[] file(boolean onRemote, String path) throws Exception {
		// Host A serves site1 and host B, the remote one, serves site2, each under its own
		// wwwroot.
		return Files.readAllBytes(Paths.get("target/test-host" + (onRemote ? "B/wwwroot/site2/" : "A/wwwroot/site1/") + path));
	}
}
