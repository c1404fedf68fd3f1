/*
 * Backs a site-group picker that lists sites, catalogs and published content, either from the
 * local database or from a peer server reached through FrameworkUI.callRemoteMethod. Each bind
 * method checks the URL parameter: an empty URL or "localhost" queries locally, and any other URL
 * calls the matching login-free method (getSiteInfo, getCatalogInfo, getContentInfo) on that
 * server. That remote method reads the forwarded Request and returns its result through $S. The
 * caller then reads the result from the returned map. When Type is Deploy or Gather and isTarget
 * is empty, site and catalog rows are narrowed by the matching switch stored in each row's
 * ConfigProps.
 */
package com.fenvoza.sitegroup.ui;

import com.fenvoza.contentcore.ICatalogType;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.bl.SiteBL;
import com.fenvoza.contentcore.code.ContentStatus;
import com.fenvoza.contentcore.item.ShowHiddenCatalog;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Filter;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.misc.FrameworkUI;
import com.fenvoza.framework.security.LicenseInfo;
import com.fenvoza.framework.ui.control.DataListAction;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.util.CodeCache;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCSite;
import com.fenvoza.schema.ZDCode;
import com.fenvoza.sitegroup.property.AllowSiteGroupDeploy;
import com.fenvoza.sitegroup.property.AllowSiteGroupGather;

import java.util.Arrays;
import java.util.Map;

/**
 * 站群异地页面
 */
@Alias("SiteGroup")
public class SiteGroupUI extends UIFacade {
	/**
	 * 获取文件状态
	 * 
	 * @return DataTable
	 */
	@Priv
	public DataTable getStatus() {
		// Status codes 30, 70, 80 and 10 are always dropped, and First decides between dropping 60
		// and dropping 0; for example, with codes 0, 20 and 60 and First true, the rows 0 and 20
		// remain. Each code value must parse as an integer or the loop throws
		// NumberFormatException.
		boolean first = Request.getBoolean("First");
		Mapx<String, ZDCode> map = CodeCache.getMapx("ContentStatus");
		DataTable dt = new DataTable();
		dt.insertColumn("Key");
		dt.insertColumn("Value");
		for (Map.Entry<String, ZDCode> e : map.entrySet()) {
			ZDCode code = e.getValue();
			if (Integer.parseInt(code.getCodeValue()) == 30 || Integer.parseInt(code.getCodeValue()) == 70
					|| Integer.parseInt(code.getCodeValue()) == 80 || Integer.parseInt(code.getCodeValue()) == 10) {
				continue;
			}
			if (first && Integer.parseInt(code.getCodeValue()) == 60 || !first && Integer.parseInt(code.getCodeValue()) == 0) {// 首次调用排除状态60，否则排除状态0
				continue;
			}
			dt.insertRow(new Object[] { code.getCodeValue(), code.getCodeName() });
		}
		return dt;
	}

	@Priv
	public void init() {
		// Both names stay empty when the ID is 0 or no record is found, so the page always
		// receives the two keys.
		String siteName = "";
		String catalogName = "";
		long siteID = $L("SiteID");
		long catalogID = $L("CatalogID");
		if (siteID != 0) {
			ZCSite site = SiteUtil.getDAO(siteID);
			if (site != null) {
				siteName = site.getName();
			}
		}
		if (catalogID != 0) {
			ZCCatalog catalog = CatalogUtil.getDAO($V("CatalogID"));
			if (catalog != null) {
				catalogName = catalog.getName();
			}
		}
		$S("SiteName", siteName);
		$S("CatalogName", catalogName);
	}

