/*
 * Carries per-operation options: a tenant switch that starts true, and two maps of
 * master-to-detail table lists for cascade delete and cascade query. Each map is keyed by master
 * table name in insertion order.
 */
package com.drarenor.app.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据集操作选项
 */
public class DWDataSetOperationOption {

	private boolean tenantEnabled = true;

	private Map<String, List<String>> cascadeDeleting = new LinkedHashMap<String, List<String>>();

	private Map<String, List<String>> cascadeQuery = new LinkedHashMap<String, List<String>>();

	public boolean isTenantEnabled() {
		return tenantEnabled;
	}

	public void setTenantEnabled(boolean tenantEnabled) {
		this.tenantEnabled = tenantEnabled;
	}

	/**
	 * 删除主表数据时一并删除关联的子表数据
	 */
	public void addCascadeDeleting(String masterTableName, String detailTableName) {
		// Repeated calls for one master append to the same list. Nothing checks for duplicates, so
		// adding the same detail twice lists it twice.
		cascadeDeleting.computeIfAbsent(masterTableName, k -> new ArrayList<String>()).add(detailTableName);
	}

	/**
	 * 查询主表数据时一并查询关联的子表数据
	 */
	public void addCascadeQuery(String masterTableName, String detailTableName) {
		cascadeQuery.computeIfAbsent(masterTableName, k -> new ArrayList<String>()).add(detailTableName);
	}

	/**
	 * Returns the live map, so changes made through it alter this option.
	 */
	public Map<String, List<String>> getCascadeDeleting() {
		return cascadeDeleting;
	}

	public Map<String, List<String>> getCascadeQuery() {
		return cascadeQuery;
	}
}
