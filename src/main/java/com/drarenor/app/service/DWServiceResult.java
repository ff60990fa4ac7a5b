/*
 * Immutable result: the success flag, message and payload are set only in the constructor and
 * exposed through getters.
 */
package com.drarenor.app.service;

/**
 * 服务的回传结果
 */
public class DWServiceResult {

	private boolean success;

	private String message;

	private Object data;

	public DWServiceResult(boolean success, String message, Object data) {
		this.success = success;
		this.message = message;
		this.data = data;
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
