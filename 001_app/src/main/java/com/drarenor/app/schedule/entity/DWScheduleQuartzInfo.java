package com.drarenor.app.schedule.entity;

/**
 * 排程信息
 */
public class DWScheduleQuartzInfo {

	private String scheduleId;

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}
}
