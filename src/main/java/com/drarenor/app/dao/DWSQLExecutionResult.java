package com.drarenor.app.dao;

/**
 * 数据集执行结果: 新增, 修改, 删除的笔数
 */
public class DWSQLExecutionResult {

	int insertedCount;

	int updatedCount;

	int deletedCount;
}
