/*
 * Fixed code list of the two catalog deploy modes, auto and manual, each with an i18n label key;
 * decode adds a label column to a table from a code column.
 */
package com.fenvoza.sitegroup.code;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.platform.FixedCodeType;

/**
 * 栏目发布方式
 */
public class SiteGroupDeployType extends FixedCodeType {
	/**
	 * 定义ID
	 */
	public static final String ID = "SiteGroup.DeployType";
	/**
	 * 自动
	 */
	public static final String Auto = "auto";
	/**
	 * 手动
	 */
	public static final String Manual = "manual";

	public SiteGroupDeployType() {
		super(ID, "@{Contentcore.DocumentState}", false, false);
		addFixedItem(Auto, "@{Sitegroup.DeployType.Auto}", null);
		addFixedItem(Manual, "@{Sitegroup.DeployType.Manually}", null);
	}

	/**
	 * 获得状态对应的名字，如果不存在，则返回null
	 * 
	 * @param type
	 *            状态
	 * @return 状态描述
	 */
	public static String getStatusName(String type) {
		// Any other value, including null, has no label and yields null.
		if (Auto.equals(type)) {
			return "@{Sitegroup.DeployType.Auto}";
		} else if (Manual.equals(type)) {
			return "@{Sitegroup.DeployType.Manually}";
		} else {
			return null;
		}
	}

	/**
	 * 解码
	 * 
	 * @param dt
	 *            数据表
	 * @param column
	 *            字段名
	 */
	public static void decode(DataTable dt, String column) {
		// The column is added only when absent, so decoding a table twice overwrites the labels
		// instead of failing.
		if (!dt.containsColumn(column + "Name")) {
			dt.insertColumn(column + "Name");
		}
		for (DataRow dr : dt) {
			String statusName = getStatusName(dr.getString(column));
			dr.set(column + "Name", statusName);
		}
	}
}
