/*
 * Static factories for DWServiceResult that fill in the defaults.
 */
package com.drarenor.app.dao;

import com.drarenor.app.service.DWServiceResult;

/**
 * 建立服务回传结果
 */
public class DWServiceResultBuilder {

	public static DWServiceResult build(boolean success, String message, Object data) {
		return new DWServiceResult(success, message, data);
	}

	public static DWServiceResult build(boolean success, Object data) {
		// The message is null.
		return build(success, null, data);
	}

	/**
	 * Marks success with no message.
	 */
	public static DWServiceResult build(Object data) {
		return build(true, null, data);
	}
}
