/*
 * Collects one catalog's content changes for site-group synchronisation into a map of DataTables
 * keyed by the DataKey_ constants: changed, deleted and offline contents, resources, and extension
 * data added by the catalog's ISyncDataType. Callers set lastTime, the modify flag and,
 * optionally, a task message before calling prepareData, then read getMap, getNextTime and
 * getTaskMessage. Paging state moves between runs through the JSON task message. A batch that
 * fills the limit records its last content ID so the next run resumes after it. A shorter batch
 * resets paging and moves nextTime to the task's cut-off time.
 */
package com.fenvoza.sitegroup.bl;

import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.property.PropertyUtil;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.orm.DAOSet;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.meta.MetaModel;
import com.fenvoza.platform.meta.MetaUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.schema.ZCResources;
import com.fenvoza.sitegroup.ISyncDataType;
import com.fenvoza.sitegroup.config.SyncDataLimitConfig;
import com.fenvoza.sitegroup.service.SyncDataTypeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 内容数据、资源数据、扩展表数据的收集类
 */
public class SyncDataProvider {
	/**
	 * Resources这个Key用来存 资源数据
	 */
	public static final String DataKey_Resources = "Resources";
	/**
	 * ExtendData存扩展表数据
	 */
	public static final String DataKey_ExtendData = "ExtendData";
	/**
	 * 内容数据表中已经删除的内容数据
	 */
	public static final String DataKey_DeleteContents = "DeleteContents";
	/**
	 * 内容数据表中新添加或者修改的内容
	 */
	public static final String DataKey_ChangedContents = "ChangeContents";
	/**
	 * 内容数据表中已经下线的内容
	 */
	public static final String DataKey_OffLineContents = "OffLineContents";
	/**
	 * 栏目内容类型对应的同步数据类型，用于扩展数据的处理
	 */
	private ISyncDataType sdt;
	/**
	 * key表示某种数据的类型 value表示具体的DataTable
	 */
	private Mapx<String, DataTable> map = new Mapx<String, DataTable>();
	/**
	 * 是否同步内容的变化数据
	 */
	private boolean syncContentModify;
	/**
	 * 资源的内存存储对象
	 */
	private DAOSet<ZCResources> resources = new DAOSet<ZCResources>();
	/**
	 * 数据同步任务的最后执行时间，用来计算需要同步数据的时间段
	 */
	private Date lastTime;
	/**
	 * 本次同步任务接收时间点
	 */
	private Date nextTime;
	/**
	 * 本次任务同步数据的截止时间点，默认值为当前系统的时间；本批数据处理完后作为nextTime，并重置为0
	 */
	private Date lastTaskTime = new Date();
	/**
	 * ID of the last content in the previous full batch; the query only takes larger IDs, and 0
	 * means the time window starts from its first row (and deleted contents are loaded again).
	 */
	private long lastContentID = 0;

	/**
	 * 预处理同步数据的方法
	 *
	 * @param sourceCatalog
	 *            要同步的栏目对象
	 */
	public void prepareData(ZCCatalog sourceCatalog) {
		// A null ID list adds no ID filter, so every matching content in the catalog qualifies.
		prepareData(sourceCatalog, null);
	}

	/**
	 * 预处理同步数据的方法
	 *
	 * @param sourceCatalog
	 *            同步信息的栏目
	 * @param contentIDs
	 *            指定的ContentIDs，以","分割
	 */
	public void prepareData(ZCCatalog sourceCatalog, String contentIDs) {
		if (sourceCatalog == null) {// 如果来源栏目是空的，则无需进行后续操作
			return;
		}
		// 获取栏目内容类型对应的同步数据类型
		sdt = SyncDataTypeService.getInstance().get(sourceCatalog.getContentType());
		if (sdt == null) {// 或者栏目没有同步数据的定义
			return;
		}
		// Set before prepareContent so that a full batch leaves the window start unchanged for the
		// next run; generateFlag replaces it with lastTaskTime only once the window is exhausted.
		nextTime = lastTime;
		prepareContent(sourceCatalog, contentIDs);
		// 把资源数据放入Map中，其中Value为DataTable
		DataTable dt = new DataTable();
		// Built only after prepareContent and sdt.prepareExtendData have both run, because
		// extension types such as ImageSyncDataType add their resources to the same set.
		for (ZCResources r : resources) {
			dt.insertRow(r.toDataRow());
		}
		map.put(DataKey_Resources, dt);
	}

