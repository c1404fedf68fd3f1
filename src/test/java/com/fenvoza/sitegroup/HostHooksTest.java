/*
 * Exercises host A's hooks into the site-group plug-in through the HostSupport helpers. Each test
 * seeds catalogs, articles and pictures with direct SQL, invokes host methods such as Content.copy
 * and Site.del in-process, and then checks the resulting rows and files on disk. Every test relies
 * on the @BeforeClass start having booted host A. All tests share one database and site root, so
 * each uses its own ID range and the deletion test removes its rows in finally. Page fragments and
 * settings are read straight from the extension registry, with no HTTP call.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.contentcore.property.AbstractProperty;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.action.ZhtmlExtendAction;
import com.fenvoza.platform.FixedCodeType;
import com.fenvoza.sitegroup.code.SiteGroupDeployType;
import com.fenvoza.sitegroup.config.InnerDeployFromNow;
import com.fenvoza.sitegroup.config.SyncDataLimitConfig;
import com.fenvoza.sitegroup.property.AllowSiteGroupDeploy;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;

import static com.fenvoza.sitegroup.HostSupport.call;
import static com.fenvoza.sitegroup.HostSupport.sql;
import static com.fenvoza.sitegroup.HostSupport.insert;
import static com.fenvoza.sitegroup.HostSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The host's hooks into the plug-in: content copy, site deletion, settings and page fragments.
 */
public class HostHooksTest {
	/**
	 * Site root of host A's site1 as HostSupport.writeHost lays it out; resource Paths in the
	 * database are relative to it, so ROOT + Path locates the file on disk.
	 */
	private static final String ROOT = "target/test-hostA/wwwroot/site1/";
	/**
	 * The same upload directory HostSupport.picture writes into, so body references built from it
	 * match the picture's stored Path.
	 */
	private static final String DIR = "upload/Image/2026/01/01/";

	@BeforeClass
	public static void start() throws Exception {
		// Idempotent: only the first test class to run boots host A, and later ones reuse it.
		HostSupport.start();
	}

	@Test
	public void contentCopyBringsResourcesAndRewritesBodyAndCopyOfCopyTakesSourceFields() throws Throwable {
		// Three empty article catalogs: 601 holds the source, 602 receives the first copy and 603
		// the copy of a copy.
		HostSupport.catalog(false, 601, "Article", "");
		HostSupport.catalog(false, 602, "Article", "");
		HostSupport.catalog(false, 603, "Article", "");
		// The body refers to picture 6011 twice, once through a 120x120 thumbnail name in single
		// quotes and once at full size in double quotes, so the rewrite has to handle both forms.
		String body = "<p><img src='preview/site1/" + DIR + "6011_120x120.png' /><img src=\"preview/site1/" + DIR + "6011.png\" /></p>";
		// Status 30 is expected to carry over to the copy, as asserted below.
		HostSupport.article(false, 6001, 601, "original", body, 30);
		// Writes a 400x300 PNG and resource row 6011 related to article 6001.
		HostSupport.picture(false, 6011, 601, 6001);
		// The logo is a file under the site root with no resource row of its own.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(ROOT + DIR + "6012.png"));
		// LogoFile is stored relative to the site root, like resource paths.
		sql("update ZCContent set LogoFile=? where ID=6001", DIR + "6012.png");
		// Status 1 in the answer means the copy succeeded.
		assertEquals(1, call("Content.copy", "ContentID", 6001, "CatalogID", 602, "CopyType", 1).getInt("Status"));

		// The copy's ID is assigned by the host, so it is found by its catalog; the join to
		// ZCArticle brings in its rewritten body.
		DataTable copies = query(false, "select c.*, a.BodyText from ZCContent c join ZCArticle a on a.ID=c.ID where c.CatalogID=602");
		assertEquals(1, copies.getRowCount());
		DataRow copy = copies.get(0);
		assertEquals("original", copy.getString("Title"));
		// ClusterSource records the origin as three comma-separated numbers ending with catalog
		// 601 and content 6001.
		assertEquals("1,601,6001", copy.getString("ClusterSource"));
		assertEquals(30, copy.getLong("Status"));
		// The picture's copy is found the same way, with 6011 as the last part of its
		// ClusterSource.
		DataTable picture = query(false, "select * from ZCResources where CatalogID=602 and ClusterSource='1,601,6011'");
		assertEquals(1, picture.getRowCount());
		String path = picture.get(0).getString("Path");
		assertTrue(new File(ROOT + path).isFile());
		// Dropping the extension gives the stem for the expected thumbnail name; a Path ending in
		// x.png gives the thumbnail x_500x375.png.
		String stem = path.substring(0, path.lastIndexOf('.'));
		// Both references point at the new file: the small one at a new thumbnail in the catalog's
		// article image size, the full-size one after it as is.
		assertEquals("<p><img src='preview/site1/" + stem + "_500x375.png' /><img src=\"preview/site1/" + path + "\" /></p>", copy.getString("BodyText"));
		assertTrue(new File(ROOT + stem + "_500x375.png").isFile());
		// The logo became a resource of the copy, related to it, its file copied.
		String logo = copy.getString("LogoFile");
		assertTrue(new File(ROOT + logo).isFile());
		// Exactly one resource in catalog 602 must have the logo's path and be related to the
		// copy's ID.
		assertEquals(1, query(false, "select count(1) N from ZCResources r join ZCResourcesRela l on l.ResourceID=r.ID where r.CatalogID=602"
				+ " and r.Path=? and l.ContentID=?", logo, copy.getLong("ID")).getLong(0, "N"));

		// A copy of a copy takes the fields of the content it was copied from.
		HostSupport.article(false, 6002, 601, "stale", "<p>stale</p>", 30);
		// Marks 6002 as a copy of 6001, so copying it should take 6001's title and body instead of
		// its own stale ones.
		sql("update ZCContent set CopyType=2, CopyID=6001 where ID=6002");
		assertEquals(1, call("Content.copy", "ContentID", 6002, "CatalogID", 603, "CopyType", 2).getInt("Status"));
		copies = query(false, "select c.*, a.BodyText from ZCContent c join ZCArticle a on a.ID=c.ID where c.CatalogID=603");
		assertEquals(1, copies.getRowCount());
		assertEquals("original", copies.getString(0, "Title"));
		// The body matches the original text exactly, so this copy kept the source's references as
		// they were.
		assertEquals(body, copies.getString(0, "BodyText"));
	}

