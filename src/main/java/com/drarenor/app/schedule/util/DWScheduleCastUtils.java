/*
 * Builds schedule info from a request map by fixed keys.
 */
package com.drarenor.app.schedule.util;

import com.drarenor.app.schedule.entity.DWScheduleQuartzInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 排程信息转换
 */
public class DWScheduleCastUtils {

	/**
	 * map 的键: scheduleId, job, timing, parameters (无时为空 map)
	 */
	@SuppressWarnings("unchecked")
	public static DWScheduleQuartzInfo convertMapToDWScheduleQuartzInfo(Map<String, Object> map) {
		DWScheduleQuartzInfo quartzInfo = new DWScheduleQuartzInfo();
		quartzInfo.setScheduleId((String) map.get("scheduleId"));
		quartzInfo.setJob((String) map.get("job"));
		quartzInfo.setTiming((String) map.get("timing"));
		// These are unchecked casts: a non-String id or a non-Map parameters value throws
		// ClassCastException. For example, {"timing":"0 0 * * * ?"} gives a null id, a null job
		// and empty parameters.
		Map<String, Object> parameters = (Map<String, Object>) map.get("parameters");
		quartzInfo.setParameters(parameters == null ? new HashMap<String, Object>() : parameters);
		return quartzInfo;
	}
}
