/*
 * Stores per-user function permission rows in dw_function_permission and reads them back for the
 * logged-in user. Both postIAM overloads feed savePermissions, which deletes the user's rows for
 * one app and then inserts one row per permission entry. The delete is limited to a tenant only
 * when a tenant id is known. get builds a parameterized select from the current profile's userId
 * and tenantId, optionally narrowed by app and by a list of codes. getMenu never touches the
 * table; it forwards to IMenuService.getAuthority through the container with the caller's profile.
 * Profile values are read through profileValue, so a missing profile or key becomes an empty
 * string.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWDefaultParameters;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.resource.DWResourceBundle;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.dwsys.service.IFunctionPermissionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 功能权限: 保存 IAM 转发的使用者功能权限, 依登入者提供功能 code 与功能选单
 */
public class FunctionPermissionService implements IFunctionPermissionService {
	/**
	 * Injected by Spring under the qualifier "dw-dao". Both the select in get and the delete and
	 * insert statements in savePermissions go through it.
	 */
	@Autowired
	@Qualifier("dw-dao")
	private DWDao dao;

	/**
	 * Keys looked up in the service-context profile to find the logged-in user and tenant.
	 */
	private final static String PROFILE_USER_ID = "userId";
	private final static String PROFILE_TENANT_ID = "tenantId";

	@Override
	public Object getMenu(Map<String, Object> queryInfoMap) throws Exception {
		DWDefaultParameters para = new DWDefaultParameters();
		// A null map or a missing product both give "". An empty product is left out of the
		// parameters entirely, so no product key is passed on.
		String product = queryInfoMap == null ? "" : text(queryInfoMap.get("product"));
		if (!product.isEmpty()) {
			para.put("product", product);
		}
		// The call carries the current request's profile, so the menu is resolved for the
		// logged-in user.
		return DWContainerContext.getInstance().invoke("DWSys", "IMenuService", "getAuthority", para, DWServiceContext.getContext().getProfile());
	}

	@Override
	public Object get(List<String> code) throws Exception {
		// A null product means the query gets no app_id condition.
		return get(code, null);
	}

	@Override
	public Object get(List<String> code, String product) throws Exception {
		// Parameters are added in the same order as their placeholders: user id, then tenant if
		// present, then product, then codes. Any step that appends SQL must add its value at the
		// same time.
		List<Object> params = new ArrayList<Object>();
		params.add(profileValue(PROFILE_USER_ID));
		StringBuilder sql = new StringBuilder("select code, name from dw_function_permission where user_id = ?");
		// 没有租户的 profile (本服务的登入) 不以租户过滤
		appendTenant(sql, params, profileValue(PROFILE_TENANT_ID));
		if (product != null && !product.isEmpty()) {
			sql.append(" and app_id = ?");
			params.add(product);
		}
		if (code != null && !code.isEmpty()) {
			// Adds one placeholder per code, so codes [A, B, C] give " and code in (?,?,?)". A
			// null or empty list skips the clause, and every code of the user is returned.
			sql.append(" and code in (").append(String.join(",", Collections.nCopies(code.size(), "?"))).append(")");
			params.addAll(code);
		}
		List<Map<String, Object>> result = dao.select(sql.toString(), params.toArray());

		// The message text is always looked up under key msg001 in the messages_zh_TW bundle,
		// whatever locale the caller uses.
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object postIAM(List<Map<String, Object>> queryInfoMap, String locale) throws Exception {
		// A null list is rejected. An empty list saves nothing but still returns success.
		if (queryInfoMap == null) {
			throw new DWArgumentException("queryInfoMap", "queryInfoMap is null!");
		}
		for (Map<String, Object> info : queryInfoMap) {
			// A per-entry locale overrides the call's locale only when the entry has one.
			String infoLocale = info.get("locale") == null ? locale : text(info.get("locale"));
			// Each entry names its own tenant, user and app. Missing keys become "" through text,
			// so an entry without tenantId deletes without any tenant condition. A permissionList
			// that is not a List fails with ClassCastException.
			savePermissions(text(info.get("tenantId")), text(info.get("userCode")), text(info.get("appId")), infoLocale,
					(List<Map<String, Object>>) info.get("permissionList"));
		}
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), null);
	}

	@Override
	public Object postIAM(List<Map<String, Object>> queryInfoList, String locale, String userCode, String programId) throws Exception {
		// Here the tenant comes from the caller's profile, while the user and app come from the
		// arguments. A null userCode or programId becomes "".
		savePermissions(profileValue(PROFILE_TENANT_ID), text(userCode), text(programId), locale, queryInfoList);

		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), null);
	}

	/**
	 * 以 permissionList (authorityCode、authorityName) 取代该使用者在该应用已存的权限
	 */
	private void savePermissions(String tenantId, String userCode, String appId, String locale, List<Map<String, Object>> permissionList) throws Exception {
		List<Object> params = new ArrayList<Object>();
		params.add(userCode);
		params.add(appId);
		// The delete runs before the inserts so the new list replaces the old one rather than
		// adding to it. With an empty tenant id, the user's rows for the app are removed in every
		// tenant.
		StringBuilder sql = new StringBuilder("delete from dw_function_permission where user_id = ? and app_id = ?");
		appendTenant(sql, params, tenantId);
		dao.update(sql.toString(), params.toArray());
		// A null permission list stops after the delete, which leaves the user with no rows for
		// that app.
		if (permissionList == null) {
			return;
		}
		for (Map<String, Object> permission : permissionList) {
			// Entries are inserted one by one, as given. Duplicates in the list are not merged,
			// and an empty tenant id is stored as "".
			dao.update("insert into dw_function_permission (tenant_id, user_id, app_id, code, name, locale) values (?, ?, ?, ?, ?, ?)",
					tenantId, userCode, appId, text(permission.get("authorityCode")), text(permission.get("authorityName")), locale);
		}
	}

	/**
	 * The clause and its parameter are added together so placeholders and values stay aligned. An
	 * empty tenant adds nothing. tenantId must not be null; both callers pass results of text or
	 * profileValue, which never return null.
	 */
	private void appendTenant(StringBuilder sql, List<Object> params, String tenantId) {
		if (!tenantId.isEmpty()) {
			sql.append(" and tenant_id = ?");
			params.add(tenantId);
		}
	}

	/**
	 * Returns "" when there is no profile or the key is absent, so callers never see null.
	 */
	private String profileValue(String key) {
		Map<String, Object> profile = DWServiceContext.getContext().getProfile();
		return profile == null ? "" : text(profile.get(key));
	}

	/**
	 * Turns null into "" and anything else into its toString value.
	 */
	private String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
