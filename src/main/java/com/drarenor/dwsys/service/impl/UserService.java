/*
 * Looks up the current user's name in IAM and returns a map with datas, success and description
 * keys. The user id is read from the request profile and sent as the id parameter to the URL
 * configured as iam.url.user.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.dwsys.service.IUserService;
import com.drarenor.dwsys.util.DWSysConfig;
import com.drarenor.dwsys.util.IAMInvokeService;
import com.drarenor.iam.HttpResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class UserService implements IUserService {

	@Override
	public Object getInfo() throws Exception {
		Log log = LogFactory.getLog(UserService.class);
		String userId ="";
		Map<String , Object> profileMap = DWServiceContext.getContext().getProfile();
		// If the profile has no userId, the empty string is sent to IAM as the id.
		if(profileMap.containsKey("userId")) {
			userId = (String) DWServiceContext.getContext().getProfile().get("userId");
		}
		
		String iamUserUrl = DWSysConfig.getValue("iam.url.user");
		log.debug("DEUOB"+iamUserUrl);
		log.error("ERROR"+iamUserUrl);
		Map<String , Object> params = new HashMap<String , Object>();
		params.put("id", userId);
		HttpResponseModel iamResponse = (HttpResponseModel) IAMInvokeService.invokeIAM(iamUserUrl,params);
		
		int httpStatusCode = iamResponse.getHttpStatusCode();
		Map<String , Object> response = new HashMap<String , Object>();
		List<Object> datas = new ArrayList<Object>();
		
		// Only a 200 response is parsed, and JSONObject.get throws JSONException if name is
		// missing. Any other status gives success false with an empty datas list.
		if(httpStatusCode == 200 ) {
			String responseBody = iamResponse.getResponseBody();
			
			JSONObject responseJson = new JSONObject(responseBody);
			
			Map<String , Object> dataMap = new HashMap<String , Object>();
			String userName = (String) responseJson.get("name");
			
			dataMap.put("userId", userId);
			dataMap.put("userName", userName);
			// datas always holds at most one entry, pairing the profile's userId with the name IAM
			// returned.
			datas.add(dataMap);
			
			response.put("datas", datas);
			response.put("success", true);
			response.put("description", "取得使用者資訊");
			
		}else {
			response.put("datas", datas);
			response.put("success", false);
			response.put("description", "找不到使用者資訊");
		}
		
		return response;
	}

}
