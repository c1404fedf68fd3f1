package com.fenvoza.sitegroup.item;

import com.fenvoza.article.property.ArticleImageHeight;
import com.fenvoza.article.property.ArticleImageWidth;
import com.fenvoza.contentcore.IContent;
import com.fenvoza.contentcore.util.CatalogUtil;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.contentcore.util.ZImageUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.schema.ZCCatalog;
import com.fenvoza.sitegroup.AbstractSyncDataType;
import com.fenvoza.sitegroup.bl.SyncDataGenerator;

import java.util.Map;

/**
 * 文章模型的迁移
 */
public class ArticleSyncDataType extends AbstractSyncDataType {

	/**
	 * 继承类字符串的定义
	 */
	public static final String ID = "Article";

	@Override
	public String getExtendItemID() {
		return ID;
	}

	@Override
	public String getExtendItemName() {
		return "文章";
	}

	@Override
	public void setContentField(IContent content, Mapx<String, Object> params, SyncDataGenerator sdg) {
		super.setContentField(content, params, sdg);
		String bodyText = params.getString("BodyText");
		String siteRoot = SiteUtil.getSiteRoot(content.getSiteID());
		ZCCatalog catalog = CatalogUtil.getDAO(content.getCatalogID());
		int w = ArticleImageWidth.getValue(catalog.getConfigProps());
		int h = ArticleImageHeight.getValue(catalog.getConfigProps());
		// 判断是否有资源
		if (StringUtil.isNotEmpty(bodyText) && sdg.getResourceIDMapping() != null && StringUtil.isNotNull(sdg.getOldPreviewPrefix())) {
			for (Map.Entry<String, String> e : sdg.getResourcePathMapping().entrySet()) {
				String oldPath = e.getKey();
				String newPath = e.getValue();
				newPath = sdg.getNewPreviewPrefix() + newPath;// 预览前缀下的新路径
				newPath = FileUtil.normalizePath(newPath);
				oldPath = sdg.getOldPreviewPrefix() + oldPath;
				oldPath = FileUtil.normalizePath(oldPath);
				// Dropping the extension lets one match cover variants, so prefix/a/b.jpg gives
				// prefix/a/b, which matches b.jpg and b_1.jpg. A path without extension stays whole.
				if (oldPath.lastIndexOf('.') > oldPath.lastIndexOf('/')) {
					oldPath = oldPath.substring(0, oldPath.lastIndexOf('.'));// 去掉扩展名
				}
				int last = 0;
				StringBuilder sb = new StringBuilder(bodyText.length());
				while (true) {
					int index = bodyText.indexOf(oldPath, last);
					if (index < 0) {
						break;
					}
					// 把上一次位置至当前查找到匹配的位置之间的文本添加进行
					sb.append(bodyText.substring(last, index));

					// 从当前位置开始，找到一个标签结束的位置
					int end = bodyText.indexOf('\"', index + oldPath.length());// 加上oldpath的长度是为了跳过上面找到的，此次只找一个字符
					int next = bodyText.indexOf('\'', index + oldPath.length());
					if (next > 0) {
						end = end > 0 && end < next ? end : next;
					}
					next = bodyText.indexOf(' ', index + oldPath.length());
					if (next > 0) {
						end = end > 0 && end < next ? end : next;
					}

					if (end < 0) {
						// 没有结束符的匹配不替换，其前的文本已添加，余下从匹配处原样添加
						last = index;
						break;
					}
					String dim = bodyText.substring(index + oldPath.length(), end);// 获取可能的尺寸描述
					// Text such as _1.jpg after the stem marks a thumbnail, so a new one is made
					// from the copied file at the catalog's image width and height.
					// The thumbnail's path goes to this reference only; newPath stays the full-size
					// path for later references, and is used here too when no thumbnail can be made.
					String replacePath = newPath;
					if (dim.startsWith("_")) {
						// 缩略图路径
						replacePath = ZImageUtil.saveThumbnail(siteRoot + e.getValue(), w, h, false);// 生成小预览图
						if (StringUtil.isNotNull(replacePath)) {
							replacePath = replacePath.substring(siteRoot.length());
							replacePath = sdg.getNewPreviewPrefix() + replacePath;
							replacePath = FileUtil.normalizePath(replacePath);
						} else {
							replacePath = newPath;
						}
					}

					sb.append(replacePath);

					// The terminator itself is kept, as it begins the next copied segment.
					last = end;
				}
				sb.append(bodyText.substring(last));
				bodyText = sb.toString();
			}
		}
		content.setField("BodyText", bodyText);
		content.setField("PageTitles", params.getString("PageTitles"));
	}

}
