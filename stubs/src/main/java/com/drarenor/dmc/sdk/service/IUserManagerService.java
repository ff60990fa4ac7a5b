// Stand-in for the DMC client SDK: user services of the DMC server.
package com.drarenor.dmc.sdk.service;

import com.drarenor.dmc.sdk.identity.UserIdentity;

public interface IUserManagerService {

	String getUserToken(UserIdentity identity) throws Exception;
}
