/*
 * Holds one page of rows with the paging values that produced it.
 */
package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataSet;

/**
 * 分页查询结果: 该页数据, 页码, 每页笔数与总笔数
 */
public class DWPaginationQueryResult {

	private DWDataSet dataSet;

	/**
	 * The page number after clamping to at least 1.
	 */
	private int pageNumber;

	private int pageSize;

	/**
	 * Number of all matching rows, not just this page.
	 */
	private long total;

	public DWPaginationQueryResult(DWDataSet dataSet, int pageNumber, int pageSize, long total) {
		this.dataSet = dataSet;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.total = total;
	}
}