	@Priv
	public void bindSiteTree(TreeAction ta) {
		// 获取对端服务器地址
		DataTable dt = null;
		// Local branch: the table is put on the response and then read back, so the tree binds the
		// same object the page receives under SiteTable.
		if (StringUtil.isEmpty($V("URL")) || "localhost".equalsIgnoreCase($V("URL"))) {
			dt = getSiteTable();
			$S("SiteTable", dt);// 站点树
			dt = (DataTable) Response.get("SiteTable");
		} else {
			// A null reply from the peer leaves dt null, and the check below turns it into an
			// empty tree.
			@SuppressWarnings("unchecked")
			Mapx<String, Object> map = (Mapx<String, Object>) FrameworkUI.callRemoteMethod($V("URL"), "SiteGroup.getSiteInfo", Request);// 调用远程的方法,返回到map里面,map只是随便定义一个对象,返回给远程对象
			if (map != null) {
				dt = (DataTable) map.get("SiteTable");// 站点树
			}
		}
		if (dt == null) {
			dt = new DataTable();
		}
		String operType = "";
		if ("Deploy".equals($V("Type"))) {
			operType = "AllowSiteGroupDeploy";
		} else if ("Gather".equals($V("Type"))) {
			operType = "AllowSiteGroupGather";
		}

		// The filter keeps a site only if its ConfigProps is non-empty and sets the chosen switch
		// to yes, so sites with no config are hidden.
		if (StringUtil.isNotEmpty(operType) && StringUtil.isEmpty($V("isTarget"))) {// 要按照权限过滤开关
			final String ot = operType;
			dt = dt.filter(new Filter<DataRow>() {
				public boolean filter(DataRow dr) {
					String configProps = dr.getString("ConfigProps");
					if (StringUtil.isNotEmpty(configProps)) {
						// 有数据，说明可能配置了开关内容
						Mapx<String, String> configMap = PropertyUtil.parse(configProps);
						if (YesOrNo.isYes(configMap.getString(ot))) {
							return true;
						}
					}
					return false;
				}
			});
		}
		ta.setRootText(Lang.get("Contentcore.AllSite"));
		dt.insertColumn("Icon", "icons/icon040a1.png");
		ta.bindData(dt);
	}

	// 本方法被其他机器调用,用来返回下级的站点的集合
	@Priv(login = false)
	public void getSiteInfo() {
		$S("SiteTable", keepSwitches(getSiteTable()));
	}

	/**
	 * 供其他机器调用的表，配置中只留下对端过滤所需的站群开关，密钥等其他配置不外泄
	 */
	private static DataTable keepSwitches(DataTable dt) {
		// Each row's ConfigProps is parsed and rewritten in place, so the caller's table is
		// changed and returned rather than copied.
		for (DataRow dr : dt) {
			Mapx<String, String> configMap = PropertyUtil.parse(dr.getString("ConfigProps"));
			// Only the deploy and gather switches stay, which is all the caller needs for its
			// filter in bindSiteTree and bindCatalogTree.
			configMap.keySet().retainAll(Arrays.asList(AllowSiteGroupDeploy.ID, AllowSiteGroupGather.ID));
			dr.set("ConfigProps", PropertyUtil.toString(configMap));
		}
		return dt;
	}

	private DataTable getSiteTable() {
		// The count runs before the ORDER BY is appended, so it uses the bare query.
		Q qb = new Q("select * from ZCSite where 1=1 ");
		int total = DBUtil.getCount(qb);
		if (LicenseInfo.getOtherLimit() > 0 && total > LicenseInfo.getOtherLimit()) {
			LogUtil.info("超出了授权的站点数!");
			System.exit(0);
		}
		qb.append("order by OrderFlag");
		DataTable dt = qb.fetch();
		return dt;
	}

