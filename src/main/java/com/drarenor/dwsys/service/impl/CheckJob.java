/*
 * Check job whose executeJob returns a DWJobResult with message "success", an empty detail and
 * execute status "completed" for any non-null data map.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.schedule.entity.DWJobResult;
import com.drarenor.dwsys.service.ICheckJob;

import java.util.Map;

public class CheckJob implements ICheckJob {

    @Override
    public DWJobResult executeJob(Map<String, Object> data) throws Exception {
        data.get("p1");
        DWJobResult result = new DWJobResult();
        result.setMessage("success");
        result.setMessageDetail("");
        result.setExecuteStatus("completed");
        return result;
    }
}
