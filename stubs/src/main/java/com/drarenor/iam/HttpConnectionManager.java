// Stand-in for the IAM client SDK: one shared pooled HTTP client for calls to IAM and CAC.
package com.drarenor.iam;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpConnectionManager {

	private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

	public static CloseableHttpClient getHttpClient(HttpRequestModel requestModel) {
		return CLIENT;
	}
}
