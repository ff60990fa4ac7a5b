package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;

import org.apache.commons.dbutils.QueryRunner;

import java.util.List;
import java.util.Map;

/**
 * 数据存取 (bean dw-dao)
 */
public class DWDao {

	private QueryRunner queryRunner;

	public DWDao(QueryRunner queryRunner) {
		this.queryRunner = queryRunner;
	}

	public DWDataSet select(DWQueryInfo queryInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public DWDataSet select(DWQueryInfo queryInfo, DWDataSetOperationOption option) throws Exception {
		throw new UnsupportedOperationException();
	}

	public DWDataSet select(DWQueryInfo queryInfo, String sql) throws Exception {
		throw new UnsupportedOperationException();
	}

	public DWDataSet select(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List<Map<String, Object>> select(String sql, Object... params) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int update(String sql, Object... params) throws Exception {
		throw new UnsupportedOperationException();
	}

	public DWSQLExecutionResult execute(DWDataSet dataSet) throws Exception {
		throw new UnsupportedOperationException();
	}

	public DWSQLExecutionResult execute(DWDataSet dataSet, DWDataSetOperationOption option) throws Exception {
		throw new UnsupportedOperationException();
	}

	public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo queryInfo, String sql) throws Exception {
		throw new UnsupportedOperationException();
	}
}
