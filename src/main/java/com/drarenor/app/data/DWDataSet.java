/*
 * Keeps tables by name. newTable returns the existing table when the name repeats, so rows added
 * through either reference land in one table. getTable returns null for an unknown name.
 */
package com.drarenor.app.data;

/**
 * 数据集, 依表名保存数据表
 */
public class DWDataSet {

	private DWDataTableCollection tables = new DWDataTableCollection();

	public DWDataTableCollection getTables() {
		return tables;
	}

	public DWDataTable getTable(String tableName) {
		return tables.get(tableName);
	}

	/**
	 * 取得数据表, 不存在时新增
	 */
	public DWDataTable newTable(String tableName) {
		return tables.computeIfAbsent(tableName, DWDataTable::new);
	}
}
