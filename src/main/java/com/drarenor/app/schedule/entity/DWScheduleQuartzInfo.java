/*
 * Mutable bean carrying one schedule's id, job name, cron timing and parameters between callers
 * and the schedule context. All fields start as null; the map conversion utility replaces missing
 * parameters with an empty map.
 */
package com.drarenor.app.schedule.entity;

import java.util.Map;

/**
 * 排程信息: 排程编号, 工作 (服务接口名称), 时间 (cron 表达式) 与工作参数
 */
public class DWScheduleQuartzInfo {

	private String scheduleId;

	private String job;

	private String timing;

	private Map<String, Object> parameters;

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
}
