// Stand-in for the IAM client SDK: sends a ServiceModel to the IAM server at iam.url (dw-iam.properties).
package com.drarenor.iam;

import com.drarenor.app.module.utils.DWResourceUtils;

import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.util.EntityUtils;

public class IAMService {

	public static Object invoke(ServiceModel serviceModel) throws Exception {
		// DWRequestMethod only has GET
		URIBuilder uri = new URIBuilder(DWResourceUtils.getProperties("dw-iam.properties").getProperty("iam.url") + serviceModel.invokeURL);
		if (serviceModel.params != null) {
			for (Map.Entry<String, Object> param : serviceModel.params.entrySet()) {
				uri.addParameter(param.getKey(), String.valueOf(param.getValue()));
			}
		}
		HttpGet get = new HttpGet(uri.build());
		if (serviceModel.token != null) {
			get.setHeader("token", serviceModel.token);
		}
		try (CloseableHttpResponse response = HttpConnectionManager.getHttpClient(IAMHttpRequester.getHttpRequestModel()).execute(get)) {
			return new HttpResponseModel(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), "UTF-8"));
		}
	}
}
