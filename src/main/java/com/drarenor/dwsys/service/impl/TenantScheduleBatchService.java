/*
 * Finds the tenants that use this application and stops their enabled schedules once the tenant's
 * authorization has expired. The tenant and application lists come from IAM calls made with the
 * caller's token. Each tenant's expiry comes from a CAC HTTP GET. postStop filters the list from
 * getAppList by expiry and hands the expired tenant sids to appScheduleStop. appScheduleStop
 * rewrites the tenant sid in the shared DWServiceContext profile for each tenant before it queries
 * dw_schedule and sets statuses to "N", so both postStop variants put the caller's sid back
 * afterwards. IAM and CAC responses other than 200 are treated as empty data, not errors.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.module.utils.DWResourceUtils;
import com.drarenor.app.resource.DWResourceBundle;
import com.drarenor.app.schedule.context.DWScheduleContext;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.dwsys.service.ITenantScheduleBatchService;
import com.drarenor.iam.HttpConnectionManager;
import com.drarenor.iam.HttpRequestModel;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMHttpRequester;
import com.drarenor.iam.IAMService;
import com.drarenor.iam.ServiceModel;
import com.drarenor.utils.DWTenantUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 *  租户排程批次  	
 * TenantScheduleBatchService
 *
 */
public class TenantScheduleBatchService implements ITenantScheduleBatchService{
	Log _log = LogFactory.getLog(TenantScheduleBatchService.class);
	private final static String _CLASSTAG = "[TenantScheduleBatchService]";

	/**
	 * Read once when the class loads. It is used as the IAM application id and as the CAC goods
	 * code.
	 */
	private final static String _App_Id = System.getProperty("appName");//get from startup argument;
	private final static String _CAC_URL = DWResourceUtils.getProperties("dw-iam.properties").getProperty("cac.url");
	private final static String _key_IAM_TenantSid = DWTenantUtils.getIAMTenantSidKey();
	private final static String _key_ExpiredTime = "expiredTime";
	/**
	 * getCACAuthorization fills the {tenantId} and {goodsCode} placeholders with String.replace.
	 */
	private final static String _CAC_PATH_AUTHORIZED_TENANT_APP = _CAC_URL + "/api/cac/v4/authorizations/tenants/{tenantId}/goods/{goodsCode}";
	private final static String _IAM_PATH_APP_TENANT = "/api/iam/v2/app/{appId}/tenants";
	private final static String _IAM_PATH_TENANT_AP = "/api/iam/v2/user/tenant/application";

	/**
	 * Selects only enabled schedules. The tenant tag from DWTenantUtils is appended after the
	 * WHERE condition.
	 */
	private final static String _SQL_schedule_select_of_enabled = " select schedule_id from dw_schedule WHERE enable_status ='Y' " //
			+ DWTenantUtils.getTenantTagByColumnName();

	/**
	 * expiredTime strings from CAC must match this pattern. Any other text makes parse throw
	 * ParseException inside postStop.
	 */
	private final static SimpleDateFormat _scheduleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	DWScheduleContext scheduleContext = DWScheduleContext.getInstance();

	@Autowired
	@Qualifier("dw-dao")
	private DWDao dao;
	/**
	 * Key under which appScheduleStop expects its list of tenant sids.
	 */
	private final static String _key_map_tenantSid = "tenantSid";

