/*
 * Contract for schedulable services: executeJob receives the stored parameters and returns the
 * run's outcome.
 */
package com.drarenor.app.schedule.quartz.job;

import com.drarenor.app.schedule.entity.DWJobResult;

import java.util.Map;

/**
 * 可排程执行的工作
 */
public interface DWJob {

	DWJobResult executeJob(Map<String, Object> data) throws Exception;
}
