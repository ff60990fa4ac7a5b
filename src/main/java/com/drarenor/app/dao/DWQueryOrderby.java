/*
 * One sort column and direction.
 */
package com.drarenor.app.dao;

/**
 * 排序栏位, orderby 为 asc 或 desc
 */
public class DWQueryOrderby {

	private String name;

	/**
	 * Only "desc", ignoring case, sorts descending in DWDao; any other value sorts ascending.
	 */
	private String orderby;

	public DWQueryOrderby(String name, String orderby) {
		this.name = name;
		this.orderby = orderby;
	}

	public String getName() {
		return name;
	}

	public String getOrderby() {
		return orderby;
	}
}
