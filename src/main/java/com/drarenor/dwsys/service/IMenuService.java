package com.drarenor.dwsys.service;

import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.service.DWService;

import java.util.List;

public interface IMenuService extends DWService {

	/**
	 * 新增
	 * @param menuItems
	 * @return
	 */
	Object post(DWDataSet menuItems) throws Exception;

	/**
	 * 修改
	 * @param menuItems
	 * @return
	 */
	Object put(DWDataSet menuItems) throws Exception;

	/**
	 * 刪除
	 * @param dwDataSet
	 * @return
	 */
	Object delete(DWDataSet dwDataSet) throws Exception;

	/**
	 * 查詢
	 * @return
	 */
	Object get(List<String> locales) throws Exception;

	/**
	 * 拖曳
	 * @param locale
	 * @return
	 */
	Object putDrag(DWDataSet locale) throws Exception;

	/**
	 * 依ID取得選單資訊
	 * @param languageId
	 * @return
	 */
	Object getTree(List<Object> languageId) throws Exception;

	/**
	 * 取得權限小組與功能權限對照表
	 * @return
	 */
	Object getAuthority() throws Exception;

	/**
	 * 取得權限小組與功能權限對照表
	 * @param locale
	 * @return
	 */
	@Deprecated
	Object getAuthority(String locale) throws Exception;

	/**
	 * 依Locale取得多國語系資料
	 * @param locale
	 * @return
	 */
	Object getLanguage(String locale) throws Exception;

}
