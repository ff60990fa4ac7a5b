/*
 * How DWDao joins the elements of a condition group.
 */
package com.drarenor.app.dao;

/**
 * 条件组内元素的连接方式
 */
public enum DWQueryJoinOperator {
	AND, OR
}
