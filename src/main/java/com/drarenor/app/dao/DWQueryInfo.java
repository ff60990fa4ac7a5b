/*
 * Describes a query for DWDao: the table, the columns to return, a root condition group and the
 * sort fields. The condition and sort list start empty and are filled through their getters.
 */
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询信息: 表名, 查询栏位, 条件与排序
 */
public class DWQueryInfo {

	private String tableName;

	/**
	 * An empty list selects all columns.
	 */
	private List<String> selectFields = new ArrayList<String>();

	/**
	 * Never null unless replaced, so DWDao always walks it; there is no setter.
	 */
	private DWQueryCondition condition = new DWQueryCondition();

	private List<DWQueryOrderby> orderfields = new ArrayList<DWQueryOrderby>();

	public DWQueryInfo() {
	}

	/**
	 * DWDao uses this form for cascade detail queries.
	 */
	public DWQueryInfo(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}

	public DWQueryCondition getCondition() {
		return condition;
	}

	public List<DWQueryOrderby> getOrderfields() {
		return orderfields;
	}

	/**
	 * 加入栏位等于值的条件
	 */
	public void addEqualInfo(String name, Object value) {
		// Adds to the root group, so the new condition follows that group's join operator.
		condition.addFieldInfo(name, DWQueryValueOperator.Equals, value);
	}
}
