// Stand-in for the DMC client SDK: asks the DMC server at ServerSetting's URL for a user token.
package com.drarenor.dmc.sdk.service.impl;

import com.drarenor.dmc.sdk.config.ServerSetting;
import com.drarenor.dmc.sdk.identity.UserIdentity;
import com.drarenor.dmc.sdk.service.IUserManagerService;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserManagerService implements IUserManagerService {

	private static final UserManagerService INSTANCE = new UserManagerService();
	private final CloseableHttpClient client = HttpClients.createDefault();

	public static IUserManagerService userInstance() {
		return INSTANCE;
	}

	@Override
	public String getUserToken(UserIdentity identity) throws Exception {
		JSONObject body = new JSONObject();
		body.put("userName", identity.getUserName());
		body.put("password", identity.getPassword());
		HttpPost post = new HttpPost(ServerSetting.getServiceUrl() + "/api/dmc/v1/user/token");
		post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		try (CloseableHttpResponse response = client.execute(post)) {
			String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("DMC user token failed, status:" + response.getStatusLine().getStatusCode() + ", response:" + responseBody);
			}
			return new JSONObject(responseBody).getString("token");
		}
	}
}
