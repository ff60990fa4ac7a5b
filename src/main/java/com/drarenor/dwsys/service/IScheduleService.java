/*
 * Declares job and schedule operations: listing available jobs, running a job directly from a
 * query map, and adding, updating, removing, enabling and disabling schedules. Schedules and their
 * results are paged through DWPagableQueryInfo. None of the members carries @AllowAnonymous.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.service.DWService;

import java.util.List;
import java.util.Map;

public interface IScheduleService extends DWService {

	Object getAvailableJobList() throws Exception;

	Object executeJob(Map<String,Object> queryInfo) throws Exception;

	Object addSchedule(Map<String,Object> scheduleOptions) throws Exception;

	Object updateSchedule(Map<String,Object> scheduleOptions) throws Exception;

	/**
	 * Removal takes its IDs as a List<String> named queryInfoList, while enable and disable take a
	 * list named scheduleIds.
	 */
	Object removeSchedule(List<String> queryInfoList) throws Exception;

	Object getScheduleListByJob(DWPagableQueryInfo queryInfo) throws Exception;

	Object getScheduleList(DWPagableQueryInfo queryInfo) throws Exception;

	Object getScheduleInfo(String scheduleId) throws Exception;

	Object getScheduleTimeInfo(String scheduleId) throws Exception;

	Object enableSchedule(List<String> scheduleIds) throws Exception;

	Object disableSchedule(List<String> scheduleIds) throws Exception;

	Object getResultList(DWPagableQueryInfo queryInfo) throws Exception;

	Object getResult(DWPagableQueryInfo queryInfo) throws Exception;

}
