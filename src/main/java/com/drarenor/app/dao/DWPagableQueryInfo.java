/*
 * Query info plus page size and one-based page number, as read by DWDao.selectWithPage.
 */
package com.drarenor.app.dao;

/**
 * 分页查询信息
 */
public class DWPagableQueryInfo extends DWQueryInfo {

	private int pageSize;

	private int pageNumber;

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
