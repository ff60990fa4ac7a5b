/*
 * Adds no behaviour. The JSON reader stores each nested detail list as this type.
 */
package com.drarenor.app.data;

/**
 * 数据行下的子表数据行; 其中的行同时是数据集里该子表的行
 */
public class DWReferenceDataRowCollection extends DWDataRowCollection {

	private static final long serialVersionUID = 1L;
}
