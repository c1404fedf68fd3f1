/*
 * Handles image-group contents on both sides of a sync. prepareExtendData collects each content's
 * image rows changed since lastTime, plus their resources, into the provider. dealExtendData
 * rewrites those rows for the receiving catalog and maps group IDs and file paths through the
 * generator's mappings. It then queues, in the generator's transaction, a delete and reinsert of
 * the groups' images and their resource relations.
 */
package com.fenvoza.sitegroup.item;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.resource.ResourceBL;
import com.fenvoza.contentcore.resource.ResourceManager;
import com.fenvoza.contentcore.resource.ResourceRelaBL;
import com.fenvoza.contentcore.resource.ResourceUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.orm.DAOUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.util.NoUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCImage;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.schema.ZCResourcesRela;
import com.fenvoza.sitegroup.AbstractSyncDataType;
import com.fenvoza.sitegroup.bl.SyncDataGenerator;
import com.fenvoza.sitegroup.bl.SyncDataProvider;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 图集内容拓展
 */
public class ImageSyncDataType extends AbstractSyncDataType {

	public static final String ID = "Image";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "图片集";
	}

	/**
	 * 收集扩展信息
	 */
	@Override
	public void prepareExtendData(List<IContent> contents, SyncDataProvider sdp) {
		DataTable dt = new DataTable();// 存储的集合放入到map中
		for (IContent content : contents) {
			// Images belong to a content through GroupID equal to the content ID; only the lower
			// time bound applies, not lastTaskTime.
			DAOSet<ZCImage> images = new ZCImage().query(new Q("where (AddTime>? or ModifyTime>?) and GroupID=?",
					sdp.getLastTime(), sdp.getLastTime(), content.getID()));
			if (images == null || images.size() == 0) {
				continue;
			}
			for (ZCImage image : images) {
				dt.insertRow(image.toDataRow());
				// The resource is found by site and full path; images without one are still sent,
				// only without a resource.
				ZCResources r = ResourceUtil.getDAOByPath(image.getSiteID(), image.getPath() + image.getFileName());
				if (r != null) {
					sdp.getResources().add(r);
				}

			}
		}
		// Stored even when empty, so the ExtendData key is present after every prepareData.
		sdp.getMap().put(SyncDataProvider.DataKey_ExtendData, dt);// 存储的集合放入到map中
	}

	@Override
	public void dealExtendData(Mapx<String, Object> map, SyncDataGenerator sdg) {
		DataTable dt = (DataTable) map.get(SyncDataProvider.DataKey_ExtendData);
		ZCCatalog receiveCatalog = sdg.getReceiveCatalog();
		Transaction tran = sdg.getTransaction();
		// 定义要插入数据的图集表数组，以及资源关系表数组
		DAOSet<ZCImage> imageSet = new DAOSet<ZCImage>();
		DAOSet<ZCResourcesRela> resourcesRelaSet = new DAOSet<ZCResourcesRela>();
		// With no table or no rows, nothing is queued and existing images stay.
		if (dt != null && dt.getRowCount() > 0) {
			// 用于删除原有图集数据的内容ID集合
			Mapx<Long, Long> contentIDs = new Mapx<Long, Long>();
			for (DataRow dr : dt) {
				ZCImage image = new ZCImage();
				// 将DataTable对象转化为ZCImage对象
				dr.set("AddTime", new Date());
				dr.set("ModifyTime", new Date());
				image.setValue(dr);
				image.setCatalogID(receiveCatalog.getID());// 替换成接收方的栏目ID
				image.setCatalogInnerCode(receiveCatalog.getInnerCode());
				image.setSiteID(receiveCatalog.getSiteID());
				image.setID(NoUtil.getMaxID("ZCImageID"));// 生成ID
				long oldImageGroupID = dr.getLong("GroupID");
				// Group IDs are the sender's content IDs and must be translated to the receiver's
				// content IDs.
				image.setGroupID(sdg.getContentIDMapping().get(oldImageGroupID));// 由于转换过之后的内容组不是对应转换过的内容ID了，所以还要替换一下
				// 接下来把资源复制一下，将需要使用的资源添加进资源关系表中
				String oldPath = image.getPath() + image.getFileName();
				if (StringUtil.isNotEmpty(oldPath)) {// 查找资源的新路径
					String newPath = sdg.getResourcePathMapping().getString(oldPath);
					if (StringUtil.isNotEmpty(newPath)) {
						// Splits the new path at the last slash, e.g. upload/a/b.jpg gives path
						// upload/a/, file b.jpg and name b.
						image.setPath(newPath.substring(0, newPath.lastIndexOf("/") + 1));
						image.setFileName(StringUtil.getURLFileName(newPath));
						image.setName(image.getFileName().substring(0, image.getFileName().lastIndexOf(".")));

						ZCResourcesRela rela = new ZCResourcesRela();
						rela.setContentID(image.getID());
						// Old path gives the old resource ID, which gives the new resource ID.
						rela.setResourceID(sdg.getResourceIDMapping().getLong(sdg.getResourceIDPathMapping().getLong(oldPath)));
						rela.setContentType(DAOUtil.getTableCode(image));
						resourcesRelaSet.add(rela);
					} else if ("localhost".equalsIgnoreCase(sdg.getServerAddr())) {// 这儿是没有找到有引用的新路径的，来源在本机时直接复制文件
						// The source file is taken from the image's own source site, and copied only
						// when it exists; otherwise (or from another host) the image keeps its old
						// path and gets no relation.
						File oldFile = new File(SiteUtil.getSiteRoot(dr.getLong("SiteID")) + oldPath);
						if (oldFile.exists()) {
							ResourceManager rm = new ResourceManager(AdminUserName.getValue(), tran);// 采用管理员账号
							ZCResources resource = rm.add(image.getOldFileName(), image.getFileSize(), image.getCatalogID(),// 栏目ID
									image.getSiteID());// 添加资源
							image.setPath(ResourceBL.getResourceRelativeDirectory(image.getSiteID(), "Image", image.getAddTime()));// 获取相对路径
							// 复制资源文件
							ResourceBL.copyResourceFile(oldFile, resource);
							image.setFileName(resource.getName());
							// 建立资源跟图集内容的关系
							ResourceRelaBL.addRelationship(image.getID(), "Image", resource, tran);
							// Records the copy so that later rows with the same old path take the
							// first branch.
							sdg.getResourcePathMapping().put(oldPath, resource.getPath());
						}
					}
				}
				// Used as a set of the receiver's group IDs whose old images are replaced.
				contentIDs.put(image.getGroupID(), image.getGroupID());
				imageSet.add(image);
			}
			// 先删除这些内容原有的图集数据，再重新插入
			Q delq = new Q().delete().from("ZCImage").where().in("GroupID", contentIDs.keySet());
			tran.add(delq);
			tran.insert(imageSet);
			tran.deleteAndInsert(resourcesRelaSet);
		}
	}
}
