package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;

/**
 * Stands in for what the host's tree, grid and list actions share: the request's parameters in,
 * the bound data out.
 */
public class ControlAction {
	private Mapx<String, Object> params = new Mapx<String, Object>();
	private Mapx<String, Object> result = new Mapx<String, Object>();

	public void setParams(Mapx<String, Object> params) {
		this.params = params;
	}

	public Mapx<String, Object> getParams() {
		return params;
	}

	public String getParam(String key) {
		return params.getString(key);
	}

	public void bindData(DataTable dt) {
		result.put("Data", dt);
	}

	public Mapx<String, Object> getResult() {
		return result;
	}

	public void setRootText(String text) {
		result.put("RootText", text);
	}

	public void setIdentifierColumnName(String column) {
		result.put("IdentifierColumnName", column);
	}

	public void setTotal(int total) {
		result.put("Total", total);
	}

	public int getPageSize() {
		return params.containsKey("PageSize") ? params.getInt("PageSize") : 10;
	}

	public int getPageIndex() {
		return params.getInt("PageIndex");
	}
}
