/*
 * A group of field conditions and nested groups joined by a single operator; DWDao renders it
 * recursively.
 */
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件组, 以 joinOperator 连接其中的元素
 */
public class DWQueryCondition implements DWQueryElement {

	/**
	 * Applies to the whole group, so mixing AND with OR needs a nested group added through
	 * addCondition.
	 */
	private DWQueryJoinOperator joinOperator = DWQueryJoinOperator.AND;

	private List<DWQueryElement> items = new ArrayList<DWQueryElement>();

	/**
	 * Values are kept exactly as passed; DWDao decides how many it uses per operator.
	 */
	public void addFieldInfo(String name, DWQueryValueOperator operator, Object... values) {
		items.add(new DWQueryField(name, operator, values));
	}

	public void addCondition(DWQueryCondition condition) {
		items.add(condition);
	}

	/**
	 * 元素改以 OR 连接
	 */
	public void ORJoin() {
		joinOperator = DWQueryJoinOperator.OR;
	}

	public DWQueryJoinOperator getJoinOperator() {
		return joinOperator;
	}

	public List<DWQueryElement> getItems() {
		return items;
	}
}
