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
	private ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd-HHmmss"));
	@SuppressWarnings("unchecked")
	@Override
	public Object getAvailableJobList() throws Exception {
		Object instance = scheduleContext.getAvailableJobList();
		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object executeJob(Map<String, Object> paramMap) throws Exception {
		DWScheduleQuartzInfo quartzInfo = (DWScheduleQuartzInfo)DWScheduleCastUtils.convertMapToDWScheduleQuartzInfo(paramMap);
		String date = this.sdf.get().format(new Date());
        String scheduleId = "TEMP-SCHEDULE-" + date;
        quartzInfo.setScheduleId(scheduleId);
		Object instance = scheduleContext.executeJob(quartzInfo);
		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object addSchedule(Map<String, Object> paramMap) throws Exception {
		DWScheduleQuartzInfo quartzInfo = (DWScheduleQuartzInfo)DWScheduleCastUtils.convertMapToDWScheduleQuartzInfo(paramMap);
		Object instance = scheduleContext.addSchedule(quartzInfo);
		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object updateSchedule(Map<String, Object> paramMap) throws Exception {
		DWScheduleQuartzInfo quartzInfo = (DWScheduleQuartzInfo)DWScheduleCastUtils.convertMapToDWScheduleQuartzInfo(paramMap);
		Object instance = scheduleContext.updateSchedule(quartzInfo);
		return instance;
	}

	@Override
	public Object removeSchedule(List<String> scheduleIdList) throws Exception {
		Object instance = scheduleContext.deleteSchedule(scheduleIdList);
		return instance;
	}

	@Override
	public Object getScheduleListByJob(DWPagableQueryInfo param) throws Exception {
		Object instance = scheduleContext.getScheduleList(param);
		return instance;
	}

	@Override
	public Object getScheduleList(DWPagableQueryInfo param) throws Exception {
		Object instance = scheduleContext.getScheduleList(param);
		return instance;
	}

	@Override
	public Object getScheduleInfo(String scheduleId) throws Exception {
		Object instance = scheduleContext.getScheduleInfo(scheduleId);
		return instance;
	}

	@Override
	public Object getScheduleTimeInfo(String scheduleId) throws Exception {
		Object instance = scheduleContext.getScheduleTimeInfo(scheduleId);
		return instance;
	}

	@Override
	public Object enableSchedule(List<String> scheduleIdList) throws Exception {
		Object instance = scheduleContext.setScheduleStatus("Y", scheduleIdList);
		return instance;
	}

	@Override
	public Object disableSchedule(List<String> scheduleIdList) throws Exception {
		Object instance = scheduleContext.setScheduleStatus("N", scheduleIdList);
		return instance;
	}

	@Override
	public Object getResultList(DWPagableQueryInfo param) throws Exception {
		Object result = scheduleContext.getScheduleRecordList(param);
        return result;
	}

	@Override
	public Object getResult(DWPagableQueryInfo param) throws Exception {
		Object result = scheduleContext.getScheduleRecordInfo(param);
        return result;
	}

}