	@Priv
	public void bindCatalogTree(TreeAction ta) {
		long siteID = $L("SiteID");
		String contentType = $V("ContentType");
		long srcCatalogID = $L("SrcCatalogID");
		DataTable dt = null;
		String siteName = Lang.get("ContentCore.CatalogMenu");
		if (StringUtil.isEmpty($V("URL")) || "localhost".equalsIgnoreCase($V("URL"))) {
			if (siteID == 0) {
				siteID = SiteBL.getCurrentSite();
			}
			dt = getCatalogTable(siteID, contentType, $L("ParentID"));
			siteName = SiteUtil.getName(siteID);
		} else {
			// Remote catalogs are fetched only for a given site; with siteID 0 the tree stays
			// empty and keeps the default root text.
			if (siteID != 0) {// 加了$L只适用于查询单个站点,因为其他的站点没有主站的ID
				@SuppressWarnings("unchecked")
				Mapx<String, Object> map = (Mapx<String, Object>) FrameworkUI.callRemoteMethod($V("URL"), "SiteGroup.getCatalogInfo", Request);// 调用远程的方法,返回到map里面,map只是随便定义一个对象,返回给远程对象
				if (map != null) {
					dt = (DataTable) map.get("CatalogTable");
					siteName = map.getString("SiteName");
				}
			}

		}
		if (dt == null) {
			dt = new DataTable();
		}
		String operType = "";
		if ("Deploy".equals($V("Type"))) {
			operType = "AllowSiteGroupDeploy";
		} else if ("Gather".equals($V("Type"))) {
			operType = "AllowSiteGroupGather";
		}
		// hasOnClick is filled only inside the switch filter below, so without filtering every row
		// keeps an empty value.
		dt.insertColumn("hasOnClick");// 用来判断是否拦截栏目点击事件
		if (StringUtil.isNotEmpty(operType) && StringUtil.isEmpty($V("isTarget"))) {// 要按照权限过滤开关
			final String ot = operType;
			final DataTable oldDt = dt;
			dt = dt.filter(new Filter<DataRow>() {
				public boolean filter(DataRow dr) {
					boolean flag = false;
					String isOpen = PropertyUtil.getValue(dr.getString("ConfigProps"), ot);
					String innerCode = dr.getString("InnerCode");

					// A row that is switched off or has another content type survives only if a
					// deeper catalog is switched on and matches the type. A deeper catalog is one
					// whose InnerCode starts with this row's code and is longer.
					if (YesOrNo.isNo(isOpen) || ObjectUtil.notEmpty(contentType) && !contentType.equals(dr.getString("ContentType"))) {
						// 如果被关闭了就不显示了。判断是否有子栏目被开启了，如果一个子栏目都没有被开启就去掉
						for (DataRow dr2 : oldDt) {
							String innerCode2 = dr2.getString("InnerCode");
							if (innerCode2.startsWith(innerCode) && innerCode2.length() > innerCode.length()) {// 只要有那么一个子栏目开启了，就显示
								String isOpen2 = PropertyUtil.getValue(dr2.getString("ConfigProps"), ot);
								if (YesOrNo.isYes(isOpen2) && (ObjectUtil.empty(contentType) || contentType.equals(dr2.getString("ContentType")))) {
									// 找到了栏目是开启的并且栏目模型相同的，那么标记为找到了
									flag = true;
									break;
								}
							}
						}
						if (!flag) {// 一个都没有，就删除
							return false;
						}
					}

					// A row is clickable only when its own switch is on and it is not the source
					// catalog, so the source can never be picked as its own target.
					String hasOnClick = "N";
					if (YesOrNo.isYes(isOpen)) {
						// 开启了开关，并且栏目不是自身
						if (!(srcCatalogID == dr.getLong("ID"))) {
							hasOnClick = "Y";
						}
					}
					dr.set("hasOnClick", hasOnClick);
					return true;
				}
			});

			// 以SrcCatalogID 为 栏目的向上兼容父级同类型树(即当子栏目和目录是同类型，但父栏目不是同类型，这样显示效果不正确的问题)
			if (srcCatalogID > 0) {
				long dealTreelevel = 0;
				ZCCatalog srcCatalog = CatalogUtil.getDAO(srcCatalogID);
				if (srcCatalog != null) {
					dealTreelevel = srcCatalog.getTreeLevel();
					String srcCatalogInnerCode = srcCatalog.getInnerCode();
					// A source at TreeLevel 3 gives two passes of the loop below.
					dealTreelevel = dealTreelevel - 1;
					DataTable srcParentDt = dt.filter(new Filter<DataRow>() {
						public boolean filter(DataRow dr) {
							String innerCode = dr.getString("InnerCode");
							if (srcCatalogInnerCode.startsWith(innerCode) && srcCatalogInnerCode.length() > innerCode.length()) {
								return true;
							}
							return false;
						}
					});
					for (; dealTreelevel > 0; dealTreelevel--) {
						dt = dt.filter(new Filter<DataRow>() {
							public boolean filter(DataRow dr) {
								boolean flag = false;
								String innerCode = dr.getString("InnerCode");
								// Only ancestors of the source are checked here, and all other
								// rows are kept. An ancestor that is off or has another type is
								// kept only if a deeper ancestor in srcParentDt is on and matches
								// the type.
								if (srcCatalogInnerCode.startsWith(innerCode) && srcCatalogInnerCode.length() > innerCode.length()) {
									String isOpen = PropertyUtil.getValue(dr.getString("ConfigProps"), ot);
									if (YesOrNo.isNo(isOpen) || ObjectUtil.notEmpty(contentType) && !contentType.equals(dr.getString("ContentType"))) {
										// 如果被关闭了就不显示了。判断是否有子栏目被开启了，如果一个子栏目都没有被开启就去掉
										for (DataRow dr2 : srcParentDt) {
											String innerCode2 = dr2.getString("InnerCode");
											if (innerCode2.startsWith(innerCode) && innerCode2.length() > innerCode.length()) {// 只要有那么一个子栏目开启了，就显示
												String isOpen2 = PropertyUtil.getValue(dr2.getString("ConfigProps"), ot);
												if (YesOrNo.isYes(isOpen2) && (ObjectUtil.empty(contentType) || contentType.equals(dr2.getString("ContentType")))) {
													// 找到了栏目是开启的并且栏目模型相同的，那么标记为找到了
													flag = true;
													break;
												}
											}
										}
										if (!flag) {// 一个都没有，就删除
											return false;
										}
									}
								}
								return true;
							}
						});
					}
				}
			}
		}

		ta.setRootText(siteName);
		ta.bindData(dt);
	}

