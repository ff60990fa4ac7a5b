/*
 * Contract for reading paged site-status rows recorded from a given time onward and for posting
 * datasets to be stored. Both methods are marked AllowAnonymous.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

import java.util.Date;

public interface ICheckResultReceiverService extends DWService {

    @AllowAnonymous
    public Object getDapStatus(String siteId, Date startTime, int pageSize, int now_page) throws Exception;

    @AllowAnonymous
    Object post(DWDataSet newDataSet) throws Exception;
}