	/**
	 * Builds one entry per tenant that has a CAC authorization for this app, each holding tid,
	 * tsid and expiredTime. When IAM marks the app as inside, the loop is skipped and the list
	 * stays empty.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAppList() throws Exception {
		List<Map<String, Object>> result = new ArrayList<>();
		List<Map<String, Object>> tenantsList = (List<Map<String, Object>>) getTenantList();

		Map<String, Object> appTemp = new HashMap<>();
		Map<String, Object> authInfo = new HashMap<>();
		Map<String, Object> appInfo = (Map<String, Object>) getAppInfo(_App_Id);

		boolean isInnerApp = (boolean) appInfo.get("inside");
		String tenantId;
		if (!isInnerApp) {
			for (Map<String, Object> tenantInfoTemp : tenantsList) {
				tenantId = (String) tenantInfoTemp.get("id");

				authInfo = getAuth(tenantId, _App_Id);
				// A tenant whose getAuth map is empty (no 200, or a blank body) is left out, so
				// postStop never considers it.
				if (authInfo != null && authInfo.size() > 0) {
					appTemp = new HashMap<>();// reset
					appTemp.put("tid", tenantId);
					// The sid is stored as a long so that postStop's cast to Long works. Jackson
					// yields Integer for small JSON numbers.
					appTemp.put("tsid", ((Number)tenantInfoTemp.get("sid")).longValue());
					appTemp.put("expiredTime", authInfo.getOrDefault(_key_ExpiredTime, null));
					result.add(appTemp);
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAppInfo() throws Exception {
		Map<String, Object> appInfo = (Map<String, Object>) getAppInfoById(_App_Id);
		return appInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAppInfo(String appId) throws Exception {
		Map<String, Object> appInfo = (Map<String, Object>) getAppInfoById(appId);
		return appInfo;
	}

	@SuppressWarnings("unchecked")
	public Object getAppInfoById(String appId) throws Exception {
		// The token is taken from the current DWServiceContext. getAppInfo(appId, userToken) does
		// the same lookup with a token passed in explicitly.
		String userToken = DWServiceContext.getContext().getToken();
		List<Map<String, Object>> appList = (List<Map<String, Object>>) getSourceAppList(appId, userToken);
		Map<String, Object> appInfo = getAppInfo(appList, appId);
		return appInfo;
	}


	/**
	 * 
	 * @param appId
	 * @param userToken
	 * @return Map<String, Object>={id,expiredTime,expired,inside}
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Object getAppInfo(String appId, String userToken) throws Exception {
		List<Map<String, Object>> appList = (List<Map<String, Object>>) getSourceAppList(appId, userToken);
		Map<String, Object> appInfo = getAppInfo(appList, appId);
		return appInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getTenantList() throws Exception {
		Object result = new ArrayList<>();

		List<Map<String, Object>> tenantsList = (List<Map<String, Object>>) getSourceTenants();
		result = (List<Map<String, Object>>) getTenantInfo(tenantsList, _App_Id);
		return result;
	}

	@SuppressWarnings("unchecked")
	private Object getSourceTenants() throws Exception {
		Object result = new ArrayList<>();
		String token = DWServiceContext.getContext().getToken();
		ServiceModel serviceModel = new ServiceModel();
		// replaceAll treats its first argument as a regex, which is why the braces around appId
		// are escaped.
		String invokeURL = _IAM_PATH_APP_TENANT.replaceAll("\\{appId\\}", _App_Id);
		serviceModel.setInvokeURL(invokeURL);
		serviceModel.setParams(new HashMap<>());
		serviceModel.setRequestMethod(DWRequestMethod.GET);

		if (StringUtils.isNotBlank(token)) {
			serviceModel.setToken(token);// client token to access iam
		}
		HttpResponseModel responseModel = (HttpResponseModel) IAMService.invoke(serviceModel);
		int responseStatusCode = responseModel.getHttpStatusCode();
		// Any other status leaves the empty list from the start of the method, so a failed call
		// looks the same as an app with no tenants.
		if (responseStatusCode == 200) {
			String responseStr = responseModel.getResponseBody();
			ArrayList<Map<String, Object>> readValue = (ArrayList<Map<String, Object>>) new ObjectMapper().readValue(responseStr,
					ArrayList.class);
			result = readValue;
		}

		return result;
	}

	private Object getTenantInfo(List<Map<String, Object>> tenantsList, String appId) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> tenantInfoTemp : tenantsList) {
			Map<String, Object> tenant = new HashMap<>();
			tenant.put("id", tenantInfoTemp.get("id"));
			tenant.put("sid", tenantInfoTemp.get("sid"));
			tenant.put("name", tenantInfoTemp.get("name"));
			tenant.put("isConfirm", tenantInfoTemp.get("isConfirm"));
			tenant.put("isOpen", tenantInfoTemp.get("isOpen"));
			result.add(tenant);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private Object getSourceAppList(String appId, String token) throws Exception {
		Object result = new ArrayList<>();

		// appId is not sent with this request. The returned list is filtered afterwards by
		// getAppInfo(list, id).
		HttpResponseModel responseModel = getTenantApplication(appId,token);
		int responseStatusCode = responseModel.getHttpStatusCode();
		if (responseStatusCode == 200) {
			String responseStr = responseModel.getResponseBody();
			ArrayList<Map<String, Object>> readValue = (ArrayList<Map<String, Object>>) new ObjectMapper().readValue(responseStr,
					ArrayList.class);
			result = readValue;
		}

		return result;
	}

	/**
	 * 
	 * @param appList
	 * @param appId
	 * @return Map<String, Object>={id,expiredTime,expired,inside}
	 */
	private Map<String, Object> getAppInfo(List<Map<String, Object>> appList, String appId) {
		Map<String, Object> result = new HashMap<>();
		String iamAppId = "";		
		// The first entry whose id equals appId wins. With no match the map stays empty: appList
		// [{id:"a"}] with appId "b" gives {}.
		for (Map<String, Object> appInfoTemp : appList) {
			iamAppId = (String) appInfoTemp.get("id");
			if (StringUtils.isNotBlank(iamAppId) && iamAppId.equals(appId)) {
				result.put("id", appId);
				result.put("expiredTime", appInfoTemp.get("expiredTime"));
				result.put("expired", appInfoTemp.get("expired"));
				result.put("inside", appInfoTemp.get("inside"));
				_log.debug("Found appId(" + appId + "),  iamAppId(" + iamAppId + ") expired(" + appInfoTemp.get("expired")
						+ "),inside(" + appInfoTemp.get("inside") + ")");
				break;
			}
		}
		return result;
	}

