/*
 * Imports content and resource rows sent from another site of a site group into one receiving
 * catalog. dealData is the entry point: it adjusts the two after-sync statuses to the catalog's
 * workflow setting and opens one Transaction. It then handles Resources, ChangeContents, the type
 * handler's extra data, OffLineContents and DeleteContents in that order, and commits once.
 * Records are matched to earlier copies by a ClusterSource key of source SiteID, CatalogID and ID,
 * so a repeated sync updates an existing copy instead of adding another. The ID and path maps
 * filled while resources are saved are read later by content saving, which is why resources go
 * first.
 */
package com.fenvoza.sitegroup.bl;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.bl.ContentBL;
import com.fenvoza.contentcore.bl.ContentLogBL;
import com.fenvoza.contentcore.code.CatalogResourceTypeCode;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.resource.ResourceBL;
import com.fenvoza.contentcore.resource.ResourceManager;
import com.fenvoza.contentcore.resource.ResourceRelaBL;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.contentcore.util.InternalURLUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.contentworkflow.property.WorkflowID;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.User;
import com.fenvoza.framework.collection.Executor;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.json.JSONArray;
import com.fenvoza.framework.json.JSONObject;
import com.fenvoza.framework.misc.FrameworkUI;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.service.EventTypeService;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCContent;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.sitegroup.ISyncDataType;
import com.fenvoza.sitegroup.service.SyncDataTypeService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通过网站群同步数据处理类
 */
public class SyncDataGenerator {
	/**
	 * Server address value for which files are copied straight from the source site's directory on
	 * this machine instead of being fetched by a remote call; it is compared ignoring case.
	 */
	public static final String LOCAL = "localhost";

	/**
	 * 新稿发送后审核状态
	 */
	private long afterSyncStatus;

	/**
	 * 修改稿发送后审核状态
	 */
	private long afterModifyStatus;

	/**
	 * 来源服务器地址
	 */
	private String serverAddr;

	/**
	 * 用于记录来源ID到反馈ID的映射
	 */
	private Mapx<Long, Long> contentIDMapping = new Mapx<Long, Long>();

	/**
	 * 用于记录来源ID到反馈ID的映射
	 */
	private Mapx<Long, Long> resourceIDMapping = new Mapx<Long, Long>();

	/**
	 * 用于记录来源路径到来源ID的映射
	 */
	private Mapx<String, Long> resourceIDPathMapping = new Mapx<String, Long>();

	/**
	 * 用于记录来源路径到接收路径的映射
	 */
	private Mapx<String, String> resourcePathMapping = new Mapx<String, String>();

	/**
	 * 接收端栏目
	 */
	private ZCCatalog receiveCatalog;

	/**
	 * 来源端栏目
	 */
	private ZCCatalog fromCatalog;

	/**
	 * 接收端系统对应同步数据类型的处理类
	 */
	private ISyncDataType sdt;

	/**
	 * 数据库事务
	 */
	private Transaction transaction;

	/**
	 * 来源数据模型中的预览路径前缀
	 */
	private String oldPreviewPrefix;

	/**
	 * 接收数据模型中的预览路径前缀
	 */
	private String newPreviewPrefix;

	/**
	 * Optional progress sink; when it is null, setCurrentTaskInfo does nothing.
	 */
	private LongTimeTask ltt;

	/**
	 * 转换数据封装至系统中
	 * 
	 * @param params
	 *            需要由接收端系统转换的DataTables
	 */
	public void dealData(Mapx<String, Object> params) {
		// Without a receiving catalog there is nothing to match against, so the whole batch is
		// skipped with no transaction opened.
		if (receiveCatalog == null) {
			return;
		}

		// The handler is chosen by the receiving catalog's content type, not the source's, and is
		// kept in sdt for dealContent and saveContent.
		sdt = SyncDataTypeService.getInstance().get(receiveCatalog.getContentType());
		if (sdt == null) {// 数据类型有错，直接退出
			return;
		}
		// Normalises the configured statuses: with a workflow on the catalog, any value other than
		// 30 falls back to 0; without one, only 10 is reset to 0. Example: no workflow,
		// afterSyncStatus 10 and afterModifyStatus 30 become 0 and 30.
		if (WorkflowID.getValue(receiveCatalog.getConfigProps()) > 0) {
			if (afterSyncStatus != 30L) {
				afterSyncStatus = 0L;
			}
			if (afterModifyStatus != 30L) {
				afterModifyStatus = 0L;
			}
		} else {
			if (afterSyncStatus == 10L) {
				afterSyncStatus = 0L;
			}
			if (afterModifyStatus == 10L) {
				afterModifyStatus = 0L;
			}
		}
		// Both prefixes are later put into each content's values so the handler can rewrite
		// preview paths; the new one is built from the receiving site's path.
		oldPreviewPrefix = params.getString("PreviewPrefix");
		newPreviewPrefix = "preview/" + SiteUtil.getPath(receiveCatalog.getSiteID()) + "/";

		// Every insert, update, offline and delete below is queued on this one transaction.
		transaction = new Transaction(); // 每次同步数据开启一个事务

		// Must run before dealContent, because saveContent and dealLogoFile look up
		// resourcePathMapping, which dealResource fills.
		dealResource(params);
		// 处理内容数据
		dealContent(params);
		// A failed commit is only reported through Errorx; the method still returns normally.
		if (!transaction.commit()) {
			Errorx.addError("网站群分发：数据库操作失败！");
		}
	}

