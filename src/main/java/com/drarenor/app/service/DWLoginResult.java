/*
 * Immutable pair returned by login services. data becomes the token's profile and is echoed back;
 * response is passed to the client unchanged.
 */
package com.drarenor.app.service;

import java.util.Map;

/**
 * 登入结果; 主机依 data 发出 token
 */
public class DWLoginResult {

	private Map<String, Object> data;

	private Map<String, Object> response;

	public DWLoginResult(Map<String, Object> data, Map<String, Object> response) {
		this.data = data;
		this.response = response;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public Map<String, Object> getResponse() {
		return response;
	}
}
