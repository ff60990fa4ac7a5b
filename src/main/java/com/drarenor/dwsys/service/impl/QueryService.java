/*
 * Keeps saved queries in dw_query_info and runs them as paged selects through the injected DWDao.
 * Add, update and delete pass the caller's dataset straight to execute. The list read selects the
 * stored columns under the caller's query conditions. queryData loads one stored SQL statement by
 * select-window id, puts a checked, comma-joined field list in place of its "[Fields]" placeholder
 * and runs it with paging. getQuery returns null.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSelectWindowQueryInfo;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.resource.DWResourceBundle;
import com.drarenor.dwsys.service.IQueryService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class QueryService implements IQueryService {

	@Autowired
	@Qualifier("dw-dao")
	private DWDao dao;
	
	@Override
	public Object getQueryList(DWQueryInfo queryInfo) throws Exception {
		DWDataSet dataset = dao.select(queryInfo
				, "SELECT query_id,query_type,sql_statement,publish,owner FROM dw_query_info");
		
        // The list read takes inf001 from the "messages" bundle, while the other methods use
        // msg001 from "messages_zh_TW".
        String message = DWResourceBundle.getString("messages", "inf001");
		
		return DWServiceResultBuilder.build(true, message, dataset);
	}
	
	@Override
	public Object getQuery(DWQueryInfo queryInfo) throws Exception {
		return null;
	}

	@Override
	public Object addQuery(DWDataSet dataSet) throws Exception {
		Object result = dao.execute(dataSet);
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result); 
	}

	@Override
	public Object updateQuery(DWDataSet dataSet) throws Exception {
		Object result = dao.execute(dataSet);
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result);
	}
	
	@Override
	public Object deleteQuery(DWDataSet dataSet) throws Exception {
		Object result = dao.execute(dataSet);
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result);
	}

	@Override
	public Object queryData(DWSelectWindowQueryInfo openWindowQueryInfo) throws Exception {
		String sql ="";
		
		String queryInfoSql = "SELECT query_id,query_type,sql_statement,publish,owner FROM dw_query_info WHERE 1=1 AND query_id=? ";
		List<Map<String, Object>> result =  dao.select(queryInfoSql
				, openWindowQueryInfo.getSelectWindowId());
		
		// Only the first matching row is used; when none is found sql stays "", and the query run
		// is then a single space.
		if(null != result && result.size()>0) {
			Map<String, Object> resultMap = result.get(0);
			sql = resultMap.get("sql_statement").toString();
		}
		sql.split("[fields]");
		StringBuilder fieldBuilder = new StringBuilder();
		for(String field : openWindowQueryInfo.getSelectFields()) {
			// A field must start with a letter or underscore and contain only letters, digits,
			// underscores and dots. "t.name" passes, while "name desc" or "a;b" throws, so only
			// plain column references reach the SQL text.
			if (!field.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
				throw new DWArgumentException("selectFields", "invalid field: " + field);
			}
			fieldBuilder.append(field).append(",");
		}
		// An empty field list becomes "*", so all columns are selected.
		if (fieldBuilder.length() == 0) {
			fieldBuilder.append("*,");// no fields: all columns
		}
		
		// The trailing comma is dropped, turning "a,b," into "a,b". String.replace swaps every
		// exact, case-sensitive "[Fields]" for that list, and a space is appended.
		String querySQL = sql.replace("[Fields]", fieldBuilder.deleteCharAt(fieldBuilder.lastIndexOf(",")).toString()) + " ";
        // The paging settings come from the same select-window query info that supplied the id and
        // fields.
        DWPaginationQueryResult queryResult = dao.selectWithPage(openWindowQueryInfo, querySQL);

        return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), queryResult);
	}
}