	public void setOldPreviewPrefix(String oldPreviewPrefix) {
		this.oldPreviewPrefix = oldPreviewPrefix;
	}

	public void setNewPreviewPrefix(String newPreviewPrefix) {
		this.newPreviewPrefix = newPreviewPrefix;
	}

	/**
	 * 处理内容数据：对ChangeContents（变更），OffLineContents（下线），DeleteContents（删除）进行处理
	 * 
	 * @param params
	 *            包含要处理的DataTables
	 */
	private void dealContent(Mapx<String, Object> params) {
		// Each changed row becomes a case-insensitive map merged with the properties parsed from
		// its MetaModelValue column, so a parsed key overwrites a column of the same name.
		DataTable dt = (DataTable) params.get("ChangeContents");
		if (dt != null && dt.getRowCount() > 0) {
			for (int i = 0; i < dt.getRowCount(); i++) {
				Mapx<String, Object> drMap = dt.get(i).toCaseIgnoreMapx();
				drMap.putAll(PropertyUtil.parse(dt.get(i).getString("MetaModelValue")));
				// Percent uses integer division: with 3 rows the steps are 33, 66 and 100.
				setCurrentTaskInfo("正在处理变更内容(" + (i + 1) + "/" + dt.getRowCount() + ")：" + drMap.getString("Title"), (i + 1) * 100
						/ dt.getRowCount());
				saveContent(drMap);
			}
		}
		// Runs after all changed contents are saved, so contentIDMapping is complete for the
		// handler; it is called even when there are no changed rows.
		sdt.dealExtendData(params, this);
		dt = (DataTable) params.get("OffLineContents");
		if (dt != null && dt.getRowCount() > 0) {
			for (int i = 0; i < dt.getRowCount(); i++) {
				setCurrentTaskInfo("正在处理下线内容(" + (i + 1) + "/" + dt.getRowCount() + ")...", (i + 1) * 100 / dt.getRowCount());
				offlineContent(dt.get(i).toCaseIgnoreMapx(), transaction);
			}
		}
		dt = (DataTable) params.get("DeleteContents");
		if (dt != null && dt.getRowCount() > 0) {
			for (int i = 0; i < dt.getRowCount(); i++) {
				setCurrentTaskInfo("正在处理删除内容(" + (i + 1) + "/" + dt.getRowCount() + ")...", (i + 1) * 100 / dt.getRowCount());
				deleteContent(dt.get(i).toCaseIgnoreMapx(), transaction);
			}
		}
	}

	/**
	 * With no task attached, progress messages are dropped.
	 */
	private void setCurrentTaskInfo(String msg, int percent) {
		if (ltt != null) {
			ltt.setCurrentInfo(msg);
			ltt.setPercent(percent);
		}

	}

	/**
	 * Saves each Resources row and records two maps: source ID to receiving ID, and source path to
	 * source ID; the batch's SiteRoot is copied onto every row first.
	 */
	private void dealResource(Mapx<String, Object> params) {
		DataTable dt = (DataTable) params.get("Resources");
		if (dt == null || dt.getRowCount() == 0) {
			return;
		}
		for (int i = 0; i < dt.getRowCount(); i++) {
			setCurrentTaskInfo("正在处理资源数据(" + (i + 1) + "/" + dt.getRowCount() + ")...", (i + 1) * 100 / dt.getRowCount());
			Mapx<String, Object> resourceMap = dt.get(i).toCaseIgnoreMapx();
			resourceMap.put("SiteRoot", params.getString("SiteRoot"));
			ZCResources r = saveResource(resourceMap);
			// Keys are read from the raw row, not from resourceMap, which saveResource edits.
			resourceIDMapping.put(dt.get(i).getLong("ID"), r.getID());
			resourceIDPathMapping.put(dt.get(i).getString("Path"), dt.get(i).getLong("ID"));
		}

	}

