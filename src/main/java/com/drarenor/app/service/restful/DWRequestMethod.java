package com.drarenor.app.service.restful;

/**
 * 调用外部服务的 HTTP 方法
 */
public enum DWRequestMethod {
	GET
}
