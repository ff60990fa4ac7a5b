/*
 * Per-thread profile and token, created empty on first access in each thread. Values stay on that
 * thread until reset, which is why the REST handler clears them after each request.
 */
package com.drarenor.app.service;

import java.util.Map;

/**
 * 每个执行绪各自的调用上下文: 使用者资料(profile)与 token
 */
public class DWServiceContext {

	private static final ThreadLocal<DWServiceContext> CONTEXT = ThreadLocal.withInitial(DWServiceContext::new);

	private Map<String, Object> profile;

	private String token;

	public static DWServiceContext getContext() {
		return CONTEXT.get();
	}

	public Map<String, Object> getProfile() {
		return profile;
	}

	public void setProfile(Map<String, Object> profile) {
		this.profile = profile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