	/**
	 * 根据获取内容的数组列表生成同步任务的下此任务时间的依据，并赋值给nextTime
	 *
	 * @param contents
	 *            获取内容的数组列表
	 */
	private void generateFlag(List<IContent> contents) {
		// The same limit sizes the query in prepareContent, so a list of that length means rows
		// may remain; e.g. limit 50: 50 rows keep paging from the 50th ID, 30 rows reset.
		int limit = SyncDataLimitConfig.getValue();// 每次同步任务获取内容的数量的限制
		if (contents != null) {
			if (contents.size() < limit) {// 当内容数组列表小于设置的数值
				nextTime = lastTaskTime;// 那么下次这个一样的任务，则初始化时间与内容ID
				lastContentID = 0;// 变量，从头开始继续同步内容
				// A zero time is written to the task message, and setTaskMessage turns 0 into the
				// current time, so the next window ends when that run starts.
				lastTaskTime = new Date(0);
			} else {// 否则，只需要把当次取到的最后一条内容的ID存入lastContentID变量中
				lastContentID = contents.get(limit - 1).getID();// 下次任务是从此ID之后获取内容数据
			}
		} else {// 如果本次没有获取到内容数据，那么 下次这个一样的任务，也初始化初始时间与内容ID 变量，从头开始继续同步内容
			nextTime = lastTaskTime;
			lastContentID = 0;
			lastTaskTime = new Date(0);
		}
	}

	/**
	 * 获取任务信息（LastTaskTime与LastContentID），JSON格式
	 */
	@SuppressWarnings({"unchecked", "unused"})
	public String getTaskMessage() {
		// Local map shadowing the field; only the two paging values are serialised, with the time
		// as epoch milliseconds.
		Mapx<String, Object> map = new Mapx<String, Object>();
		map.put("LastTaskTime", lastTaskTime.getTime());
		map.put("LastContentID", lastContentID);
		return JSON.toJSONString(map);
	}

	/**
	 * 设置栏目相关同步数据的任务时间
	 *
	 * @param json
	 *            同步任务需要获取的json格式
	 */
	public void setTaskMessage(String json) {
		// A null or empty message keeps the defaults: the cut-off is construction time and paging
		// starts at ID 0.
		if (StringUtil.isNotNull(json)) {
			Mapx<String, Object> map = JSON.parseJSONObject(json);
			long ltt = map.getLong("LastTaskTime");
			// 0 is what generateFlag's reset stores, meaning a fresh window that ends now.
			if (ltt == 0) {
				lastTaskTime = new Date();
			} else {
				lastTaskTime = new Date(ltt);
			}
			lastContentID = map.getLong("LastContentID");
		}
	}

	/**
	 * 根据栏目获取 栏目内容数据，以及可能存在的扩展数据与资源列表
	 *
	 * @param sourceCatalog
	 *            要获取数据的栏目
	 * @param contentIDs
	 *            指定的内容ID
	 */
	private void prepareContent(ZCCatalog sourceCatalog, String contentIDs) {
		IContentType ct = ContentTypeService.getContentType(sourceCatalog.getContentType());
		// Base filter: status 30 or 20, this catalog, and LinkFlag not Y. The status group must
		// stay first, because the offline query below rewrites it and drops its two parameters.
		Q qb = new Q().where().braceLeft().eq("Status", 30).or().eq("Status", 20).braceRight().and().eq("CatalogID",
				sourceCatalog.getID()).and().ne("LinkFlag", "Y");
		if (StringUtil.isNotNull(contentIDs)) {
			qb.and().in("ID", contentIDs);
		}
		// With modify sync a row counts if it was added or modified after lastTime and added or
		// modified no later than lastTaskTime; otherwise only AddTime is checked against that
		// window.
		if (this.syncContentModify) {
			qb.and().braceLeft().gt("AddTime", lastTime).or().gt("ModifyTime", lastTime).braceRight().and().braceLeft().le(
					"AddTime", lastTaskTime).or().le("ModifyTime", lastTaskTime).braceRight();
		} else {
			qb.and().gt("AddTime", lastTime).and().le("AddTime", lastTaskTime);
		}
		// Ordering by ID together with ID > lastContentID makes each run continue where the
		// previous full batch stopped.
		qb.and().gt("ID", lastContentID);
		qb.orderby("id");
		List<IContent> contents = ct.loadContents(SyncDataLimitConfig.getValue(), 0, qb);

		// Loaded only on the first page of a window, so each window's deletions, by BackupTime in
		// (lastTime, lastTaskTime], are collected once rather than with every page.
		if (this.syncContentModify && lastContentID == 0) {// 如果同步内容的变化数据且没有最大ID数据，便去备份表中获取相关时间段中备份的内容数据
			DataTable deleteContents = ct.loadDeleteContents(9999999, 0, new Q(
					" and CatalogID=? and BackupTime>? and BackupTime<=?", sourceCatalog.getID(), lastTime, lastTaskTime));
			map.put(DataKey_DeleteContents, deleteContents);
		}
		if (this.syncContentModify) {// 如果同步内容的变化数据，则用同样的条件获取已下线的内容数据
			Q offlineQb = new Q();
			// The offline query reuses qb's SQL and swaps the status clause for Status=40. The
			// replace only matches if the text here is identical to the status clause that qb
			// starts with, so both must change together.
			offlineQb.setSQL(qb.getSQL().replace(
					offlineQb.eq("Status", 30).or().eq("Status", 20).getSQL(), "Status=40"));
			ArrayList<Object> conditions = qb.getParams();
			// The first two parameters are the 30 and 20 of the status clause replaced by the
			// literal Status=40, so they are removed; the rest stay in order for the remaining
			// placeholders.
			conditions.remove(0);
			conditions.remove(0);
			offlineQb.setParams(conditions);
			List<IContent> offlineContents = ct.loadContents(9999999, 0, offlineQb);
			map.put(DataKey_OffLineContents, dealContentExtendData(offlineContents));
		}
		for (IContent content : contents) {
			if (content.getContentDAO().getCopyType() > 1) {// 如果是引用或复制类型的内容，则取到源内容的值
				IContent sourceContent = content.getSourceContent();
				// 字段值与Properties直接拿源内容的值即可
				content.setFields(sourceContent.getFields());
				content.getProperties().putAll(sourceContent.getProperties());
			}
			// Resources are collected after the copied fields are applied, so referenced contents
			// contribute what their source content has.
			resources.addAll(content.getResources());
		}
		// Needs the full batch list to decide between resuming after the last ID and resetting the
		// window.
		generateFlag(contents);
		// The value is null when the batch is empty, because dealContentExtendData returns null
		// for an empty list.
		map.put(DataKey_ChangedContents, dealContentExtendData(contents));
		// 主要由各种内容类型的ISyncDataType实现类来定制
		sdt.prepareExtendData(contents, this);
	}

