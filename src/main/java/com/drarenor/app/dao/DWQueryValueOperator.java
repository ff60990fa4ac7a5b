/*
 * Comparison operators for field conditions; DWDao treats paired spellings such as In and IN
 * alike.
 */
package com.drarenor.app.dao;

/**
 * 栏位条件的比较方式
 */
public enum DWQueryValueOperator {
	Equals, EQUAL, NotEquals, In, IN, NotIn, NOTIN, LessThan, GreaterThan, LessThanOrEqualTo, GreaterThanOrEqualTo, Like, LIKE, Between, BETWEEN
}
