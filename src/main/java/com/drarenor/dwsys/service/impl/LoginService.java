/*
 * Checks that a user id and password hash were given, sends both to the login endpoint configured
 * under "iam.url.login", and builds a reply from the HTTP status. On status 200 the user name is
 * read from the JSON body and returned in a DWLoginResult with a success description. Any other
 * status returns a plain map holding a "data" list with one failure entry, so callers get a
 * different return type for success and for failure.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWLoginResult;
import com.drarenor.dwsys.service.ILoginService;
import com.drarenor.dwsys.util.DWSysConfig;
import com.drarenor.dwsys.util.IAMInvokeService;
import com.drarenor.iam.HttpResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 功能说明：登入服务
 */
public class LoginService implements ILoginService {

    @Override
    public Object login(String userId, String passwordHash) throws Exception {

        // StringUtils.isEmpty treats both null and "" as empty; both checks throw the same
        // message, so the caller cannot tell which field was missing.
        if(StringUtils.isEmpty(userId)) {
            throw new DWBusinessException("帳號/密碼不可為空");
        }

        if(StringUtils.isEmpty(passwordHash)) {
            throw new DWBusinessException("帳號/密碼不可為空");
        }

        // 需要调用IAM的login接口
        // 获取IAM.Login地址
        String iamLoginUrl = DWSysConfig.getValue("iam.url.login");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("passwordHash", passwordHash);
        // identityType is always sent as the fixed value "token" along with the credentials.
        params.put("identityType", "token");

        // IAM HELPER Model
        HttpResponseModel iamResponse = (HttpResponseModel) IAMInvokeService.invokeIAM(iamLoginUrl, params);

        int httpStatusCode = iamResponse.getHttpStatusCode();

        Map<String, Object> response = new HashMap<String, Object>();

        // Only exactly 200 counts as a correct login; any other code, such as 201 or 401, goes to
        // the failure branch.
        if(httpStatusCode == 200) {
            // 帳密正確
            String responseBody = iamResponse.getResponseBody();
            JSONObject responseJson = new JSONObject(responseBody);
            // The cast needs "userName" to be present and a string; JSONObject.get throws
            // JSONException when the key is absent.
            String userName = (String) responseJson.get("userName");
            // 放入data
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("userId", userId);
            dataMap.put("userName", userName);
            // 放入response
            response.put("success", true);
            response.put("description", "登入成功");
            return new DWLoginResult(dataMap, response);

        } else {
            // 其他情況皆為帳密錯誤
            Map<String, Object> result = new HashMap<>();
            List<Object> data = new ArrayList<>();
            // 放入response
            response.put("success", false);
            response.put("description", "帳號/密碼錯誤");
            // 將response 放入data 中
            data.add(response);
            // 將data 放入result 中
            result.put("data", data);

            // Failure shape: {"data": [{"success": false, "description": "帳號/密碼錯誤"}]}.
            return result;
        }
    }

}
