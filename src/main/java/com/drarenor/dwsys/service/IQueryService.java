/*
 * Declares getQueryList and getQuery, which take a DWQueryInfo; addQuery, updateQuery and
 * deleteQuery, which take a DWDataSet; and queryData, which takes a DWSelectWindowQueryInfo. Every
 * member carries @AllowAnonymous and returns an untyped Object.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSelectWindowQueryInfo;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IQueryService extends DWService {

	@AllowAnonymous
	Object getQueryList(DWQueryInfo queryInfo) throws Exception;

	@AllowAnonymous
	Object getQuery(DWQueryInfo queryInfo) throws Exception;

	@AllowAnonymous
	Object addQuery(DWDataSet queryItem) throws Exception;

	@AllowAnonymous
	Object updateQuery(DWDataSet queryItem) throws Exception;

	@AllowAnonymous
	Object deleteQuery(DWDataSet queryItem) throws Exception;

	@AllowAnonymous
	Object queryData(DWSelectWindowQueryInfo tableQueryInfo) throws Exception;

}
