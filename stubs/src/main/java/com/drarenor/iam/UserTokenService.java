// Stand-in for the IAM client SDK: asks the IAM server for the user of a token it issued.
package com.drarenor.iam;

import com.drarenor.app.service.restful.DWRequestMethod;

public class UserTokenService {

	public HttpResponseModel verifyToken(String token) throws Exception {
		ServiceModel serviceModel = new ServiceModel();
		serviceModel.setInvokeURL("/api/iam/v2/token/user");
		serviceModel.setRequestMethod(DWRequestMethod.GET);
		serviceModel.setToken(token);
		return (HttpResponseModel) IAMService.invoke(serviceModel);
	}
}
