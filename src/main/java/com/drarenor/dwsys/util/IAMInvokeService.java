/*
 * Posts a map as a JSON body to a URL using the HTTP client set up for IAM requests. The status
 * code and UTF-8 body text are returned wrapped in an HttpResponseModel. The response is closed by
 * try-with-resources after the body is read. A non-2xx status is returned like any other, not
 * thrown.
 */
package com.drarenor.dwsys.util;

import com.drarenor.iam.HttpConnectionManager;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMHttpRequester;

import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 调用 IAM: 参数以 JSON POST 到 url, 回传 HttpResponseModel
 */
public class IAMInvokeService {

    public static Object invokeIAM(String url, Map<String, Object> params) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(new JSONObject(params).toString(), ContentType.APPLICATION_JSON));
        try (CloseableHttpResponse response = HttpConnectionManager.getHttpClient(IAMHttpRequester.getHttpRequestModel()).execute(post)) {
            return new HttpResponseModel(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), "UTF-8"));
        }
    }
}
