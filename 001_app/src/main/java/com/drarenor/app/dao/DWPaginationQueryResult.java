package com.drarenor.app.dao;

/**
 * 分页查询结果
 */
public class DWPaginationQueryResult {
}