	/**
	 * 将数据模型转换成资源加入Resources表
	 * 
	 * @param resourceMap
	 *            资源的数据模型
	 */
	public ZCResources saveResource(Mapx<String, Object> resourceMap) {
		resourceMap.put("PreviewPrefix", oldPreviewPrefix);// 存入正确的预览前缀，在后续解析中转换
		// Example key 3,12,450 for source site 3, catalog 12, resource 450; together with the
		// receiving catalog it identifies an earlier copy.
		String clusterSource = resourceMap.getString("SiteID") + "," + resourceMap.getString("CatalogID") + "," + resourceMap.getString("ID");
		DAOSet<ZCResources> set = new ZCResources().query(new Q("where CatalogID=? and ClusterSource=?", receiveCatalog.getID(),
				clusterSource));
		// These are removed before setValue so that source times are not copied onto the new
		// record; the source's modify time is kept first to update an existing record.
		Date modifyTime = resourceMap.getDate("ModifyTime");
		resourceMap.remove("AddTime");// 此处不对修改时间和添加时间做处理
		resourceMap.remove("ModifyTime");
		ZCResources resource = null;

		// New resource: values are copied from the source, then ID, site, catalog and branch are
		// replaced with receiving-side values.
		if (set == null || set.size() == 0) {// PathMapping不存在则新增
			resource = new ZCResources();
			resource.setValue(resourceMap);
			resource.setID(ResourceBL.getResourcesMaxID());
			resource.setSiteID(receiveCatalog.getSiteID());
			resource.setCatalogID(receiveCatalog.getID());
			resource.setCatalogInnerCode(receiveCatalog.getInnerCode());
			// Branch comes from the current user when set, else from the receiving catalog.
			if (StringUtil.isNotEmpty(User.getBranchInnerCode())) {
				resource.setBranchInnerCode(User.getBranchInnerCode());
			} else {
				resource.setBranchInnerCode(receiveCatalog.getBranchInnerCode());
			}

			// Name and directory are generated on the receiving side, so the stored path differs
			// from the source path; resourcePathMapping keeps source path to new path so later
			// lookups by the source path find it.
			String newFileName = ResourceBL.generateResourceFileName(resource) + "." + resource.getSuffix();
			resource.setName(newFileName);
			String dir = ResourceBL.getResourceRelativeDirectory(resource.getSiteID(), resource.getResourceType(), resource.getAddTime());
			FileUtil.mkdir(SiteUtil.getSiteRoot(resource.getSiteID()) + dir);
			resource.setPath(dir + newFileName);
			// Logo path points at a 120 by 120 thumbnail of the new file.
			resource.setLogoFile(ZImageUtil.getThumbnailPath(resource.getPath(), 120, 120));
			resourcePathMapping.put(resourceMap.getString("Path"), resource.getPath());
			resource.setClusterSource(clusterSource);
			resource.setAddTime(new Date());
			resource.setAddUser(AdminUserName.getValue());
			// The insert is only queued, while dealResourceFile writes the file right away.
			transaction.insert(resource);
			dealResourceFile(resourceMap, resource);
		} else {// PathMapping存在则更新
			resource = set.get(0);
			// The stored modify time only moves forward: a missing time counts as 0, and the
			// record is updated only when the source time is nonzero and later. Example: source
			// 2000 against stored 1500 updates; source 1000 or 0 leaves it.
			long t1 = ObjectUtil.empty(modifyTime) ? 0 : modifyTime.getTime();
			long t2 = ObjectUtil.empty(resource.getModifyTime()) ? 0 : resource.getModifyTime().getTime();
			if ((t1 > t2) && t1 > 0) {
				resource.setModifyTime(modifyTime);
				transaction.update(resource);
			}
			resourcePathMapping.put(resourceMap.getString("Path"), resource.getPath());
			// The file is fetched and written again even when the record itself is not updated.
			dealResourceFile(resourceMap, set.get(0));
		}
		return resource;
	}

