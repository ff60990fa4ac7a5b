/*
 * Combines the DWService and DWJob contracts for a check job, whose executeJob takes a data map
 * and returns a DWJobResult.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.schedule.entity.DWJobResult;
import com.drarenor.app.schedule.quartz.job.DWJob;
import com.drarenor.app.service.DWService;

import java.util.Map;

public interface ICheckJob  extends DWService, DWJob {
    DWJobResult executeJob(Map<String, Object> data) throws Exception;
}
