/*
 * Declares a single getInfo operation that takes no arguments and returns Object.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.service.DWService;

public interface IUserService extends DWService {

	Object getInfo() throws Exception;

}
