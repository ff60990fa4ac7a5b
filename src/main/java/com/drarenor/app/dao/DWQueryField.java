/*
 * One field condition: a column name, an operator and the values to bind.
 */
package com.drarenor.app.dao;

/**
 * 栏位条件
 */
public class DWQueryField implements DWQueryElement {

	private String name;

	private DWQueryValueOperator operator;

	private Object[] values;

	public DWQueryField(String name, DWQueryValueOperator operator, Object... values) {
		this.name = name;
		this.operator = operator;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public DWQueryValueOperator getOperator() {
		return operator;
	}

	public Object[] getValues() {
		return values;
	}

	/**
	 * Null when there are no values; DWDao then binds null for the single-value operators.
	 */
	public Object getFirstValue() {
		return values == null || values.length == 0 ? null : values[0];
	}
}
