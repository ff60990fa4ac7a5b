/*
 * Declares operations that write, page through, count and delete two parallel kinds of records,
 * logs and traces; the trace forms also take a tracerId. The delete and deleteTrace members are
 * the only ones without @AllowAnonymous.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

import java.util.Map;

public interface ILogService extends DWService {

	/**
	 * time may be null or empty, in which case LogService stamps the current time; otherwise it
	 * must parse as yyyy-MM-dd HH:mm:ss.SSS.
	 */
	@AllowAnonymous
	Object post(String time, String level,String loggerName, String app, String source, Map<String, Object> message) throws Exception;

	@AllowAnonymous
	Object get(DWPagableQueryInfo queryInfo) throws Exception;

	@AllowAnonymous
	Object getCount(DWQueryCondition queryCondition) throws Exception;

	Object delete(DWQueryCondition queryCondition) throws Exception;

	@AllowAnonymous
	Object postTrace(String time, String level,String loggerName, String app, String source, String tracerId, Map<String, Object> message) throws Exception;

	@AllowAnonymous
	Object getTrace(DWPagableQueryInfo queryInfo) throws Exception;

	@AllowAnonymous
	Object getTraceCount(DWQueryCondition queryCondition) throws Exception;

	Object deleteTrace(DWQueryCondition queryCondition) throws Exception;

}
