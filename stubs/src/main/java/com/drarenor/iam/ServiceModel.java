// Stand-in for the IAM client SDK: one call to IAM (path under iam.url, query parameters, method, user token).
package com.drarenor.iam;

import com.drarenor.app.service.restful.DWRequestMethod;

import java.util.Map;

public class ServiceModel {

	String invokeURL;
	Map<String, Object> params;
	DWRequestMethod requestMethod;
	String token;

	public void setInvokeURL(String invokeURL) {
		this.invokeURL = invokeURL;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setRequestMethod(DWRequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
