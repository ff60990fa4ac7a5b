/*
 * Named table that owns an ordered row list. Every row made through newRow starts with state C and
 * is appended to the table before it is returned.
 */
package com.drarenor.app.data;

import java.util.Map;

/**
 * 数据表
 */
public class DWDataTable {

	private String name;

	private DWDataRowCollection rows = new DWDataRowCollection();

	public DWDataTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public DWDataRowCollection getRows() {
		return rows;
	}

	/**
	 * 新增一笔待新增的数据行
	 */
	public DWDataRow newRow() {
		DWDataRow row = new DWDataRow();
		row.set(DWDataRow.STATE, DWDataRow.STATE_CREATE);
		rows.add(row);
		return row;
	}

	/**
	 * 依 map 新增数据行; map 未带 $state 时为待新增
	 */
	public DWDataRow newRow(Map<String, Object> values) {
		DWDataRow row = newRow();
		// Copied after the state is set, so a $state entry in the map overrides C. For example,
		// {"$state":"U","id":1} yields a row with state U.
		values.forEach(row::set);
		return row;
	}
}