	@Test
	public void siteDeletionBacksUpThatSitesTasksOnly() throws Throwable {
		// Site 9 exists only for this test and is removed in finally.
		insert(false, "ZCSite", "ID", 9, "Name", "gone", "Path", "site9", "OrderFlag", 9);
		try {
			for (long id : new long[] { 6101, 6102, 6103 }) {
				// Tasks 6101 and 6102 belong to site 9, and 6103 belongs to site 1, so deleting
				// site 9 should touch only the first two.
				insert(false, "ZCInnerDeploy", "ID", id, "Name", "d" + id, "SiteID", id == 6103 ? 1 : 9, "Status", "N");
				insert(false, "ZCInnerGather", "ID", id, "Name", "g" + id, "SiteID", id == 6103 ? 1 : 9, "Status", "N");
			}
			// Status 1 means the deletion succeeded; the site's row is gone and its tasks move to
			// the backup tables.
			assertEquals(1, call("Site.del", "ID", 9).getInt("Status"));
			assertEquals(0, query(false, "select * from ZCSite where ID=9").getRowCount());
			for (String table : new String[] { "ZCInnerDeploy", "ZCInnerGather" }) {
				// Only 6103, the site-1 task, stays in the live table.
				DataTable left = query(false, "select ID from " + table + " where ID between 6101 and 6103");
				assertEquals(table, 1, left.getRowCount());
				assertEquals(6103, left.getLong(0, "ID"));
				// Each backup table is named by prefixing B to the live table's name; ordering by
				// ID makes row 0 task 6101 and row 1 task 6102.
				DataTable backup = query(false, "select * from B" + table + " where ID between 6101 and 6103 order by ID");
				assertEquals(table, 2, backup.getRowCount());
				assertEquals(6101, backup.getLong(0, "ID"));
				assertEquals(9, backup.getLong(1, "SiteID"));
				// Backup rows carry a non-empty BackupTime.
				assertFalse(backup.getString(1, "BackupTime").isEmpty());
			}
		} finally {
			// Host A keeps one site; the tasks left to site 1 go too.
			sql("delete from ZCSite where ID=9");
			// The live tasks are removed here even if an assertion failed, so later tests in the
			// shared database do not see them.
			sql("delete from ZCInnerDeploy where ID between 6101 and 6103");
			sql("delete from ZCInnerGather where ID between 6101 and 6103");
		}
	}

