package com.drarenor.app.schedule.util;

import com.drarenor.app.schedule.entity.DWScheduleQuartzInfo;

import java.util.Map;

/**
 * 排程信息转换
 */
public class DWScheduleCastUtils {

	public static DWScheduleQuartzInfo convertMapToDWScheduleQuartzInfo(Map<String, Object> map) {
		throw new UnsupportedOperationException();
	}
}
