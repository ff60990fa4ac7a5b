/*
 * Declares field-metadata lookups by table name and by resource ID, plus UI metadata by resource
 * ID. Each field lookup has an overload that adds an extendColumnStr argument, and every member
 * carries @AllowAnonymous.
 */
package com.drarenor.dwsys.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IMetadataService extends DWService {

	@AllowAnonymous
	Object getTableFieldsMetadata(String tableName) throws Exception;

	@AllowAnonymous
	Object getTableFieldsMetadata(String tableName, String extendColumnStr) throws Exception;

	@AllowAnonymous
	Object getUIFieldsMetadata(String resourceId, String columnFlags) throws Exception;

	@AllowAnonymous
	Object getUIFieldsMetadata(String resourceId, String columnFlags, String extendColumnStr) throws Exception;

	@AllowAnonymous
	Object getUIMetadata(String resourceId) throws Exception;

}