	/**
	 * 
	 * @param tenantId
	 *            -tenantId
	 * @param appId
	 *            - CAC goodsCode
	 * @return map with expiredTime, empty when no authorization found
	 * @throws IOException
	 * @throws DWBusinessException
	 */
	private Map<String, Object> getAuth(String tenantId, String appId) throws IOException, DWBusinessException {
		Map<String, Object> result = new HashMap<>();

		HttpResponseModel authModel = getCACAuthorization(tenantId, appId);
		String expiredTime;

		int statusCode = authModel.getHttpStatusCode();

		// Only a 200 response with a non-blank body produces an expiredTime entry. Every other
		// case logs and returns the empty map, which getAppList treats as unauthorized.
		if (statusCode == 200) {
			String responseBody = authModel.getResponseBody();

			if (StringUtils.isNotBlank(responseBody)) {
				JSONObject responseObject = new JSONObject(responseBody);
				// getString throws JSONException when the body has no expiredTime key.
				expiredTime = responseObject.getString("expiredTime");

				result.put("expiredTime", expiredTime);
			} else {
				_log.debug(_CLASSTAG + "[getAuth] find auth:tenantId=" + tenantId + ",responseBody no data(iam code:" + statusCode + ")");
			}

		} else {
			_log.info(_CLASSTAG + "[getAuth] find auth:tenantId=" + tenantId + ",no data(iam code:" + statusCode + ")");
		}
		return result;
	}

	/**
	 * 
	 * @param tenantId
	 *            -tenantId
	 * @param appId
	 *            - CAC goodsCode
	 * @return JSON with authorization expired date time,CAC code && response body
	 *         -{"authorized":true,"tenantId":"{tenantId}","goodsCode":"{appId}","expiredTime":"yyyy-MM-dd
	 *         HH:mm:ss"}
	 * @throws IOException
	 * @throws DWBusinessException
	 */
	private HttpResponseModel getCACAuthorization(String tenantId, String appId) throws IOException, DWBusinessException {
		HttpResponseModel result = null;
		
		// A blank cac.url stops the lookup with a RuntimeException before any request is built.
		if(StringUtils.isBlank(_CAC_URL)) {//get from setup properties
			throw new RuntimeException("missing cacUrl setting");
		}
		String cacFullAuthUrl = null;
		cacFullAuthUrl = _CAC_PATH_AUTHORIZED_TENANT_APP.replace("{tenantId}", tenantId) //
				.replace("{goodsCode}", appId);

		HttpRequestModel requestModel = IAMHttpRequester.getHttpRequestModel();
		// The client is built from the IAM request model. This GET sets no token of its own.
		CloseableHttpClient httpClient = HttpConnectionManager.getHttpClient(requestModel);
		HttpGet get = new HttpGet(cacFullAuthUrl);
		
		String responseBody = "";
		int httpStatusCode = -1;

		// try-with-resources closes both the response and its content stream. A null stream leaves
		// the body as the empty string.
		try (CloseableHttpResponse response = httpClient.execute(get);) {
			httpStatusCode = response.getStatusLine().getStatusCode();
			try (InputStream responseStream = response.getEntity().getContent();) {
				if (responseStream != null) {
					responseBody = IOUtils.toString(responseStream, "UTF-8");
				}
			}
		}
		result = new HttpResponseModel(httpStatusCode, responseBody);
		
		return result;
	}// end of getCACAuthorization

