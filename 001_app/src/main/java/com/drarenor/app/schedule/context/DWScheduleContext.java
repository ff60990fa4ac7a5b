package com.drarenor.app.schedule.context;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.schedule.entity.DWScheduleQuartzInfo;

import java.util.List;

/**
 * 排程上下文 (单例)
 */
public class DWScheduleContext {

	private static final DWScheduleContext INSTANCE = new DWScheduleContext();

	public static DWScheduleContext getInstance() {
		return INSTANCE;
	}

	/**
	 * 依数据库中启用的排程启动
	 */
	public void start() throws Exception {
	}

	public Object getAvailableJobList() throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object executeJob(DWScheduleQuartzInfo quartzInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object addSchedule(DWScheduleQuartzInfo quartzInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object updateSchedule(DWScheduleQuartzInfo quartzInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object deleteSchedule(List<String> scheduleIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object getScheduleList(DWPagableQueryInfo queryInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object getScheduleInfo(String scheduleId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object getScheduleTimeInfo(String scheduleId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object setScheduleStatus(String status, List<String> scheduleIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object getScheduleRecordList(DWPagableQueryInfo queryInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Object getScheduleRecordInfo(DWPagableQueryInfo queryInfo) throws Exception {
		throw new UnsupportedOperationException();
	}
}
