/*
 * Serializable attribute that only stores a name, which setName can change after construction.
 */
package com.drarenor.app.metadata;

import java.io.Serializable;

/**
 * 具名特性
 */
public class DWNamedAttribute implements DWAttribute, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * 构造函数
	 * 
	 * @param name 特性名称
	 */
	public DWNamedAttribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
