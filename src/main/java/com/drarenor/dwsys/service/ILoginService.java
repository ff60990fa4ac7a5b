/*
 * Declares a single login operation taking an account and a password, marked @AllowAnonymous.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface ILoginService extends DWService {

	@AllowAnonymous
	Object login(String account, String password) throws Exception;

}
