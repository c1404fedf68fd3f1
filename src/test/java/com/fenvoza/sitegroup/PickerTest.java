/*
 * Checks the SiteGroup and GroupCatalogList picker methods on host A and, through a URL argument,
 * on host B. The @BeforeClass seeds catalogs on both hosts with different content types and switch
 * settings, plus contents whose OrderFlag, PublishDate and AddTime each give a different order, so
 * a method's filtering and sorting can be read from the IDs it returns. ids keeps only IDs in this
 * class's ranges, so rows other test classes add to the shared databases do not change the lists.
 * Tests that save targets delete them again, each using its own source catalog number.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.framework.Host;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenvoza.sitegroup.HostSupport.call;
import static com.fenvoza.sitegroup.HostSupport.catalog;
import static com.fenvoza.sitegroup.HostSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The target pickers (statuses, sites, catalogs, contents, names), here and on host B, and each
 * user's saved target catalogs.
 */
public class PickerTest {
	/**
	 * Host B's address; HostSupport.remote starts B if it is not running yet.
	 */
	private static String remote;

	@BeforeClass
	public static void start() throws Exception {
		HostSupport.start();
		remote = HostSupport.remote();
		// 510 open article, 511 open image, 512 closed image with the open article 513 under it,
		// 514 closed image, 515 closed article, 516 hidden article.
		catalog(false, 510, "Article", "AllowSiteGroupDeploy=Y");
		catalog(false, 511, "Image", "AllowSiteGroupDeploy=Y");
		catalog(false, 512, "Image", "AllowSiteGroupDeploy=N");
		// Catalog 513 is a child of 512: its InnerCode is the parent's code followed by its own
		// six digits, and TreeLevel is 2.
		insert(false, "ZCCatalog", "ID", 513, "SiteID", 1, "ParentID", 512, "Name", "c513", "InnerCode", "000512000513", "TreeLevel", 2,
				"ContentType", "Article", "OrderFlag", 513, "ConfigProps", "AllowSiteGroupDeploy=Y\nAllowSiteGroupGather=Y");
		catalog(false, 514, "Image", "");
		catalog(false, 515, "Article", "");
		// Catalog 516 has VisibleFlag N and appears in none of the lists below.
		insert(false, "ZCCatalog", "ID", 516, "SiteID", 1, "Name", "c516", "InnerCode", "000516", "ContentType", "Article", "OrderFlag", 516,
				"VisibleFlag", "N");
		catalog(true, 520, "Article", "AllowSiteGroupDeploy=Y");
		catalog(true, 521, "Image", "AllowSiteGroupDeploy=Y");
		// Default order is OrderFlag desc (5011, 5010, 5012), by PublishDate 5010, 5012, 5011, by
		// AddTime 5012, 5011, 5010; 5013 is a draft.
		content(false, 5010, 510, "pick alpha", 30, 2, 3, 1);
		content(false, 5011, 510, "pick beta", 30, 3, 1, 2);
		content(false, 5012, 510, "pick gamma", 30, 1, 2, 3);
		// Status 0 is a draft, which the content lists leave out.
		content(false, 5013, 510, "pick draft", 0, 4, 4, 4);
		content(true, 5020, 520, "far one", 30, 1, 1, 1);
		content(true, 5021, 520, "far two", 30, 2, 2, 2);
		// Status 40 is left out of B's list, which totals two.
		content(true, 5022, 520, "far offline", 40, 3, 3, 3);
	}

	private static void content(boolean onRemote, long id, long catalogID, String title, long status, long order, int published, int added)
			throws Exception {
		// The day numbers are single digits placed straight into the timestamp text.
		insert(onRemote, "ZCContent", "ID", id, "SiteID", 1, "CatalogID", catalogID, "ContentTypeID", "Article", "Title", title, "Status", status,
				"OrderFlag", order, "PublishDate", Timestamp.valueOf("2026-01-0" + published + " 00:00:00"), "AddTime",
				Timestamp.valueOf("2026-02-0" + added + " 00:00:00"));
	}

	private static void siteProps(String props) throws Exception {
		try (Connection conn = DBUtil.getConnection()) {
			// Changes site 1 on A directly; the test that calls this restores the old value in
			// finally.
			DBUtil.execute(conn, "update ZCSite set ConfigProps=? where ID=1", Arrays.<Object> asList(props));
		}
	}

	private static DataTable data(Mapx<String, Object> response) {
		return (DataTable) response.get("Data");
	}

