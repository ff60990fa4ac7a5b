package com.drarenor.app.metadata;

import com.drarenor.app.metadata.exceptions.DWFieldNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * DW Metadata
 *
 * @param <T> Metadata字段类型
 */
public class DWMetadata<T extends DWField> implements Serializable {
	
	// Metadata名称
	private String name;
	
	// 特性集合
	private DWAttributeCollection attributes = new DWAttributeCollection();
	
	// 字段集合
	private List<T> fields = new ArrayList<>();
	
	/**
	 * 构造函数
	 */
	public DWMetadata(){
	}

	/**
	 * 构造函数
	 *
	 * @param name Metadata名称
	 */
	public DWMetadata(String name) {

		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name is null or empty!");
		}
		
		this.name = name;
		this.attributes = new DWAttributeCollection();
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name Metadata名称
	 * @param programNo 程序代码
	 */
	public DWMetadata(String name, String programNo) {
		// programNo is only checked, never stored.
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name is null or empty!");
		} else if (programNo == null || programNo.isEmpty()) {
			throw new IllegalArgumentException("programNo is null or empty!");
		}
		
		this.name = name;
		this.attributes = new DWAttributeCollection();
	}

	/**
	 * 获取Metadata名称
	 *
	 * @return Metadata名称
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 添加字段
	 *
	 * @param field 字段定义
	 */
	public void addField(T field) {
		if (field == null) {
			throw new IllegalArgumentException("field is null!");
		}

		// Duplicate field names are allowed; lookups return the first one added.
		fields.add(field);
	}

	/**
	 * 尝试获取字段定义
	 *
	 * @param name 字段名称
	 *
	 * @return 字段定义， 如果字段没找到则返回null.
	 */
	public T tryGetField(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name is null!");
		}

		// Field names are stored lower-cased by DWField, so the query is lower-cased too; "UserId"
		// matches field "userid".
		name = name.toLowerCase();

		for (T field : fields) {
			// A field built with the no-argument DWField constructor has a null name and throws
			// NullPointerException here.
			if (field.getName().equals(name)) {
				return field;
			}
		}

		return null;
	}

	/**
	 * 获取字段定义
	 *
	 * @param name 字段名称
	 *
	 * @return 字段定义
	 *
	 */
	public T getField(String name) {

		T field = tryGetField(name);

		if (field == null) {
			throw new DWFieldNotFoundException(name);
		}

		return field;
	}

	/**
	 * 是否拥有指定字段
	 *
	 * @param name 字段名称
	 *
	 * @return 是否拥有指定字段
	 */
	public boolean hasField(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name is null!");
		}
		
		String lowerCaseName = name.toLowerCase();
		return fields.stream().anyMatch(f -> f.getName().equals(lowerCaseName));
	}

	/**
	 * 获取字段集合
	 *
	 * @return 字段集合
	 */
	public List<T> getFields() {

		// Read-only view; callers must use addField to change the list.
		return Collections.unmodifiableList(fields);
	}
	
	/**
	 * No validation here, unlike the constructors; a null or empty name becomes the container key
	 * when added.
	 */
	public void setName(String name) {
		this.name = name;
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
	
	/**
	 * 获取指定名称的特性
	 * 
	 * @param attributeName 特性名称
	 * 
	 * @return 指定名称的特性
	 */
	public <T extends DWAttribute> T getAttribute(String attributeName) {
		return this.attributes.getAttribute(attributeName);
	}
	
	/**
	 * 添加特性
	 * 
	 * @param attributes 特性数组
	 */
	public void addAttribute(DWAttribute... attributes) {
		this.attributes.addAttribute(attributes);
	}
}
