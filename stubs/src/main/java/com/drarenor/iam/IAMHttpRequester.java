// Stand-in for the IAM client SDK: gives the request settings for calls to IAM and CAC.
package com.drarenor.iam;

public class IAMHttpRequester {

	public static HttpRequestModel getHttpRequestModel() {
		return new HttpRequestModel();
	}
}
