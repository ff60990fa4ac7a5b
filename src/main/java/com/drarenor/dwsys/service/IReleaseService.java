/*
 * Declares management of applications keyed by appCode and of their versions. An application is
 * added, redescribed or disabled; a version is installed from a git ref or from a file ID, then
 * published, listed or phased out. The remaining lookups resolve a version, together with gitRefs
 * and os, into a download path or an available update. Every method returns an untyped Object.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IReleaseService extends DWService {

	@AllowAnonymous
	Object getAppCodeList() throws Exception;//取得Application清單

	@AllowAnonymous
	Object addApp(String appCode, String appDesc) throws Exception;//新增Application

	@AllowAnonymous
	Object modifyAppDesc(String appCode, String appDesc) throws Exception;//修改Application

	Object disableApp(String appCode) throws Exception;//停用Application

	Object releaseInstall(String appCode, String version, String gitRefs) throws Exception;//將指定branch/tag安裝至指定Application版本並啟動建置(ReleaseInfo的status設置為"Released")

	Object releaseInstallwithFileId(String appCode, String version, String fileId) throws Exception;//將指定檔案安裝至指定Application版本並啟動建置(ReleaseInfo的status設置為"Released")

	@AllowAnonymous
	Object publishReleased(String appCode, String version) throws Exception;//指定版本發佈(ReleaseInfo的status設置為"Published")
	
	@AllowAnonymous
	Object getReleased(String appCode) throws Exception;//列出該應用所有版本與狀態
	
	@AllowAnonymous
	Object phaseoutReleased(String appCode, String version) throws Exception;//呼叫此API以後, 客戶端就無法 Install 此版號; 但是如果客戶端已經在用此版號, 並不會造成任何影響

	@AllowAnonymous
	Object getPublishReleased(String appCode, String version, String gitRefs) throws Exception;//列出該應用指定版本與gitRefs的狀態

	@AllowAnonymous
	Object getSpecificReleased(String appCode, String version, String gitRefs, String os) throws Exception;//提供指定Application版本與os參數，返回對應該os的下載路徑

	@AllowAnonymous
	Object getAvailableUpdate(String appCode, String curVersion, String gitRefs, String os) throws Exception;//提供指定Application版本與os參數，返回是否有可更新的版本，如有可更新的版本，返回該版本與該版本對應該os的下載路徑

}
