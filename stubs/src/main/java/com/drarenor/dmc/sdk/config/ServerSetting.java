// Stand-in for the DMC client SDK: the DMC server's base URL used by later SDK calls.
package com.drarenor.dmc.sdk.config;

public class ServerSetting {

	private static volatile String serviceUrl;

	public static void setServiceUrl(String url) {
		serviceUrl = url;
	}

	public static String getServiceUrl() {
		return serviceUrl;
	}
}
