package com.drarenor.app.dao;

/**
 * 开窗查询信息, selectWindowId 为 dw_query_info 的 query_id
 */
public class DWSelectWindowQueryInfo extends DWPagableQueryInfo {

	private String selectWindowId;

	public String getSelectWindowId() {
		return selectWindowId;
	}
}
