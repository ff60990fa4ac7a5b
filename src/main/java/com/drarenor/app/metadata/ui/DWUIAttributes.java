/*
 * Holds the string keys under which UI field settings, such as table name, length, nullability,
 * format, enum range and resource, are stored as value attributes on a field.
 */
package com.drarenor.app.metadata.ui;

/**
 * Declared final, so it cannot be subclassed; every key is a plain dotted string in the "ui."
 * namespace.
 */
public final class DWUIAttributes {
	/**
	 * 操作程序编号
	 */
	public static String UI_OPERATION_ID = "ui.operationID";
	
	/**
	 * 字段所对应的表名称
	 */
	public static String UI_TABLE_NAME = "ui.tableName";
	
	/**
	 * 字段的ID
	 */
	public static String UI_FIELD_ID = "ui.fieldID";
	
	/**
	 * 字段长度
	 */
	public static String UI_LENGTH = "ui.length";
	
	/**
	 * 字段是否允许为空
	 */
	public static String UI_NULLABLE = "ui.nullable";

	/**
	 * 字段格式化的模式字符串
	 */
	public static String UI_FORMAT = "ui.format";
	
	/**
	 * 字段枚举范围字符串
	 */
	public static String UI_ENUM = "ui.enum";
	
	/**
	 * 字段对应的服务名称
	 */
	public static String UI_VADSRV = "ui.vadsrv";
	
	/**
	 * 字段对应的资源名称
	 */
	public static String UI_RESOURCE = "ui.resource";
	
}