	@Priv(login = false)
	public void getCatalogInfo() {
		// The catalog table is always built from the root of the site (parentID 0) and has only
		// the two switches left in ConfigProps.
		$S("SiteName", SiteUtil.getName($L("SiteID")));
		$S("CatalogTable", keepSwitches(getCatalogTable($L("SiteID"), $V("ContentType"), 0)));
	}

	public DataTable getCatalogTable(long siteID, String contentType, long parentID) {
		// Only catalogs of Type "Default" are listed.
		Q qb = new Q("select ID,ParentID,ContentType,TreeLevel,Name,InnerCode,OrderFlag,IsLeaf,ConfigProps from ZCCatalog where Type=?", "Default");
		Long level = 1L;
		if (ObjectUtil.notEmpty(siteID)) {
			qb.append(" and SiteID=?", siteID);
			// With a parent, rows are limited to InnerCodes that start with the parent's code
			// followed by "0", and the depth cap counts from the parent's TreeLevel.
			if (parentID != 0) {
				ZCCatalog parentCatalog = CatalogUtil.getDAO(parentID);
				String parentInnerCode = parentCatalog.getInnerCode();
				qb.append(" and InnerCode like ?", parentInnerCode + "0%");
				level = parentCatalog.getTreeLevel();
			}
		}
		if (YesOrNo.isNo(ShowHiddenCatalog.getValue())) {
			qb.append(" and VisibleFlag=?", "Y");
		}
		// Example: with no parent, level is 1 and TreeLevel must be below 4. With a parent at
		// TreeLevel 2, the limit becomes below 5.
		qb.append(" and TreeLevel<?", level + 3);// 只拿三层栏目，要不然栏目太多页面操作不了.而且需要按树对应的级别
		qb.append(" order by OrderFlag");
		DataTable dt = qb.fetch();
		dt.insertColumn("Icon");
		final DataTable oldDt = dt;// 变量给到final里
		dt = dt.filter(new Filter<DataRow>() {
			public boolean filter(DataRow dr) {
				// A catalog of another content type is kept only as a path to a deeper catalog of
				// the chosen type, so the tree stays connected.
				if (ObjectUtil.notEmpty(contentType) && !contentType.equals(dr.getString("ContentType"))) {// 和选择的模型不一致
					String innerCode = dr.getString("InnerCode");
					boolean flag = false;
					for (DataRow dr2 : oldDt) {
						String innerCode2 = dr2.getString("InnerCode");
						if (innerCode2.startsWith(innerCode) && innerCode2.length() > innerCode.length()) {// 只要有那么一个子栏目模型相同，就显示
							if (contentType.equals(dr2.getString("ContentType"))) {
								// 找到了栏目模型相同的子栏目，那么标记为找到了
								flag = true;
								break;
							}
						}
					}
					if (!flag) {// 一个都没有，就删除
						return false;
					}
				}

				// Rows whose content type or catalog type cannot be resolved are dropped, which
				// lets the icon loop below call getCatalogIcon without a null check.
				IContentType ct = ContentTypeService.getContentType(dr.getString("ContentType"), siteID);
				if (ct == null) {
					return false;
				}
				ICatalogType cat = CatalogUtil.getCatalogType(dr.getLong("ID"));
				if (cat == null) {
					return false;
				}
				return true;
			}
		});
		for (DataRow dr : dt) {
			IContentType ct = ContentTypeService.getContentType(dr.getString("ContentType"), siteID);
			dr.set("Icon", ct.getCatalogIcon());
		}
		return dt;
	}