	/**
	 * stop schedule for all tenant
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object postStop() throws Exception {
		Object result = null;
		List<Map<String, Object>> appList = (List<Map<String, Object>>) getAppList();
		// With no authorized tenants, nothing is stopped, the profile is left alone and the result
		// payload is null.
		if (appList.size() > 0) {
			Map<String, Object> profile = DWServiceContext.getContext().getProfile();
			// Saved before appScheduleStop overwrites the profile's sid once per tenant.
			Long orgTenSid = (Long) profile.getOrDefault(_key_IAM_TenantSid, "");

			String expiredTimeTemp = "";
			Calendar calNow = Calendar.getInstance();
			String logStr = _CLASSTAG + " [appScheduleStop] tenantsid=%d(%s) ";
			Calendar calApp = Calendar.getInstance();

			List<Object> expiredTenantList = new ArrayList<>();
			for (Map<String, Object> tenantInfoTemp : appList) {
				_log.debug("tsid="+tenantInfoTemp.get("tsid"));
				Long tenantSid = (Long) tenantInfoTemp.get("tsid");
				expiredTimeTemp = (String) tenantInfoTemp.getOrDefault("expiredTime", "");
				// Tenants without an expiredTime are skipped, and their schedules keep running.
				if (StringUtils.isNotBlank(expiredTimeTemp)) {
					calApp.setTime(_scheduleDateFormat.parse(expiredTimeTemp));

					// calNow is fixed before the loop, and only times strictly before it count as
					// expired. For example, an expiredTime one minute before calNow is stopped;
					// one a minute after it is not.
					if (calApp.before(calNow)) {
						expiredTenantList.add(tenantSid);
						_log.debug(String.format(logStr + " is stopped", tenantSid, expiredTimeTemp));
					} else {
						_log.debug(String.format(logStr + " is not exprired", tenantSid, expiredTimeTemp));
					}
				}
			} // end of for

			// Only the expired sids are passed, wrapped under the tenantSid key in the map shape
			// that appScheduleStop reads.
			if (expiredTenantList.size() > 0) {
				Map<String, Object> expiredTenant = new HashMap<>();
				expiredTenant.put(_key_map_tenantSid, expiredTenantList);
				result = appScheduleStop(expiredTenant);
			}

			// restore the caller's tenant sid after switching tenants
			profile.put(_key_IAM_TenantSid, orgTenSid);
			DWServiceContext.getContext().setProfile(profile);
		}

		// The success flag is true whatever appScheduleStop returned, including when nothing had
		// expired.
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result);
	}

	/**
	 * stop schedule for list tenants
	 */
	@Override
	public Object postStop(Object params) throws Exception {
		_log.debug(_CLASSTAG + " postStop(Object params)");
		Map<String, Object> profile = DWServiceContext.getContext().getProfile();
		Object orgTenSid = profile.get(_key_IAM_TenantSid);
		Object result = appScheduleStop(params);
		// restore the caller's tenant sid after switching tenants
		profile.put(_key_IAM_TenantSid, orgTenSid);

		// appScheduleStop returns a DWServiceResult only for null params (the msg011 failure),
		// which is passed on unchanged. A list of per-tenant details is wrapped in a success
		// result.
		if (result instanceof DWServiceResult) {
			return result;
		}
	
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result);
	}

	/**
	 * 
	 * @param params
	 *            - map with tenantSid list
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Object appScheduleStop(Object params) throws Exception {
		_log.debug(_CLASSTAG + " appScheduleStop(List tenantList)");

		if (params == null) {
			return DWServiceResultBuilder.build(false, DWResourceBundle.getString("messages_zh_TW", "msg011"), null);
		}

		Map<String, Object> paramsMap = (Map<String, Object>) params;
		// params must be a Map whose tenantSid value is an ArrayList of numbers.
		List<Object> tenantList = (ArrayList<Object>) paramsMap.getOrDefault(_key_map_tenantSid, null);

		List<Object> result = new ArrayList<>();

		Map<String, Object> profile = DWServiceContext.getContext().getProfile();

		List<String> scheduleIdList = new ArrayList<String>();
		Object success;
		List<Map<String, Object>> dbResult = new ArrayList<>();
		String logStr = _CLASSTAG + "[appScheduleStop] tenantsid=%d ";

		int count;
		for (Object obj : tenantList) {
			success = Boolean.TRUE;
			Map<String, Object> resultDetail = new HashMap<>();

			// Reading the sid through Number lets both Integer and Long values work.
			Long tenantSid = ((Number)obj).longValue();
			_log.debug(String.format(logStr + " --> processing...",
					tenantSid));
			// Switches the context to this tenant before the select and the status change. After
			// the loop, the profile still holds the last tenant's sid until the caller restores
			// it.
			profile.put(_key_IAM_TenantSid, tenantSid); 
			DWServiceContext.getContext().setProfile(profile);
			// Each row is later read through its schedule_id key by getScheduleList(List).
			dbResult = this.dao.select(_SQL_schedule_select_of_enabled, new Object[0]);
			count = dbResult.size();

			if (count > 0) {
				scheduleIdList = getScheduleList(dbResult);
				// A null return from setScheduleStatus counts as success. A tenant with no enabled
				// schedules keeps success TRUE and a count of 0.
				success = scheduleContext.setScheduleStatus("N", scheduleIdList);
				if (success == null) {
					success = Boolean.TRUE;
				}
				_log.debug(String.format(logStr + " --> stopped",
						tenantSid));

			} else {
				_log.debug(String.format(logStr + " --> no schedule",
						tenantSid));
			}

			// For a tenant with sid 7 and two enabled schedules, the detail is {tenantSid:7,
			// ScheduleStopStatus:<status result>, scheduleCount:2}.
			resultDetail.put("tenantSid", tenantSid);
			resultDetail.put("ScheduleStopStatus", success);
			resultDetail.put("scheduleCount", count);

			result.add((Object) resultDetail);
		}

		return result;

	}

	/**
	 * 取得scheduleIdList
	 * 
	 * @param dataSet
	 * @return
	 */
	private List<String> getScheduleList(DWDataSet dataSet) {
		List<String> scheduleIdList = new ArrayList<>();
		String scheduleId = "";

		// Expects a table named dw_schedule with a schedule_id column. The list keeps the row
		// order.
		DWDataRowCollection dataRowCollect = dataSet.getTable("dw_schedule").getRows();

		for (DWDataRow dataRow : dataRowCollect) {
			scheduleId = (String) dataRow.get("schedule_id");
			scheduleIdList.add(scheduleId);
		}
		return scheduleIdList;

	}

	private List<String> getScheduleList(List<Map<String, Object>> dataList) {
		List<String> scheduleIdList = new ArrayList<>();
		String scheduleId = "";

		// Every row adds one entry, so a row without schedule_id adds null.
		for (Map<String, Object> dataRow : dataList) {
			scheduleId = (String) dataRow.get("schedule_id");
			scheduleIdList.add(scheduleId);
		}
		return scheduleIdList;

	}

	public HttpResponseModel getTenantApplication(String appId,String token) throws Exception {
		
		// Calls the IAM user tenant application path, with the token set only when it is not
		// blank. The appId argument is not part of the request.
		ServiceModel serviceModel = new ServiceModel();
		serviceModel.setInvokeURL(_IAM_PATH_TENANT_AP);
		serviceModel.setParams(new HashMap<>());
		serviceModel.setRequestMethod(DWRequestMethod.GET);

		if (StringUtils.isNotBlank(token)) {
			serviceModel.setToken(token);// client token to access iam
		}
		HttpResponseModel iamResponse = (HttpResponseModel) IAMService.invoke(serviceModel); 

		return iamResponse;
	}
}
