/*
 * Stores one row's column values in insertion order, including the reserved state column. get
 * casts to whatever type the caller expects without checking it, so a wrong target type fails at
 * the caller's assignment, not here.
 */
package com.drarenor.app.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据行, 以栏位名称保存值; $state 为行状态 (C 新增, U 修改, D 删除)
 */
public class DWDataRow {

	public static final String STATE = "$state";

	public static final String STATE_CREATE = "C";

	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public <T> T get(String column) {
		return (T) values.get(column);
	}

	public void set(String column, Object value) {
		values.put(column, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