	@Priv
	public void bindContentList(DataListAction dla) {
		long siteID = $L("SiteID");
		String contentType = $V("ContentType");
		DataTable dt = null;
		int total = 0;
		int pagesize = dla.getPageSize();
		int pageindex = dla.getPageIndex();
		if (StringUtil.isEmpty($V("URL")) || "localhost".equalsIgnoreCase($V("URL"))) {
			if (siteID == 0) {
				siteID = SiteBL.getCurrentSite();
			}
			Mapx<String, Object> mapx = getContentTable(siteID, $L("CatalogID"), contentType, $V("Keywords"), pagesize, pageindex);
			dt = (DataTable) mapx.get("ContentTable");
			total = mapx.getInt("ContentTotal");
		} else {
			// PageSize and PageIndex are added to the forwarded Request because getContentInfo
			// reads the paging from there.
			if (siteID != 0) {// 加了$L只适用于查询单个站点,因为其他的站点没有主站的ID
				Request.put("PageSize", pagesize);
				Request.put("PageIndex", pageindex);
				@SuppressWarnings("unchecked")
				Mapx<String, Object> map = (Mapx<String, Object>) FrameworkUI.callRemoteMethod($V("URL"), "SiteGroup.getContentInfo", Request);// 调用远程的方法,返回到map里面,map只是随便定义一个对象,返回给远程对象
				if (map != null) {
					dt = (DataTable) map.get("ContentTable");
					total = map.getInt("ContentTotal");
				}
			}

		}
		if (dt == null) {
			dt = new DataTable();
		}
		dla.setTotal(total);
		dla.bindData(dt);
	}

	@Priv(login = false)
	public void getContentInfo() {
		// Paging comes from the Request values set by bindContentList on the calling server.
		Mapx<String, Object> mapx = getContentTable($L("SiteID"), $L("CatalogID"), $V("ContentType"), $V("Keywords"), Request.getInt("PageSize"), Request.getInt("PageIndex"));
		$S("ContentTable", mapx.get("ContentTable"));
		$S("ContentTotal", mapx.get("ContentTotal"));
	}

	public Mapx<String, Object> getContentTable(long siteID, long catalogID, String contentType, String keywords, int pagesize, int pageindex) {
		Mapx<String, Object> mapx = new Mapx<String, Object>();
		// A missing CatalogID falls back to the ContentSelector.LastCatalog cookie; if that is
		// also absent, an empty table with total 0 is returned and no query runs.
		if (catalogID == 0L) {
			String lastCatalog = Current.getCookie("ContentSelector.LastCatalog");
			if (StringUtil.isNotEmpty(lastCatalog)) {
				catalogID = Long.parseLong(lastCatalog);
			}
		}
		if (catalogID == 0L) {
			mapx.put("ContentTotal", 0);
			mapx.put("ContentTable", new DataTable());
			return mapx;
		}
		Q q = new Q("select ID, CatalogID,Title,LogoFile,ContentTypeID,PublishDate,Status,TopFlag,OrderFlag,AddTime from ZCContent where 1=1");
		q.append(" and SiteID=?", siteID);
		// Only content with status 30 is listed.
		q.append(" and Status=?", 30);
		if (catalogID != 0) {// 0表示站点,其下面的catalogID
			q.append(" and CatalogID=?", catalogID);
		}
		if (StringUtil.isNotEmpty(contentType)) {
			q.append(" and ContentTypeID=?", contentType);
		}
		if (StringUtil.isNotEmpty(keywords)) {
			q.append(" and Title like ?", "%" + keywords + "%");
		}
		// The total is counted before ORDER BY and paging are added, so it covers every matching
		// row, not just the current page.
		mapx.put("ContentTotal", DBUtil.getCount(q));
		// OrderType comes from the request, and a value other than Default, PublishDate or AddTime
		// adds no ORDER BY.
		String orderType = $V("OrderType");
		if (ObjectUtil.empty(orderType) || "Default".equals(orderType)) {
			q.append(" order by topFlag desc,orderflag desc,id desc");
		} else if ("PublishDate".equals(orderType)) {
			q.append(" order by publishdate desc,id desc");
		} else if ("AddTime".equals(orderType)) {
			q.append(" order by addtime desc,id desc");
		}
		DataTable dt = q.fetch(pagesize, pageindex);
		dt.insertColumn("Link");
		dt.insertColumn("CatalogName");
		// Link and CatalogName are filled per row of the fetched page, which costs one catalog
		// lookup per row.
		for (DataRow dr : dt) {
			dr.set("Link", InternalURLUtil.getInteralURL(dr.getLong("CatalogID"), dr.getLong("ID")));
			dr.set("CatalogName", CatalogUtil.getDAO(dr.getLong("CatalogID")).getName());
		}
		// Status is decoded after the page is built, so the Status column reaches the caller in
		// decoded form.
		ContentStatus.decode(dt);
		mapx.put("ContentTable", dt);
		return mapx;
	}
}
