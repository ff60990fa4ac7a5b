/*
 * Tables kept by name in insertion order. getPrimaryTable returns the first table added, or null
 * when there are none.
 */
package com.drarenor.app.data;

import java.util.LinkedHashMap;

/**
 * 数据集中的数据表, 依加入顺序保存; 第一个为主表
 */
public class DWDataTableCollection extends LinkedHashMap<String, DWDataTable> {

	private static final long serialVersionUID = 1L;

	public DWDataTable getPrimaryTable() {
		return isEmpty() ? null : values().iterator().next();
	}
}
