package com.drarenor.dwsys.service;

import com.drarenor.app.service.DWService;

import java.util.List;
import java.util.Map;

public interface IFunctionPermissionService extends DWService {

	/**
	 * 取得使用者功能選單資訊
	 * @param queryInfoMap
	 * @return
	 * @throws Exception
	 */
	Object getMenu(Map<String,Object> queryInfoMap) throws Exception;

	/**
	 * 取得使用者功能code清單資訊
	 * @param locales
	 * @return 功能code清單
	 */
	Object get(List<String> locales) throws Exception;

	/**
	 * 取得使用者功能code清單資訊
	 * @param locales
	 * @param locale
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	Object get(List<String> locales, String locale) throws Exception;

	/**
	 * 提供MC介面，IAM呼叫並轉發權限
	 * JSON格式為 locale、permissionList(authorityCode、authorityName)、userCode、appId、tenantId
	 * @param queryInfoMap
	 * @return
	 */
	Object postIAM(List<Map<String,Object>> queryInfoMap,String locale) throws Exception;

	@Deprecated
	Object postIAM(List<Map<String,Object>> queryInfoList,String locale, String userCode, String programId) throws Exception;
}
