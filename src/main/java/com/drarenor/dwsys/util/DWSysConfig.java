/*
 * Reads one key from DWSys.properties on each call; a missing key gives null.
 */
package com.drarenor.dwsys.util;

import com.drarenor.app.module.utils.DWResourceUtils;

/**
 * DWSys 模组设定, 取自 DWSys.properties
 */
public class DWSysConfig {

	public static String getValue(String key) {
		return DWResourceUtils.getProperties("DWSys.properties").getProperty(key);
	}
}
