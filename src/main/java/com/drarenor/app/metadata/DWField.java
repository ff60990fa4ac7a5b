package com.drarenor.app.metadata;

import java.util.Collection;

/**
 * DW Metadata 字段
 *
 */
public class DWField {
    // 字段名称
	private String name;

	// 特性集合
	private DWAttributeCollection attributes = new DWAttributeCollection();

	/**
	 * 构造函数
	 */
	public DWField() {
	}

	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 */
	public DWField(String name) {
		// Names are stored lower-cased so DWMetadata lookups, which lower-case their input, match
		// regardless of case.
		if (name == null) {
			throw new IllegalArgumentException();
		}

		this.name = name.toLowerCase();
	}

	/**
	 * 获取字段名称
	 * 
	 * @return 字段名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 添加特性
	 * 
	 * @param attributes 特性数组
	 */
	public void addAttribute(DWAttribute... attributes) {
		// Null elements pass through and are dropped by the collection.
		if (attributes == null) {
			throw new IllegalArgumentException("attributes is null!");
		}
		
		this.attributes.addAttribute(attributes);
	}
	
	/**
	 * 获取指定名称的特性
	 * 
	 * @param name 特性名称
	 * 
	 * @return 指定名称的特性
	 */
	public <T extends DWAttribute> T getAttribute(String name) {
		return this.attributes.getAttribute(name);
	}
	
	/**
	 * 是否拥有特性
	 * 
	 * @param name 特性名称
	 * 
	 * @return 是否拥有特性
	 */
	public boolean hasAttribute(String name) {
		return this.attributes.hasAttribute(name);
	}
	
	/**
	 * 获取指定类型的特性
	 * 
	 * @param dwAttributeType 特性类型
	 * 
	 * @return 指定类型的特性集合
	 */
	public <T extends DWAttribute> Collection<T> getAttributes(Class<? extends DWAttribute> dwAttributeType) {
		return this.attributes.getAttributes(dwAttributeType);
	}
}
