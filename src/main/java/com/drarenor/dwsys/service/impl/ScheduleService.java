/*
 * Connects the schedule service interface to the shared DWScheduleContext singleton, returning
 * whatever the context returns. The add, update and execute calls turn the request map into a
 * DWScheduleQuartzInfo through DWScheduleCastUtils. The remaining calls pass their id list or
 * paging query straight through. Enabling and disabling use one status call that takes "Y" or "N".
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.schedule.context.DWScheduleContext;
import com.drarenor.app.schedule.entity.DWScheduleQuartzInfo;
import com.drarenor.app.schedule.util.DWScheduleCastUtils;
import com.drarenor.dwsys.service.IScheduleService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleService implements IScheduleService{
	DWScheduleContext scheduleContext = DWScheduleContext.getInstance();
	/**
	 * Each thread gets its own formatter because SimpleDateFormat keeps mutable state while
	 * formatting. The output is an eight-digit day, a hyphen and a six-digit time of day.
	 */
	private ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd-HHmmss"));
	@SuppressWarnings("unchecked")
	@Override
	public Object getAvailableJobList() throws Exception {
		return scheduleContext.getAvailableJobList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object executeJob(Map<String, Object> paramMap) throws Exception {
		DWScheduleQuartzInfo quartzInfo = DWScheduleCastUtils.convertMapToDWScheduleQuartzInfo(paramMap);
		// The timestamp only goes down to the second, so two executeJob calls in the same second
		// build the same TEMP-SCHEDULE- id.
		String date = this.sdf.get().format(new Date());
        String scheduleId = "TEMP-SCHEDULE-" + date;
        // This replaces any scheduleId that paramMap carried, so a one-off run is always
        // registered under the generated id.
        quartzInfo.setScheduleId(scheduleId);
		return scheduleContext.executeJob(quartzInfo);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object addSchedule(Map<String, Object> paramMap) throws Exception {
		DWScheduleQuartzInfo quartzInfo = DWScheduleCastUtils.convertMapToDWScheduleQuartzInfo(paramMap);
		return scheduleContext.addSchedule(quartzInfo);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object updateSchedule(Map<String, Object> paramMap) throws Exception {
		DWScheduleQuartzInfo quartzInfo = DWScheduleCastUtils.convertMapToDWScheduleQuartzInfo(paramMap);
		return scheduleContext.updateSchedule(quartzInfo);
	}

	@Override
	public Object removeSchedule(List<String> scheduleIdList) throws Exception {
		return scheduleContext.deleteSchedule(scheduleIdList);
	}

	@Override
	public Object getScheduleListByJob(DWPagableQueryInfo param) throws Exception {
		// This is the same context query as getScheduleList, so any per-job narrowing has to come
		// from the fields of param.
		return scheduleContext.getScheduleList(param);
	}

	@Override
	public Object getScheduleList(DWPagableQueryInfo param) throws Exception {
		return scheduleContext.getScheduleList(param);
	}

	@Override
	public Object getScheduleInfo(String scheduleId) throws Exception {
		return scheduleContext.getScheduleInfo(scheduleId);
	}

	@Override
	public Object getScheduleTimeInfo(String scheduleId) throws Exception {
		return scheduleContext.getScheduleTimeInfo(scheduleId);
	}

	@Override
	public Object enableSchedule(List<String> scheduleIdList) throws Exception {
		// "Y" here and "N" in disableSchedule are the enable_status values that
		// TenantScheduleBatchService selects on and sets.
		return scheduleContext.setScheduleStatus("Y", scheduleIdList);
	}

	@Override
	public Object disableSchedule(List<String> scheduleIdList) throws Exception {
		return scheduleContext.setScheduleStatus("N", scheduleIdList);
	}

	@Override
	public Object getResultList(DWPagableQueryInfo param) throws Exception {
		return scheduleContext.getScheduleRecordList(param);
	}

	@Override
	public Object getResult(DWPagableQueryInfo param) throws Exception {
		return scheduleContext.getScheduleRecordInfo(param);
	}

}
