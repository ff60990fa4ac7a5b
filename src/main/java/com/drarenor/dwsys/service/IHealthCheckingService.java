/*
 * Contract for two anonymous greeting calls used to test that the API is reachable, with and
 * without a parameter.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IHealthCheckingService extends DWService {
    //測試沒帶參數的api是否是進入無參數的service
    @AllowAnonymous
    public Object get() throws Exception;
    //一般get一個用來測試能不能連線api
    @AllowAnonymous
    public Object get(String name) throws Exception;

}
