/*
 * Stores and reads site-status rows through the DWDao injected under the qualifier "dw-dao".
 * getDapStatus pages through the site_status table from a start time onward. post hands a whole
 * dataset to the DAO to execute. Both wrap their result with DWServiceResultBuilder as a success.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.dwsys.service.ICheckResultReceiverService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class CheckResultReceiverService implements ICheckResultReceiverService {
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;

    @Override
    public Object getDapStatus(String siteId, Date startTime, int pageSize, int now_page) throws Exception {
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("site_status");
        // now_page counts from 1, and the offset is (now_page - 1) * pageSize. Page 3 with 20 rows
        // gives "limit 40, 20", which skips 40 rows and returns the next 20. Only startTime is
        // bound as a parameter.
        String sql = "select * from site_status where timestamp >= ? limit "+ (now_page - 1) * pageSize + ", " + pageSize;
        DWDataSet dataSet = dao.select(queryInfo, sql, startTime);
        return DWServiceResultBuilder.build(true, "success", dataSet);
    }


    @Override
    public Object post(DWDataSet newDataSet) throws Exception {
        // A null dataset, or one with no tables, is rejected before the DAO is reached.
        if(newDataSet == null || newDataSet.getTables().size() == 0){
            throw new DWArgumentException("dataset", "dataset is null or empty!");
        }
        Object result = this.dao.execute(newDataSet);
        return DWServiceResultBuilder.build(true, "success", result);
    }

}
