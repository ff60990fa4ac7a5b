package com.drarenor.dwsys.service;

import com.drarenor.app.service.DWService;

public interface IReportService extends DWService {

	/**
	 * 取得報表設計器支援語系
	 * @return
	 */
	Object getListLanguage(String reportId) throws Exception;

	/**
	 * 取得該報表自訂的語系
	 * @param reportId
	 * @return
	 */
	@Deprecated
	Object getListLanguage(String reportId, String queryInfoList) throws Exception;

	/**
	 * 取得報表種類以及編號
	 * @param reportId
	 * @return
	 */
	Object get(String reportId) throws Exception;

	/**
	 * 取得報表種類以及編號
	 * @param reportId
	 * @return
	 */
	@Deprecated
	Object get(String reportId, String queryInfoList) throws Exception;

}