	@Test
	public void eachPageActionAddsItsFragmentAndTheScriptsCallTheServedPush() throws Exception {
		// Pairs each extension point with a marker its output must contain: the two config UIs
		// show a form field, and the two scripts name the push method.
		String[][] points = { { "CatalogConfigUI", "name=\"AllowSiteGroupDeploy\"" }, { "SiteConfigUI", "name=\"SiteGroupPassword\"" },
				{ "ContentEditorScript", "\"SiteGroupDeploy.contentInnerDeploy\"" }, { "ContentListScript", "\"SiteGroupDeploy.contentInnerDeploy\"" } };
		for (String[] point : points) {
			Mapx<String, Object> items = ExtendManager.getInstance().getItems(point[0]);
			// Exactly one action is registered at each point, so the single item is the plug-in's.
			assertEquals(point[0], 1, items.size());
			ZhtmlExtendAction action = (ZhtmlExtendAction) items.values().iterator().next();
			ZhtmlContext context = new ZhtmlContext();
			assertTrue(action.isUsable());
			// execute writes the fragment into the context, and getOut returns what was written.
			action.execute(context);
			assertTrue(point[0], context.getOut().contains(point[1]));
			if (point[0].endsWith("ConfigUI")) {
				// The fields are named after the registered properties.
				for (String id : ExtendManager.getInstance().getItems(AbstractProperty.SERVICE).keySet()) {
					assertTrue(point[0] + " " + id, context.getOut().contains("name=\"" + id + "\""));
				}
			} else {
				// Both scripts post the source catalog and the content IDs.
				assertTrue(context.getOut().contains("SourceCatalog: catalogID, ContentIDs:"));
			}
		}
		// The push the scripts post to is served.
		ExtendManager.getInstance().getItems("UI").get("SiteGroupDeploy").getClass().getMethod("contentInnerDeploy");
	}

	@Test
	public void settingsValidateDefaultAndDecode() throws Exception {
		Mapx<String, Object> properties = ExtendManager.getInstance().getItems(AbstractProperty.SERVICE);
		for (String id : new String[] { "AllowSiteGroupDeploy", "AllowSiteGroupGather" }) {
			AbstractProperty p = (AbstractProperty) properties.get(id);
			// Switches accept only upper-case Y and N; lower case, empty and null are rejected,
			// and both switches default to N.
			assertTrue(p.validate("Y") && p.validate("N"));
			assertFalse(id, p.validate("y") || p.validate("") || p.validate(null));
			assertEquals("N", p.defaultValue());
		}
		// The password accepts non-empty text, rejects empty and null, and defaults to empty.
		AbstractProperty password = (AbstractProperty) properties.get("SiteGroupPassword");
		assertTrue(password.validate("secret"));
		assertFalse(password.validate("") || password.validate(null));
		assertEquals("", password.defaultValue());
		// Unset, a switch reads as its default.
		assertFalse(AllowSiteGroupDeploy.getValue("SiteGroupPassword=secret"));

		// Both config items are registered with the config service under their IDs.
		assertTrue(ExtendManager.getInstance().getItems("ConfigService").keySet().containsAll(
				java.util.Arrays.asList(SyncDataLimitConfig.ID, InnerDeployFromNow.ID)));
		try {
			// With no extra config lines the limit is 50 and InnerDeployFromNow is N.
			assertEquals(50, SyncDataLimitConfig.getValue());
			assertEquals("N", InnerDeployFromNow.getValue());
			// setConfig rewrites host.properties and reloads it, so the new values are read back
			// at once.
			HostSupport.setConfig(SyncDataLimitConfig.ID + "=2\n" + InnerDeployFromNow.ID + "=Y\n");
			assertEquals(2, SyncDataLimitConfig.getValue());
			assertEquals("Y", InnerDeployFromNow.getValue());
			HostSupport.setConfig(SyncDataLimitConfig.ID + "=5000\n");
			// A configured 5000 reads as 2000, so the limit is capped there.
			assertEquals(2000, SyncDataLimitConfig.getValue());
		} finally {
			// Restores an empty set of extra lines, so later tests see the defaults.
			HostSupport.setConfig("");
		}

		FixedCodeType code = (FixedCodeType) ExtendManager.getInstance().getItems("CodeService").get(SiteGroupDeployType.ID);
		// Three rows: two codes known to the code type and one unknown.
		DataTable dt = HostSupport.table(new String[] { "DeployType" }, new Object[] { "auto" }, new Object[] { "manual" }, new Object[] { "other" });
		SiteGroupDeployType.decode(dt, "DeployType");
		// Decoding twice still leaves two columns, so a second call reuses DeployTypeName instead
		// of adding another column.
		SiteGroupDeployType.decode(dt, "DeployType");
		assertEquals(2, dt.getColumns().size());
		assertEquals(code.getFixedItems().get("auto"), dt.getString(0, "DeployTypeName"));
		assertEquals(code.getFixedItems().get("manual"), dt.getString(1, "DeployTypeName"));
		// An unknown code gets no name.
		assertNull(dt.get(2).get("DeployTypeName"));
	}
}
