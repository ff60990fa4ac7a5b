/*
 * Contract for a site's check settings and status. It reads and replaces the settings, reads the
 * last stored status or runs a fresh check, lists, adds and removes check items by group type, and
 * sets the check and report intervals. Every method here is annotated AllowAnonymous.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface ICheckService extends DWService {

    @AllowAnonymous
    public Object getCheckConfig(String siteId) throws Exception;

    @AllowAnonymous
    public Object setCheckConfig(String siteId, String settings) throws Exception;

    @AllowAnonymous
    public Object getDapStatus(String siteId) throws Exception;

    @AllowAnonymous
    public Object checkDapStatus(String siteId) throws Exception;

    /**
     * CheckService handles type as one of the strings "system", "container" or "component".
     */
    @AllowAnonymous
    public Object getCheckItem(String siteId, String type) throws Exception;

    @AllowAnonymous
    public Object addCheckItem(String siteId, String type, String key, String name) throws Exception;

    @AllowAnonymous
    public Object removeCheckItem(String siteId, String type, String value) throws Exception;

    @AllowAnonymous
    public Object setCheckSchedule(String siteId, int value) throws Exception;

    @AllowAnonymous
    public Object setReportSchedule(String siteId, int value) throws Exception;


}
