package com.drarenor.app.dao;

/**
 * 数据集执行结果
 */
public class DWSQLExecutionResult {
}
