package com.drarenor.utils;

/**
 * 租户相关的键值
 */
public class DWTenantUtils {

	/**
	 * profile 中租户 sid 的键
	 */
	public static String getIAMTenantSidKey() {
		return "tenantSid";
	}

	/**
	 * SQL 中的租户标记, 由 DAO 换成租户条件
	 */
	public static String getTenantTagByColumnName() {
		return "-${tenantsid}";
	}
}
