/*
 * Delegates to DWResourceUtils by file name; the owner argument has no effect on the result.
 */
package com.drarenor.app.module.utils;

import java.util.Properties;

/**
 * 读取模组的 properties
 */
public class DWModuleResourceUtils {

	public static Properties getProperties(Object owner, String fileName) {
		return DWResourceUtils.getProperties(fileName);
	}
}
