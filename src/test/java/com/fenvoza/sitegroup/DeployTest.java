/*
 * Integration tests for site-group deploy tasks, driven through the SiteGroupDeploy UI calls
 * against the hosts that HostSupport starts. Each test saves a task with its target rows and
 * executes it. It then checks the copies in the target catalog, the copied files on disk and the
 * cursor stored in the task's target text. Three helpers carry every test: task saves a task and
 * finds its ID, run executes it and waits, and copies reads a catalog's contents in ClusterSource
 * order. Every test uses its own catalog and content IDs, so rows left by other tests do not
 * change its counts.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.StringUtil;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Date;

import static com.fenvoza.sitegroup.HostSupport.*;
import static org.junit.Assert.*;

public class DeployTest {
	/**
	 * A catalog property that lets a catalog receive deploys. Targets without it refuse, as
	 * refusalsEndTheRunAndWriteNothing expects.
	 */
	private static final String ALLOW = "AllowSiteGroupDeploy=Y";

	@BeforeClass
	public static void start() throws Exception {
		HostSupport.start();
		// The default config: new tasks and pushes start from the epoch.
		setConfig("");
	}

	/**
	 * Saves an enabled task of site 1 with AfterSyncStatus 30 and AfterModifyStatus 20. The
	 * nanoTime suffix makes the name unique, so the select by Name returns exactly this task.
	 */
	private static long task(long catalogID, String modify, String deployType, DataTable targets) throws Throwable {
		String name = "task" + catalogID + "-" + System.nanoTime();
		call("SiteGroupDeploy.save", "Name", name, "SiteID", 1, "CatalogID", catalogID, "Status", "Y", "DeployType", deployType, "SyncArticleModify", modify,
				"AfterSyncStatus", 30, "AfterModifyStatus", 20, "Data", targets);
		return query(false, "select ID from ZCInnerDeploy where Name=?", name).getLong(0, "ID");
	}

	/**
	 * Puts ID and the task ID in front of any extra request pairs. For example, run(5,
	 * "RestartFlag", "Y") sends ID, 5, RestartFlag, Y. await gives the execution's final message,
	 * such as 执行成功.
	 */
	private static String run(long taskID, Object... more) throws Throwable {
		Object[] args = new Object[more.length + 2];
		args[0] = "ID";
		args[1] = taskID;
		System.arraycopy(more, 0, args, 2, more.length);
		return await(call("SiteGroupDeploy.execute", args));
	}

	private static DataTable copies(boolean onRemote, long catalogID) throws Exception {
		// The left join keeps contents without an article row, whose BodyText is then null.
		// ClusterSource ends in the source content ID, so sorting on it lists the copies in source
		// order.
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
		// 已发布 is the name shown for status 30, the AfterSyncStatus that task() saves.
		assertEquals("已发布", init.getString("AfterSyncStatusName"));
		// The row pointing at the task's own catalog on this host is dropped on save.
		DataTable rows = (DataTable) call("SiteGroupDeploy.bindTargetCatalog", "ID", id).get("Data");
		assertEquals(1, rows.getRowCount());
		assertEquals(201, rows.getLong(0, "CatalogID"));
		assertEquals(1, call("SiteGroupDeploy.del", "ID", id).getInt("Status"));
		assertEquals(0, query(false, "select * from ZCInnerDeploy where ID=?", id).getRowCount());
		// Deleting a task moves its row into BZCInnerDeploy; the row is kept there.
		assertEquals(1, query(false, "select * from BZCInnerDeploy where ID=?", id).getRowCount());
	}

	@Test
	public void localRunCopiesNewArticlesWithResourcesOnce() throws Throwable {
		catalog(false, 210, "Article", "");
		catalog(false, 211, "Article", ALLOW);
		String path = picture(false, 2100, 210, 2100);
		// The body refers to both a _120x120 thumbnail and the original, so the copy has to
		// rewrite both references.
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
		// The thumbnail reference is rewritten to a _500x375 variant of the new path, not to a
		// _120x120 one.
		assertTrue(body, body.contains("\"preview/site1/" + newPath.replace(".png", "_500x375.png") + "\""));
		// The targets are stored as tab- and newline-separated text. After a run, the row carries
		// LastTime and a TaskMessage with LastContentID, which is the cursor for the next run.
		DataTable targets = DataTableUtil.txtToDataTable(query(false, "select TargetCatalog from ZCInnerDeploy where ID=?", id).getString(0, "TargetCatalog"), null, "\t", "\n");
		assertTrue(targets.getLong(0, "LastTime") > 0);
		assertTrue(targets.getString(0, "TaskMessage").contains("LastContentID"));
		// A second run sends only what is new.
		article(false, 2101, 210, "second", "", 30);
		run(id);
		assertEquals(2, copies(false, 211).getRowCount());
		// The copy of 2100 sorts first and still has no ModifyTime, so the second run did not send
		// it again.
		assertNull(copies(false, 211).get(0).get("ModifyTime"));
		// RestartFlag starts over: the copies already there are updated.
		run(id, "RestartFlag", "Y");
		assertEquals(2, copies(false, 211).getRowCount());
		// Updated copies take the task's AfterModifyStatus of 20 instead of 30.
		assertEquals(20, copies(false, 211).getLong(0, "Status"));
	}

	@Test
	public void aThumbnailThatCannotBeMadeLeavesTheCopiedFileInTheBody() throws Throwable {
		catalog(false, 212, "Article", "");
		catalog(false, 213, "Article", ALLOW);
		String path = picture(false, 2120, 212, 2120);
		// Replaces the picture's bytes with text, so no thumbnail can be produced from the file.
		Files.write(Paths.get("target/test-hostA/wwwroot/site1/" + path), "no image".getBytes());
		article(false, 2120, 212, "t", "<img src=\"preview/site1/" + path.replace(".png", "_1.png") + "\">", 30);
		run(task(212, "N", "auto", targets(new Object[] { "localhost", 1, "site", 213, "c213", "", 0 })));
		String newPath = query(false, "select Path from ZCResources where CatalogID=213").getString(0, "Path");
		// The reference to the missing _1 variant falls back to the copied original's new path.
		assertEquals("<img src=\"preview/site1/" + newPath + "\">", copies(false, 213).getString(0, "BodyText"));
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
		// A length above zero shows that the file's bytes reached host B, not just its resource
		// row.
		assertTrue(new File("target/test-hostB/wwwroot/site2/" + newPath).length() > 0);
		// On the receiver, the body uses the receiving site's preview prefix, site2.
		assertTrue(dt.getString(0, "BodyText"), dt.getString(0, "BodyText").contains("preview/site2/" + newPath));
	}

	@Test
	public void contentPushGoesToOneTargetOrToTheSavedTargets() throws Throwable {
		catalog(false, 230, "Article", "");
		catalog(false, 231, "Article", ALLOW);
		catalog(false, 232, "Article", ALLOW + "\nSiteGroupPassword=k");
		article(false, 2300, 230, "chosen", "", 30);
		article(false, 2301, 230, "left", "", 30);
		// Pushes only content 2300 to one explicitly named target. The AfterSyncStatus of 20 given
		// here becomes the copy's status.
		await(call("SiteGroupDeploy.contentInnerDeploy", "SourceCatalog", 230, "ContentIDs", "2300", "SiteID", 1, "CatalogID", 231,
				"ServerAddr", "localhost", "Password", "", "AfterSyncStatus", 20));
		DataTable dt = copies(false, 231);
		assertEquals(1, dt.getRowCount());
		assertEquals("chosen", dt.getString(0, "Title"));
		assertEquals(20, dt.getLong(0, "Status"));
		// Saves catalog 232 as a standing target of 230, with the password k that catalog 232
		// demands.
		call("GroupCatalogList.save", "ServerAddr", "localhost", "SiteID", 1, "SrcCatalogID", 230, "CatalogID", 232, "Password", "k", "AfterSyncStatus", 30);
		DataTable saved = (DataTable) call("GroupCatalogList.bindList", "CatalogID", 230).get("Data");
		// With dIDs instead of an explicit target, the push goes to the saved target rows, here
		// the one just saved.
		await(call("SiteGroupDeploy.contentInnerDeploy", "SourceCatalog", 230, "ContentIDs", "2300,2301", "dIDs", saved.getString(0, "ID")));
		assertEquals(2, copies(false, 232).getRowCount());
	}

	@Test
	public void modifiedOfflineAndDeletedSourcesAreReflected() throws Throwable {
		catalog(false, 240, "Article", "");
		catalog(false, 241, "Article", ALLOW);
		for (int i = 0; i < 3; i++) {
			article(false, 2400 + i, 240, "a" + i, "", 30);
		}
		long id = task(240, "Y", "auto", targets(new Object[] { "localhost", 1, "site", 241, "c241", "", 0 }));
		run(id);
		assertEquals(3, copies(false, 241).getRowCount());
		// The pause puts the new ModifyTime after the time the first run recorded.
		Thread.sleep(5);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		sql("update ZCContent set Title='changed', ModifyTime=? where ID=2400", now);
		sql("update ZCContent set Status=40, ModifyTime=? where ID=2401", now);
		// Copies the row into BZCContent with an extra timestamp value before deleting it. The
		// next run then removes the copy of 2402.
		sql("insert into BZCContent select *, ? from ZCContent where ID=2402", now);
		sql("delete from ZCContent where ID=2402");
		run(id);
		DataTable dt = copies(false, 241);
		assertEquals(2, dt.getRowCount());
		assertEquals("changed", dt.getString(0, "Title"));
		// The changed copy takes AfterModifyStatus 20, and the copy taken offline keeps the
		// source's status 40.
		assertEquals(20, dt.getLong(0, "Status"));
		assertEquals(40, dt.getLong(1, "Status"));
	}

	@Test
	public void refusalsEndTheRunAndWriteNothing() throws Throwable {
		catalog(false, 250, "Article", "");
		catalog(false, 251, "Article", "");
		catalog(false, 252, "Article", ALLOW + "\nSiteGroupPassword=right");
		catalog(true, 253, "Article", "");
		article(false, 2500, 250, "x", "", 30);
		// Each case gives the target address, the target catalog, the password and the refusal
		// reason. Catalog 259 is never created.
		String[][] cases = { { "localhost", "251", "", "目标栏目不允许网站群分发" }, { "localhost", "252", "wrong", "密钥错误" },
				{ remote(), "253", "", "目标栏目不允许网站群分发" }, { "localhost", "259", "", "目标栏目不存在" } };
		for (String[] c : cases) {
			long id = task(250, "N", "auto", targets(new Object[] { c[0], 1, "site", c[1], "c", c[2], 0 }));
			assertEquals("分发失败：" + c[3], run(id));
			// Addresses starting with http are remote, and this chooses which host's database is
			// checked.
			assertEquals(0, copies(c[0].startsWith("http"), Long.parseLong(c[1])).getRowCount());
		}
	}

	@Test
	public void manualTasksSendOnlyContentsMarkedForTheTarget() throws Throwable {
		catalog(false, 260, "Article", "");
		catalog(false, 261, "Article", ALLOW);
		article(false, 2600, 260, "marked", "", 30);
		article(false, 2601, 260, "unmarked", "", 30);
		// The mark is the MD5 hex of the target's "siteID,catalogID", here 1,261. A manual task
		// sends only contents that carry it.
		sql("update ZCContent set ClusterTarget=? where ID=2600", StringUtil.md5Hex("1,261"));
		run(task(260, "N", "manual", targets(new Object[] { "localhost", 1, "site", 261, "c261", "", 0 })));
		DataTable dt = copies(false, 261);
		assertEquals(1, dt.getRowCount());
		assertEquals("marked", dt.getString(0, "Title"));
	}

	@Test
	public void batchesOfTheConfiguredSizeCarryAllContentsAcrossRuns() throws Throwable {
		// With a batch size of 2 and five contents, the runs reach 2, 4 and 5 copies, and a fourth
		// run adds nothing.
		setConfig("com.fenvoza.sitegroup.config.SyncDataLimitConfig=2\n");
		try {
			catalog(false, 270, "Article", "");
			catalog(false, 271, "Article", ALLOW);
			for (int i = 0; i < 5; i++) {
				article(false, 2700 + i, 270, "b" + i, "", 30);
			}
			long id = task(270, "N", "auto", targets(new Object[] { "localhost", 1, "site", 271, "c271", "", 0 }));
			int[] expected = { 2, 4, 5, 5 };
			for (int count : expected) {
				run(id);
				assertEquals(count, copies(false, 271).getRowCount());
			}
		} finally {
			// Restored in finally so that the batch limit does not leak into later tests.
			setConfig("");
		}
	}

	@Test
	public void eachTargetRowWithoutAfterStatusGetsTheTasksStatus() throws Throwable {
		catalog(false, 280, "Article", "");
		catalog(false, 281, "Article", ALLOW);
		catalog(false, 282, "Article", ALLOW);
		article(false, 2800, 280, "s", "", 30);
		DataTable rows = targets(new Object[] { "localhost", 1, "site", 281, "c281", "", 0 }, new Object[] { "localhost", 1, "site", 282, "c282", "", 0 });
		// Only the first row gets AfterStatus 20. The second row, left empty, falls back to the
		// task's AfterSyncStatus of 30.
		rows.insertColumn("AfterStatus");
		rows.set(0, "AfterStatus", 20);
		run(task(280, "N", "auto", rows));
		assertEquals(20, copies(false, 281).getLong(0, "Status"));
		assertEquals(30, copies(false, 282).getLong(0, "Status"));
	}

	@Test
	public void imageSetsAndFilesArriveWithTheirExtendData() throws Throwable {
		catalog(false, 290, "Image", "");
		catalog(false, 291, "Image", ALLOW);
		catalog(false, 292, "File", "");
		catalog(false, 293, "File", ALLOW);
		content(false, 2900, 290, "Image", "set", 30);
		String path = picture(false, 2900, 290, 2900);
		// Path is the picture's directory including the trailing slash, and FileName is the name
		// inside it.
		insert(false, "ZCImage", "ID", 2900, "SiteID", 1, "CatalogID", 290, "GroupID", 2900, "Path", path.substring(0, path.lastIndexOf('/') + 1), "FileName",
				"2900.png", "AddTime", new Timestamp(System.currentTimeMillis()));
		run(task(290, "N", "auto", targets(new Object[] { "localhost", 1, "site", 291, "c291", "", 0 })));
		long copy = copies(false, 291).getLong(0, "ID");
		// The copy's image rows are found by a GroupID equal to the copied content's ID.
		DataTable images = query(false, "select * from ZCImage where GroupID=?", copy);
		assertEquals(1, images.getRowCount());
		assertTrue(new File("target/test-hostA/wwwroot/site1/" + images.getString(0, "Path") + images.getString(0, "FileName")).exists());
		content(false, 2920, 292, "File", "doc", 30);
		path = picture(false, 2920, 292, 2920);
		insert(false, "ZCAttachment", "ID", 2920, "FileName", "2920.png", "Path", path.substring(0, path.lastIndexOf('/') + 1), "Suffix", "png");
		run(task(292, "N", "auto", targets(new Object[] { "localhost", 1, "site", 293, "c293", "", 0 })));
		DataTable file = query(false, "select a.* from ZCAttachment a join ZCContent c on a.ID=c.ID where c.CatalogID=293");
		String newPath = query(false, "select Path from ZCResources where CatalogID=293").getString(0, "Path");
		// Path plus FileName of the copied attachment equals the new resource's path.
		assertEquals(newPath, file.getString(0, "Path") + file.getString(0, "FileName"));
	}

	@Test
	public void remoteImageSetKeepsAPictureWithoutResourceRowAtItsPath() throws Throwable {
		catalog(false, 294, "Image", "");
		catalog(true, 295, "Image", ALLOW);
		content(false, 2940, 294, "Image", "bare", 30);
		// No picture() call here, so this image has neither a resource row nor a file.
		insert(false, "ZCImage", "ID", 2940, "SiteID", 1, "CatalogID", 294, "GroupID", 2940, "Path", "upload/Image/", "FileName", "2940.png", "AddTime", new Date());
		assertEquals("执行成功", run(task(294, "N", "auto", targets(new Object[] { remote(), 1, "site", 295, "c295", "", 0 }))));
		assertEquals("upload/Image/", query(true, "select i.Path from ZCImage i join ZCContent c on i.GroupID=c.ID where c.CatalogID=295").getString(0, "Path"));
	}

	@Test
	public void remoteVideoArrivesWithItsOwnBytesAndItsLogoBeside() throws Throwable {
		catalog(false, 225, "Video", "");
		catalog(true, 226, "Video", ALLOW);
		content(false, 2250, 225, "Video", "v", 30);
		insert(false, "ZCVideo", "ID", 2250, "FileName", "2250.mp4", "Path", "upload/Video/", "Suffix", "mp4");
		// The video's resource row and its relation to content 2250 are written by hand, just as
		// picture() does for images.
		insert(false, "ZCResources", "ID", 2250, "SiteID", 1, "CatalogID", 225, "Name", "2250.mp4", "ResourceType", "Video", "Suffix", "mp4", "Path",
				"upload/Video/2250.mp4", "AddTime", new Date());
		insert(false, "ZCResourcesRela", "ContentID", 2250, "ResourceID", 2250, "ContentType", "Video");
		File dir = new File("target/test-hostA/wwwroot/site1/upload/Video");
		dir.mkdirs();
		Files.write(new File(dir, "2250.mp4").toPath(), "video".getBytes());
		// The logo sits beside the video with the same name and a .jpg suffix. The remote copy
		// must carry it to the same place.
		Files.write(new File(dir, "2250.jpg").toPath(), "logo".getBytes());
		assertEquals("执行成功", run(task(225, "N", "auto", targets(new Object[] { remote(), 1, "site", 226, "c226", "", 0 }))));
		String path = "target/test-hostB/wwwroot/site2/" + query(true, "select Path from ZCResources where CatalogID=226").getString(0, "Path");
		assertEquals("video", new String(Files.readAllBytes(Paths.get(path))));
		assertEquals("logo", new String(Files.readAllBytes(Paths.get(path.replace(".mp4", ".jpg")))));
	}
}
