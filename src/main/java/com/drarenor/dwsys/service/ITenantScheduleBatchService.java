/*
 * Declares postStop and getAppInfo, each with a no-argument form and a one-argument form, plus
 * getAppList and getTenantList.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.service.DWService;

public interface ITenantScheduleBatchService extends DWService {

	Object postStop() throws Exception;

	Object postStop(Object scheduleOptions) throws Exception;

	Object getAppInfo() throws Exception;

	Object getAppInfo(String appCode) throws Exception;

	Object getAppList() throws Exception;

	Object getTenantList() throws Exception;

}
