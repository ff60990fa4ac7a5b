/*
 * Builds a query info whose only condition is the primary key IN the given values.
 */
package com.drarenor.app.dao;

import java.util.List;

/**
 * 依主键值清单建立查询信息
 */
public class DWQueryInfoBuilder {

	private List<Object> oids;

	private String primaryKeyName;

	public DWQueryInfoBuilder setOids(List<Object> oids) {
		this.oids = oids;
		return this;
	}

	public DWQueryInfoBuilder setPrimaryKeyName(String primaryKeyName) {
		this.primaryKeyName = primaryKeyName;
		return this;
	}

	public DWQueryInfo create() {
		DWQueryInfo queryInfo = new DWQueryInfo();
		// The list must be set first, or toArray throws. An empty list renders as "1 = 0" and
		// returns no rows. No table name is set, so this suits the given-SQL select forms; the
		// table-name form rejects a null name.
		queryInfo.getCondition().addFieldInfo(primaryKeyName, DWQueryValueOperator.IN, oids.toArray());
		return queryInfo;
	}
}
