/*
 * Adds a fixed value to a named attribute. Instances are built through create because the
 * constructor is protected; the name stays settable.
 */
package com.drarenor.app.metadata;

/**
 * 具名且带值的特性
 *
 * @param <T> 值的类型
 */
public class DWValueAttribute<T> extends DWNamedAttribute {

	private static final long serialVersionUID = 1L;

	private T value;

	protected DWValueAttribute(T value, String name) {
		super(name);
		this.value = value;
	}

	public static <T> DWValueAttribute<T> create(T value, String name) {
		return new DWValueAttribute<T>(value, name);
	}

	public T getValue() {
		return value;
	}
}
