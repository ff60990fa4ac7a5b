/*
 * Builds a field description for a UI program by attaching each setting as a value attribute keyed
 * by a DWUIAttributes constant.
 */
package com.drarenor.app.metadata.ui;

import com.drarenor.app.metadata.DWField;
import com.drarenor.app.metadata.DWValueAttribute;

public class DWUIField extends DWField {
	
	/**
	 * Adds no attributes.
	 */
	public DWUIField() {
		
	}
	
	/**
	 * Each argument except fieldName becomes one attribute. Every create call takes the value
	 * first and the key second. The code adds all seven attributes without checking for null or
	 * empty values.
	 */
	public DWUIField(String programNo, String fieldName, String tableName, int length, boolean nullable, String format, String enumRange, String resource) {
		
		// Java requires this call to come first; fieldName goes to the base field, not into an
		// attribute.
		super(fieldName);
		
		//操作程序编号
		this.addAttribute(DWValueAttribute.create(programNo, DWUIAttributes.UI_OPERATION_ID));
		
		//表名称
		this.addAttribute(DWValueAttribute.create(tableName, DWUIAttributes.UI_TABLE_NAME));
		
		//字段长度
		this.addAttribute(DWValueAttribute.create(length, DWUIAttributes.UI_LENGTH));
		
		//字段是否允许为空
		this.addAttribute(DWValueAttribute.create(nullable, DWUIAttributes.UI_NULLABLE));
		
		//字段格式化的模式字符串
		this.addAttribute(DWValueAttribute.create(format, DWUIAttributes.UI_FORMAT));
		
		//字段枚举范围字符串
		this.addAttribute(DWValueAttribute.create(enumRange, DWUIAttributes.UI_ENUM));
		
		this.addAttribute(DWValueAttribute.create(resource, DWUIAttributes.UI_RESOURCE));
		
	}
	
}