	// The answered rows' IDs that lie in this class's ranges, in order.
	private static List<Long> ids(Mapx<String, Object> response) {
		List<Long> ids = new ArrayList<Long>();
		for (DataRow dr : data(response)) {
			long id = dr.getLong("ID");
			// 500 to 599 are this class's catalogs and 5000 to 5999 its contents.
			if (id >= 500 && id < 600 || id >= 5000 && id < 6000) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * Gives null when no row has the ID.
	 */
	private static DataRow row(DataTable dt, long id) {
		for (DataRow dr : dt) {
			if (dr.getLong("ID") == id) {
				return dr;
			}
		}
		return null;
	}

	private static List<String> column(DataTable dt, String column) {
		List<String> list = new ArrayList<String>();
		for (DataRow dr : dt) {
			list.add(dr.getString(column));
		}
		return list;
	}

	@Test
	public void getStatusLeavesOutSixtyOnTheFirstCallAndZeroLater() throws Throwable {
		DataTable first = data(call("SiteGroup.getStatus", "First", true));
		// With First true the keys are 0, 20 and 40, and with First false they are 20, 40 and 60,
		// so First swaps 60 for 0.
		assertEquals(Arrays.asList("0", "20", "40"), column(first, "Key"));
		assertEquals(Arrays.asList("初稿", "待发布", "已下线"), column(first, "Value"));
		assertEquals(Arrays.asList("20", "40", "60"), column(data(call("SiteGroup.getStatus", "First", false)), "Key"));
	}

	@Test
	public void bindSiteTreeListsThisHostsOrTheRemoteHostsSites() throws Throwable {
		Mapx<String, Object> local = call("SiteGroup.bindSiteTree");
		// Host A has only site1, while B's single site is site2.
		assertEquals(Arrays.asList("site1"), column(data(local), "Path"));
		assertEquals("所有站点", local.get("RootText"));
		assertEquals("icons/icon040a1.png", data(local).getString(0, "Icon"));
		assertEquals(Arrays.asList("site2"), column(data(call("SiteGroup.bindSiteTree", "URL", remote)), "Path"));
	}

	@Test
	public void bindCatalogTreeListsTheCatalogsOfTheTypeAndTheirParentsHereOrRemote() throws Throwable {
		Mapx<String, Object> local = call("SiteGroup.bindCatalogTree", "ContentType", "Article");
		// Article catalogs 510, 513 and 515, plus image catalog 512 kept as the parent of 513;
		// hidden 516 and the childless image catalogs are left out.
		assertEquals(Arrays.asList(510L, 512L, 513L, 515L), ids(local));
		assertEquals("site", local.get("RootText"));
		// The parent 512 shows the icon of its own type.
		assertEquals("icons/Image.png", row(data(local), 512).getString("Icon"));
		// ParentID limits the list to that parent's children.
		assertEquals(Arrays.asList(513L), ids(call("SiteGroup.bindCatalogTree", "ContentType", "Article", "ParentID", 512)));
		Mapx<String, Object> far = call("SiteGroup.bindCatalogTree", "URL", remote, "SiteID", 1, "ContentType", "Article");
		assertEquals(Arrays.asList(520L), ids(far));
		assertEquals("site", far.get("RootText"));
	}

	@Test
	public void infoForOtherHostsKeepsOnlyTheSwitchesOfTheConfig() throws Throwable {
		// Catalog 517 has a password line in its config.
		catalog(false, 517, "Audio", "AllowSiteGroupGather=Y\nSiteGroupPassword=k");
		DataTable sites = (DataTable) call("SiteGroup.getSiteInfo").get("SiteTable");
		// The seeded site config also has FrontAppContextAddr, but only the two switch lines go to
		// other hosts.
		assertEquals("AllowSiteGroupDeploy=Y\nAllowSiteGroupGather=Y", sites.getString(0, "ConfigProps"));
		DataTable catalogs = (DataTable) call("SiteGroup.getCatalogInfo", "SiteID", 1, "ContentType", "Audio").get("CatalogTable");
		// The password line is dropped and only the switch remains.
		assertEquals("AllowSiteGroupGather=Y", row(catalogs, 517).getString("ConfigProps"));
	}

	@Test
	public void bindContentListPagesACatalogsPublishedContentsHereOrRemote() throws Throwable {
		Mapx<String, Object> first = call("SiteGroup.bindContentList", "CatalogID", 510, "PageSize", 2, "PageIndex", 0);
		// Total counts the three published contents, without draft 5013.
		assertEquals(3, first.get("Total"));
		// Default order is OrderFlag descending, so the first page of two holds 5011 (3) and 5010
		// (2).
		assertEquals(Arrays.asList(5011L, 5010L), ids(first));
		DataRow dr = data(first).get(0);
		assertEquals("content://510/5011", dr.getString("Link"));
		assertEquals("c510", dr.getString("CatalogName"));
		assertEquals("已发布", dr.getString("StatusName"));
		// PageIndex starts at 0, so index 1 is the second page, holding 5012 (OrderFlag 1).
		assertEquals(Arrays.asList(5012L), ids(call("SiteGroup.bindContentList", "CatalogID", 510, "PageSize", 2, "PageIndex", 1)));
		// On B the order is 5021 then 5020, so page size 1 at index 1 gives 5020.
		Mapx<String, Object> far = call("SiteGroup.bindContentList", "URL", remote, "SiteID", 1, "CatalogID", 520, "PageSize", 1, "PageIndex", 1);
		assertEquals(2, far.get("Total"));
		assertEquals(Arrays.asList(5020L), ids(far));
		assertEquals("c520", data(far).getString(0, "CatalogName"));
	}

	@Test
	public void initNamesTheSiteAndCatalog() throws Throwable {
		Mapx<String, Object> response = call("SiteGroup.init", "SiteID", 1, "CatalogID", 510);
		assertEquals("site", response.get("SiteName"));
		assertEquals("c510", response.get("CatalogName"));
		// With an unknown catalog 599 and no site, both names come back empty, not null.
		response = call("SiteGroup.init", "CatalogID", 599);
		assertEquals("", response.get("SiteName"));
		assertEquals("", response.get("CatalogName"));
	}

	private static Mapx<String, Object> save(Object id, long srcCatalogID, long catalogID, String password) throws Throwable {
		// The _textField arguments carry the display names from the pickers; an ID of 0 adds a new
		// row.
		return call("GroupCatalogList.save", "ID", id, "ServerAddr", "localhost", "SiteID", 1, "SiteID_textField", "site", "SrcCatalogID", srcCatalogID,
				"CatalogID", catalogID, "CatalogID_textField", "c" + catalogID, "ContentType", "Article", "AfterSyncStatus", 20, "Password", password);
	}

	private static DataTable saved(long srcCatalogID) throws Throwable {
		return data(call("GroupCatalogList.bindList", "CatalogID", srcCatalogID));
	}

	/**
	 * The IDs are sent as a JSON array of strings.
	 */
	private static void delete(DataTable dt) throws Throwable {
		JSONArray ids = new JSONArray();
		for (DataRow dr : dt) {
			ids.add(dr.getString("ID"));
		}
		assertEquals(1, call("GroupCatalogList.delete", "IDs", ids).get("Status"));
	}

	@Test
	public void savedTargetsAreAddedEditedKeepingThePasswordAndDeleted() throws Throwable {
		assertEquals(1, save(0, 530, 510, "key").get("Status"));
		DataTable dt = saved(530);
		assertEquals(1, dt.getRowCount());
		long id = dt.getLong(0, "ID");
		assertEquals(510, dt.getLong(0, "CatalogID"));
		assertEquals("key", dt.getString(0, "Password"));
		// Saving with the masked value keeps the stored password, as the read-back below shows.
		assertEquals(1, save(id, 530, 513, "******").get("Status"));
		dt = saved(530);
		assertEquals(513, dt.getLong(0, "CatalogID"));
		assertEquals("c513", dt.getString(0, "CatalogName"));
		assertEquals("key", dt.getString(0, "Password"));
		delete(dt);
		assertEquals(0, saved(530).getRowCount());
	}

	@Test
	public void initCatalogValidateDropsTargetsWhoseCatalogIsGone() throws Throwable {
		save(0, 531, 510, "key");
		// Catalog 599 does not exist on A, so initCatalogValidate drops this target.
		save(0, 531, 599, "key");
		// A target on another host is not looked for here.
		call("GroupCatalogList.save", "ServerAddr", HostSupport.REMOTE, "SiteID", 1, "SrcCatalogID", 531, "CatalogID", 598);
		call("GroupCatalogList.initCatalogValidate");
		DataTable dt = saved(531);
		assertEquals(Arrays.asList("510", "598"), column(dt, "CatalogID"));
		delete(dt);
	}

	@Test
	public void pickerTreesKeepOnlyWhatTheTypesSwitchAllows() throws Throwable {
		// Saves site 1's config so the finally block can put it back.
		String props = HostSupport.query(false, "select ConfigProps from ZCSite where ID=1").getString(0, "ConfigProps");
		// Only the deploy switch is on.
		siteProps("AllowSiteGroupDeploy=Y");
		try {
			assertEquals(1, data(call("SiteGroup.bindSiteTree", "Type", "Deploy")).getRowCount());
			assertEquals(0, data(call("SiteGroup.bindSiteTree", "Type", "Gather")).getRowCount());
			// isTarget Y lists the site even though gathering is off.
			assertEquals(1, data(call("SiteGroup.bindSiteTree", "Type", "Gather", "isTarget", "Y")).getRowCount());
		} finally {
			siteProps(props);
		}
		// Deploy from 510 keeps the article catalogs with deploy on (510 and 513) plus their
		// parent 512; 515 has no switch set.
		Mapx<String, Object> deploy = call("SiteGroup.bindCatalogTree", "ContentType", "Article", "Type", "Deploy", "SrcCatalogID", 510);
		assertEquals(Arrays.asList(510L, 512L, 513L), ids(deploy));
		// 510 is the source itself and 512's switch is off, so neither is clickable, while 513 is.
		assertEquals("N", row(data(deploy), 510).getString("hasOnClick"));
		assertEquals("N", row(data(deploy), 512).getString("hasOnClick"));
		assertEquals("Y", row(data(deploy), 513).getString("hasOnClick"));
		// Only 513 allows gathering, and it comes with its parent 512.
		assertEquals(Arrays.asList(512L, 513L), ids(call("SiteGroup.bindCatalogTree", "ContentType", "Article", "Type", "Gather")));
		// No content type: the switch alone decides.
		assertEquals(Arrays.asList(510L, 511L, 512L, 513L), ids(call("SiteGroup.bindCatalogTree", "Type", "Deploy")));
		// isTarget Y ignores the switches, giving the same list as with no Type, and sets no
		// hasOnClick.
		Mapx<String, Object> target = call("SiteGroup.bindCatalogTree", "ContentType", "Article", "Type", "Deploy", "isTarget", "Y");
		assertEquals(Arrays.asList(510L, 512L, 513L, 515L), ids(target));
		assertNull(row(data(target), 513).get("hasOnClick"));
	}

	@Test
	public void contentListFiltersByKeywordsOrdersByTypeAndFallsBackToTheLastCatalogCookie() throws Throwable {
		// Keywords match the title, leaving only pick beta.
		Mapx<String, Object> beta = call("SiteGroup.bindContentList", "CatalogID", 510, "Keywords", "beta");
		assertEquals(1, beta.get("Total"));
		assertEquals(Arrays.asList(5011L), ids(beta));
		// PublishDate and AddTime each order by their own day, giving the two different sequences
		// set up in the seed.
		assertEquals(Arrays.asList(5010L, 5012L, 5011L), ids(call("SiteGroup.bindContentList", "CatalogID", 510, "OrderType", "PublishDate")));
		assertEquals(Arrays.asList(5012L, 5011L, 5010L), ids(call("SiteGroup.bindContentList", "CatalogID", 510, "OrderType", "AddTime")));
		// No CatalogID is given, so the cookie's last catalog 510 is used, in the default order.
		Mapx<String, Object> cookie = Host.invoke("SiteGroup.bindContentList", HostSupport.request(), "ContentSelector.LastCatalog=510");
		assertEquals(Arrays.asList(5011L, 5010L, 5012L), ids(cookie));
		// With neither a catalog nor a cookie, the answer is empty.
		Mapx<String, Object> none = call("SiteGroup.bindContentList");
		assertEquals(0, none.get("Total"));
		assertEquals(0, data(none).getRowCount());
	}

	@Test
	public void savedTargetsAreListedBySourceCatalogAndAKeyIsNotSavedTwice() throws Throwable {
		// The two saves differ only in their source catalog, so neither is a duplicate.
		save(0, 532, 510, "key");
		save(0, 533, 510, "key");
		assertEquals(Arrays.asList("532"), column(saved(532), "SrcCatalogID"));
		List<String> all = column(data(call("GroupCatalogList.bindList")), "SrcCatalogID");
		assertTrue(all.containsAll(Arrays.asList("532", "533")));
		// The same source and target with another password is refused with Status 0 and the
		// duplicate message.
		Mapx<String, Object> again = save(0, 532, 510, "other");
		assertEquals(0, again.get("Status"));
		assertEquals("配置重复", again.get("Message"));
		long id = saved(533).getLong(0, "ID");
		// Editing 533's row to match 532's target is refused as well.
		assertEquals("配置重复", save(id, 532, 510, "key").get("Message"));
		// Saving the row with its own values is allowed, so a row is not counted as its own
		// duplicate.
		assertEquals(1, save(id, 533, 510, "key").get("Status"));
		delete(saved(532));
		delete(saved(533));
	}
}