	/**
	 * 处理内容扩展字段数据
	 *
	 * @param contents
	 *            需要处理的内容集合
	 */
	private static DataTable dealContentExtendData(List<IContent> contents) {
		// Null rather than an empty table, so callers of getMap can find null values.
		if (contents == null || contents.size() == 0) {
			return null;
		}
		// Columns come from the first content's field keys. Rows are filled by position from
		// values(), so they line up only if every content's map gives its fields in that order
		// with MetaModelValue last.
		Mapx<String, Object> values = contents.get(0).getFields();
		DataTable dt = new DataTable();
		// 先把第一个内容的字段取出来，作为DataTable的列
		for (String key : values.keySet()) {
			dt.insertColumn(key);
		}
		// 再加一个字段列 "MetaModelValue"即 内容模型中对应的字段code
		dt.insertColumn("MetaModelValue");
		// 循环内容对象，按行存入字段值
		for (IContent content : contents) {
			Mapx<String, Object> contentValues = dealContentExtendData(content);
			dt.insertRow(contentValues.values().toArray());
		}
		// Added after the rows, so every row gets the constant value sitegroup.
		dt.insertColumn("Operator", "sitegroup");// 补充操作人列，值为sitegroup
		return dt;
	}

	/**
	 * Returns the content's field map with MetaModelValue added. The value is the model's
	 * extension values, converted to strings and serialised by PropertyUtil. It is the empty
	 * string when ContentModelCode is unset or the model does not load.
	 */
	public static Mapx<String, Object> dealContentExtendData(IContent content) {
		Mapx<String, Object> contentValues = content.getFields();
		String metaModelValue = "";
		String modelCode = PropertyUtil.getValue(content.getContentDAO().getConfigProps(), "ContentModelCode");
		if (ObjectUtil.notEmpty(modelCode)) {
			MetaModel mm = MetaModel.load(modelCode);
			if (mm != null) {
				Mapx<String, Object> extendMap = MetaUtil.getExtendData(content.getID() + "", mm.getDAO().getID());
				Mapx<String, String> map = new Mapx<String, String>();
				for (String key : extendMap.keySet()) {
					map.put(key, extendMap.getString(key));
				}
				metaModelValue = PropertyUtil.toString(map);
			}
		}
		contentValues.put("MetaModelValue", metaModelValue);
		return contentValues;
	}

	/**
	 * 获取收集需要同步的数据对象
	 *
	 * @return key表示数据的类型、value表示具体要同步的数据
	 */
	public Mapx<String, DataTable> getMap() {
		// The live map; extension types write their ExtendData entry into it during prepareData.
		return map;
	}

	/**
	 * 获取下次同步任务的接收数据时间
	 */
	public Date getNextTime() {
		// Stays null if prepareData has not yet passed its early returns.
		return nextTime;
	}

	/**
	 * 设置是否同步内容的变动
	 */
	public void setSyncContentModify(boolean syncContentModify) {
		this.syncContentModify = syncContentModify;
	}

	/**
	 * 最后一次运行任务的时间
	 */
	public void setLastTime(Date lastTime) {
		// Must be set before prepareData; it is the lower bound of every time filter in
		// prepareContent and of ImageSyncDataType's image query.
		this.lastTime = lastTime;
	}

	public Date getLastTime() {

		return lastTime;
	}

	/**
	 * 获取已经收集的资源对象
	 */
	public DAOSet<ZCResources> getResources() {
		// The live set; ImageSyncDataType adds to it before prepareData turns it into the
		// Resources table.
		return resources;
	}

	/**
	 * 设置已经收集的资源对象
	 */
	public void setResources(DAOSet<ZCResources> resources) {
		// Replacing the set changes what prepareData later writes as the Resources table.
		this.resources = resources;
	}

}
