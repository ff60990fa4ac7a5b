/*
 * Ordered list of rows. The JSON adapter checks for this type to recognise nested row lists inside
 * a row's values.
 */
package com.drarenor.app.data;

import java.util.ArrayList;

/**
 * 数据行集合
 */
public class DWDataRowCollection extends ArrayList<DWDataRow> {

	private static final long serialVersionUID = 1L;
}