	private void dealResourceFile(Mapx<String, Object> resourceMap, ZCResources resource) {
		String oldPath = resourceMap.getString("Path");
		// 如果是本机测试，直接复制
		if (LOCAL.equalsIgnoreCase(serverAddr)) {
			String siteRoot = SiteUtil.getSiteRoot(resource.getSiteID());
			String newPath = siteRoot + resource.getPath();
			String sourceSiteRoot = SiteUtil.getSiteRoot(resourceMap.getLong("SiteID"));
			if (isInsideDirectory(sourceSiteRoot, new File(sourceSiteRoot + oldPath))) {
				FileUtil.copy(sourceSiteRoot + oldPath, newPath);// 复制附件
				ZImageUtil.saveThumbnail(newPath);
			}
		} else {
			// 从来源服务器获取附件
			String siteRoot = SiteUtil.getSiteRoot(resource.getSiteID());
			RequestData request = new RequestData();
			request.put("ID", resourceMap.get("ID"));
			// Remote mode asks the source server's SiteGroupDeploy.sendResource for the file by
			// source ID; the reply carries base64 bodies under Data_ keys, and a null reply writes
			// nothing.
			Mapx<String, Object> data = (Mapx<String, Object>) FrameworkUI.callRemoteMethod(serverAddr, "SiteGroupDeploy.sendResource", request);
			if (data != null) {
				for (String key : data.keySet()) {
					// 如果有多个编码后文件，格式Data_XX，XX为序号，从0开始
					// 只有第一个文件才生成缩略图
					if (key.startsWith("Data_")) {
						String str = data.getString(key);
						byte[] bs = StringUtil.base64Decode(str);
						String newPath = siteRoot + resource.getPath();
						// Data_0是资源文件本身，其后是视频的logo，与视频同名，后缀为jpg
						if (!key.equals("Data_0")) {
							// Example: stored path a/b/clip.mp4 with key Data_1 is written as
							// a/b/clip.jpg; all keys after Data_0 write to that same jpg path.
							newPath = newPath.substring(0, newPath.lastIndexOf(".")) + ".jpg";
						}
						FileUtil.writeByte(newPath, bs);
						// Thumbnails are made only for Data_0 of image-type resources.
						if (key.equals("Data_0") && CatalogResourceTypeCode.isImage(resource.getResourceType())) {
							ZImageUtil.saveThumbnail(newPath);
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only in local mode; in remote mode the LogoFile set by the handler is kept. A source
	 * logo already in resourcePathMapping reuses the mapped path; otherwise an existing file
	 * inside the source root is added as a new resource in the content's catalog, copied, related
	 * to the content and mapped, so later contents with the same logo reuse it.
	 */
	private void dealLogoFile(IContent content, Mapx<String, Object> oldValue) {
		if (LOCAL.equalsIgnoreCase(serverAddr)) {
			String oldPath = oldValue.getString("LogoFile");
			if (StringUtil.isNotEmpty(oldPath)) {
				long fromSiteID = oldValue.getLong("SiteID");
				String fromSiteRoot = SiteUtil.getSiteRoot(fromSiteID);

				String mapPath = resourcePathMapping.get(oldPath);
				if (StringUtil.isEmpty(mapPath)) {
					File file = new File(fromSiteRoot + oldPath);
					// 如果文件存在
					if (file.exists() && file.isFile() && isInsideDirectory(fromSiteRoot, file)) {
						ZCContent contentDAO = content.getContentDAO();
						ResourceManager rm = new ResourceManager(AdminUserName.getValue(), transaction);
						ZCResources resource = rm.add(file.getName(), file.length(), content.getCatalogID(), content.getSiteID());
						// A null from ResourceManager.add ends logo handling for this content; the
						// content is still saved.
						if (resource == null) {
							return;
						}
						ResourceBL.copyResourceFile(file, resource);
						contentDAO.setLogoFile(resource.getPath());
						ResourceRelaBL.addRelationship(content.getID(), content.getContentTypeID(), resource, transaction);
						resourcePathMapping.put(oldPath, resource.getPath());
					}
				} else {
					ZCContent contentDAO = content.getContentDAO();
					if (contentDAO != null) {
						contentDAO.setLogoFile(mapPath);
					}
				}
			}
		}
	}

	/**
	 * Resolves both paths canonically and accepts the base itself or anything under base plus a
	 * separator; the separator keeps /site/ab from matching base /site/a. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideDirectory(String baseDir, File file) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 将数据模型保存至系统
	 * 
	 * @param values
	 *            要保存的数据模型
	 * @return 保存后的内容
	 */
	public IContent saveContent(Mapx<String, Object> values) {
		// The two prefixes are added to values so sdt.setContentField can read them.
		values.put("ClusterSource", values.getString("SiteID") + "," + values.getString("CatalogID") + "," + values.getString("ID"));
		values.put("OldPreviewPrefix", oldPreviewPrefix);
		values.put("NewPreviewPrefix", newPreviewPrefix);
		IContentType ct = ContentTypeService.getContentType(receiveCatalog.getContentType());
		if (ct == null) {
			return null;
		}
	 // Looks for an earlier copy in the receiving catalog by ClusterSource; the first match, if
	 // any, is updated.
	 List<IContent> contents = ct.loadContents(1, 0, new Q(
				"where CatalogID=? and ClusterSource=?", receiveCatalog.getID(), values.get("ClusterSource")));
		IContent content = null;
		if (contents == null || contents.size() == 0) {// 新内容
			content = ct.newContent();
			content.setTransaction(transaction);
			content.setField("SiteID", receiveCatalog.getSiteID());
			content.setField("CatalogID", receiveCatalog.getID());
			content.setField("ClusterSource", values.get("ClusterSource"));
			// The handler fills fields before dealLogoFile, so a logo resolved there overrides the
			// LogoFile the handler set.
			sdt.setContentField(content, values, this);
			dealLogoFile(content, values);
			content.insert();
			content.getContentDAO().setStatus(afterSyncStatus);
			// Status 30 with no publish date gets the current time as publish date.
			if (content.getStatus() == 30L && content.getPublishDate() == null) {
				content.getContentDAO().setPublishDate(DateUtil.getCurrentDateTime());
			}
			ContentLogBL.success(content.getContentDAO(), "add", "sync from siteid=" + values.getString("SiteID") + ",catalogid="
					+ values.getString("CatalogId") + ",id=" + values.getString("ID"));
		} else {// 已存在
			// Existing copy: the same fields are re-applied and saved with afterModifyStatus; no
			// log entry is written on this path.
			content = contents.get(0);
			content.setTransaction(transaction);
			content.setField("SiteID", receiveCatalog.getSiteID());
			content.setField("CatalogID", receiveCatalog.getID());
			content.setField("ClusterSource", values.get("ClusterSource"));
			sdt.setContentField(content, values, this);
			dealLogoFile(content, values);
			content.save();
			content.getContentDAO().setStatus(afterModifyStatus);
			if (content.getStatus() == 30L && content.getPublishDate() == null) {
				content.getContentDAO().setPublishDate(DateUtil.getCurrentDateTime());
			}
		}
		// Maps source ID to receiving ID for new and updated contents alike; a later row with the
		// same source ID replaces the entry.
		contentIDMapping.put(values.getLong("ID"), content.getID());
		return content;
	}

	/**
	 * 内容下线
	 * 
	 * @param values
	 *            下线内容的数据模型
	 * @param trans
	 *            数据库处理事务
	 */
	private void offlineContent(Mapx<String, Object> values, Transaction trans) {
		// Finds the receiving copy of the source content; if none exists, nothing is taken
		// offline.
		values.put("ClusterSource", values.getString("SiteID") + "," + values.getString("CatalogID") + "," + values.getString("ID"));
		IContentType offlineCt = ContentTypeService.getContentType(receiveCatalog.getContentType());
		List<IContent> offLineContents = offlineCt.loadContents(1, 0, new Q("where ClusterSource=? and CatalogID=?", values
				.get("ClusterSource"), receiveCatalog.getID()));
		if (offLineContents == null || offLineContents.size() == 0) {
			return;
		}
		final List<IContent> newContents = new ArrayList<IContent>();
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		if(!json.containsKey("ContentType")){
			json.put("ContentType", receiveCatalog.getContentType());
		}
		newContents.addAll(offLineContents);
		for (IContent content : offLineContents) {
			IContentType ct = ContentTypeService.getContentType(content.getContentTypeID());
			// 查找该内容的联动内容，并放到List中
			List<IContent> copyContents = ct.loadContents(0, 0, new Q("where CopyType>? and CopyID=?",1,content.getID()));
			if (copyContents != null) {
				newContents.addAll(copyContents);
			}

			// For a content that is neither a copy nor a link, also adds link contents whose
			// RedirectURL is its internal URL.
			if (content.getContentDAO().getCopyType() < 1 && YesOrNo.isNo(content.getContentDAO().getLinkFlag())) {
				List<IContent> relativeList = ct.loadContents(0, 0, new Q("where LinkFlag=? and RedirectURL =?","Y",
						InternalURLUtil.getInteralURL(content.getContentDAO().getCatalogID(), content.getID())));
				newContents.addAll(relativeList);
			}
		}
		// Status is read before offLine, so only contents that were at 30 beforehand go into the
		// event's IDs.
		for (IContent content : newContents) {// 下线
			if (content.getStatus() == 30L) {
				array.add(content.getID());
			}
			content.setTransaction(trans);
			content.offLine();
		}
		json.put("IDs", array);
	    // The event, the offline follow-up and the log entries are added as an executor on the
	    // transaction instead of running here.
	    trans.addExecutor(new Executor() {
			public boolean execute() {
				EventTypeService.put("com.fenvoza.cms.content.OffLine",json);
				ContentBL.dealOffLine(newContents, true);
				for (IContent content : newContents) {
					ContentLogBL.success(content.getContentDAO(), "offline", null);
				}
				return true;
			}
		});
	}

	/**
	 * 删除内容
	 * 
	 * @param values
	 *            删除内容的数据模型
	 * @param trans
	 *            数据库处理事务
	 */
	private void deleteContent(Mapx<String, Object> values, Transaction trans) {
		// Same ClusterSource lookup as offlineContent; a missing content type or copy returns
		// without change.
		values.put("ClusterSource", values.getString("SiteID") + "," + values.getString("CatalogID") + "," + values.getString("ID"));
		IContentType ct = ContentTypeService.getContentType(receiveCatalog.getContentType());
		if (ct == null) {
			return;
		}
		List<IContent> contents = ct.loadContents(1, 0, new Q("where ClusterSource=? and CatalogID=?",
				values.get("ClusterSource"), receiveCatalog.getID()));
		if (contents == null || contents.size() == 0) {
			return;
		}
		for (final IContent content : contents) {
			content.setTransaction(trans);
			content.delete();
			// Each deleted content gets its own executor, which logs only when its transaction
			// reports no exception message.
			trans.addExecutor(new Executor() {
				public boolean execute() {
					if (content.getTransaction().getExceptionMessage() == null) {
						ContentLogBL.success(content.getContentDAO(), "del", "SyncDataGenerator.deleteContent");
					}
					return true;
				}
			});
		}
	}

	/**
	 * dealData may reset this value while normalising statuses.
	 */
	public void setAfterSyncStatus(long afterSyncStatus) {
		this.afterSyncStatus = afterSyncStatus;
	}

	public ZCCatalog getReceiveCatalog() {
		return receiveCatalog;
	}

	public void setReceiveCatalog(ZCCatalog receiveCatalog) {
		this.receiveCatalog = receiveCatalog;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public ISyncDataType getSdt() {
		return sdt;
	}

	/**
	 * dealData overwrites this from the receiving catalog's content type.
	 */
	public void setSdt(ISyncDataType sdt) {
		this.sdt = sdt;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * dealData replaces this with a new Transaction, so a value set here only matters for direct
	 * saveResource or saveContent calls.
	 */
	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	public String getOldPreviewPrefix() {
		return oldPreviewPrefix;
	}

	/**
	 * Stored and returned only; no method in this class reads it.
	 */
	public ZCCatalog getFromCatalog() {
		return fromCatalog;
	}

	public void setFromCatalog(ZCCatalog fromCatalog) {
		this.fromCatalog = fromCatalog;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public String getNewPreviewPrefix() {
		return newPreviewPrefix;
	}

	/**
	 * Returns the live map, not a copy, so a caller sees and can change entries.
	 */
	public Mapx<Long, Long> getResourceIDMapping() {
		return resourceIDMapping;
	}

	public Mapx<String, Long> getResourceIDPathMapping() {
		return resourceIDPathMapping;
	}

	public Mapx<Long, Long> getContentIDMapping() {
		return contentIDMapping;
	}

	public long getAfterModifyStatus() {
		return afterModifyStatus;
	}

	/**
	 * dealData may reset this value while normalising statuses.
	 */
	public void setAfterModifyStatus(long afterModifyStatus) {
		this.afterModifyStatus = afterModifyStatus;
	}

	public long getAfterSyncStatus() {
		return afterSyncStatus;
	}

	public void setLongTimeTask(LongTimeTask ltt) {
		this.ltt = ltt;
	}

	public LongTimeTask getLongTimeTask() {
		return ltt;
	}

	/**
	 * Returns the live map that saveResource and dealLogoFile fill during a sync.
	 */
	public Mapx<String, String> getResourcePathMapping() {
		return resourcePathMapping;
	}

}
