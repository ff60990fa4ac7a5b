package com.drarenor.app.dao;

/**
 * 查询条件的元素: 栏位条件或条件组
 */
public interface DWQueryElement {
}
