/*
 * Manages app records and their release files in three tables: dw_app_prod holds one row per app
 * code, dw_app_release holds each version's files with an ascending file_seq and a published flag
 * of "Y" or "N", and dw_app_update is cleared along with them when an app is disabled. Files are
 * added one per call to releaseInstallwithFileId, and a whole version is then shown with
 * publishReleased and hidden with phaseoutReleased. getPublishReleased finds the highest published
 * version and hands off to getSpecificReleased, which returns that version's file IDs in sequence
 * order plus a DMC user token. Blank arguments throw before any database work, and database errors
 * in most methods come back as a failed result instead.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryOrderby;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.module.utils.DWResourceUtils;
import com.drarenor.dmc.sdk.config.ServerSetting;
import com.drarenor.dmc.sdk.identity.UserIdentity;
import com.drarenor.dmc.sdk.service.IUserManagerService;
import com.drarenor.dmc.sdk.service.impl.UserManagerService;
import com.drarenor.dwsys.service.IReleaseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class ReleaseService implements IReleaseService {
    /**
     * DAO bean named "dw-dao", injected by Spring; every method here reads and writes through it,
     * and each call passes an option with tenant handling turned off.
     */
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;

    private static final String TABLE_DW_APP_PROD = "dw_app_prod";
    private static final String TABLE_DW_APP_RELEASE = "dw_app_release";
    private static final String TABLE_DW_APP_UPDATE = "dw_app_update";
    private static final String COLUMN_STATE = "$state";
    private static final String COLUMN_APP_CODE = "app_code";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_FILE_ID = "file_id";
    private static final String COLUMN_FILE_SEQ = "file_seq";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_PUBLISHED = "published";

    @Override
    public Object getAppCodeList() throws Exception {
        // Returns every app code with its description. On any failure the caught exception becomes
        // a failed result whose data is the stack trace array, so callers get a result object
        // rather than an exception.
        try {
            // 准备查询参数
            DWQueryInfo queryInfo = new DWQueryInfo();
            List<String> selectFields = Arrays.asList(COLUMN_APP_CODE, COLUMN_DESCRIPTION);
            queryInfo.setTableName(TABLE_DW_APP_PROD);
            queryInfo.setSelectFields(selectFields);

            // 准备操作参数
            DWDataSetOperationOption selectOption = new DWDataSetOperationOption();
            selectOption.setTenantEnabled(false);

            // 执行select & 结果返回
            DWDataSet dataset = dao.select(queryInfo, selectOption);
            return DWServiceResultBuilder.build(true, null, dataset);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object addApp(String appCode, String appDesc) throws Exception {
        // The blank check sits outside the try, so a blank code reaches the caller as
        // DWArgumentException, while errors during the insert come back as a failed result.
        // appDesc is not checked and may be null or blank.
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        try {
            // 准备新增资料
            DWDataSet dataset = new DWDataSet();
            // The single row added to this new dw_app_prod table is what dao.execute writes, so
            // the returned execution result describes that one insert.
            DWDataTable appProdTable = dataset.newTable(TABLE_DW_APP_PROD);
            DWDataRow row = appProdTable.newRow();
            row.set(COLUMN_APP_CODE, appCode);
            row.set(COLUMN_DESCRIPTION, appDesc);


            // 准备操作参数
            DWDataSetOperationOption option = new DWDataSetOperationOption();
            option.setTenantEnabled(false);

            // 执行execute & 结果返回
            DWSQLExecutionResult result = dao.execute(dataset, option);
            return DWServiceResultBuilder.build(true, null, result);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object modifyAppDesc(String appCode, String appDesc) throws Exception {
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        try {
            // Matches by app code only; an unknown code updates no row and still returns success,
            // since the affected count is not inspected.
            dao.update("update dw_app_prod set description = ? where app_code = ?",
                    new Object[] {appDesc, appCode});
            return DWServiceResultBuilder.build(true, null, null);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object disableApp(String appCode) throws Exception {
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        // Rows in dw_app_release and dw_app_update are deleted before the dw_app_prod row, so no
        // release or update row is left behind for a code that no longer exists. A failure in one
        // statement skips the remaining ones and comes back as a failed result.
        try {
            dao.update("delete from dw_app_release where app_code = ?", new Object[] {appCode});
            dao.update("delete from dw_app_update where app_code = ?", new Object[] {appCode});
            dao.update("delete from dw_app_prod where app_code = ?", new Object[] {appCode});
            return DWServiceResultBuilder.build(true, null, null);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object releaseInstall(String appCode, String file, String ver) throws Exception {
        return null;
    }

    @Override
    public Object releaseInstallwithFileId(String appCode, String fileId, String ver) throws Exception {
        // All three arguments must be non-blank; each missing one throws DWArgumentException
        // naming that argument.
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        if (StringUtils.isBlank(fileId)) {
            throw new DWArgumentException("fileId", "fileId is blank!");
        }

        if (StringUtils.isBlank(ver)) {
            throw new DWArgumentException("ver", "ver is blank!");
        }

        try {
            // 准备查询参数
            DWQueryInfo queryInfo = new DWQueryInfo();
            // Reads only file_seq for this app code and version, sorted descending, so the first
            // row holds the highest sequence already stored.
            List<String> selectFields = Arrays.asList(COLUMN_FILE_SEQ);
            queryInfo.addEqualInfo(COLUMN_APP_CODE, appCode);
            queryInfo.addEqualInfo(COLUMN_VERSION, ver);
            queryInfo.setTableName(TABLE_DW_APP_RELEASE);
            queryInfo.setSelectFields(selectFields);
            queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_FILE_SEQ, "desc"));

            // 准备操作参数
            DWDataSetOperationOption selectOption = new DWDataSetOperationOption();
            selectOption.setTenantEnabled(false);

            // 执行select & 取得结果
            DWDataSet dataset = dao.select(queryInfo, selectOption);
            DWDataRowCollection rows = dataset.getTable(TABLE_DW_APP_RELEASE).getRows();
            // Sequence numbers start at 1 per app code and version: with no rows maxSeq stays 0
            // and the new file gets 1; with files 1 and 2 already stored it reads 2 and stores 3.
            int maxSeq = 0;
            if (rows.size() > 0) {
                maxSeq = rows.get(0).get(COLUMN_FILE_SEQ);
            }

            // 准备新增资料
            DWDataSet newDataset = new DWDataSet();
            DWDataTable appReleaseTable = newDataset.newTable(TABLE_DW_APP_RELEASE);
            DWDataRow row = appReleaseTable.newRow();
            row.set(COLUMN_APP_CODE, appCode);
            row.set(COLUMN_VERSION, ver);
            row.set(COLUMN_FILE_SEQ, maxSeq + 1);
            row.set(COLUMN_FILE_ID, fileId);
            // Every new file starts unpublished, and publishReleased later flips the whole version
            // to "Y".
            row.set(COLUMN_PUBLISHED, "N");

            // 准备操作参数
            DWDataSetOperationOption insertOption = new DWDataSetOperationOption();
            insertOption.setTenantEnabled(false);

            // 执行execute & 结果返回
            DWSQLExecutionResult result = dao.execute(newDataset, insertOption);
            return DWServiceResultBuilder.build(true, null, result);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object publishReleased(String appCode, String ver) throws Exception {
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        if (StringUtils.isBlank(ver)) {
            throw new DWArgumentException("ver", "ver is blank!");
        }

        try {
            // Sets published to "Y" on every file row of this app code and version at once, so a
            // version becomes visible to getPublishReleased as a whole; matching no rows still
            // returns success.
            dao.update("update dw_app_release set published = ? where app_code = ? and version = ?",
                    new Object[] {"Y", appCode, ver});
            return DWServiceResultBuilder.build(true, null, null);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object getReleased(String appCode) throws Exception {
        // appCode is not checked here. Rows come back sorted by app code, then version, then
        // file_seq, so each version's files appear together in the order they were added.
        try {
            // 准备查询参数
            DWQueryInfo queryInfo = new DWQueryInfo();
            List<String> selectFields = Arrays.asList(COLUMN_APP_CODE, COLUMN_VERSION, COLUMN_FILE_SEQ, COLUMN_FILE_ID, COLUMN_PUBLISHED);
            queryInfo.setTableName(TABLE_DW_APP_RELEASE);
            queryInfo.setSelectFields(selectFields);
            queryInfo.addEqualInfo(COLUMN_APP_CODE, appCode);
            queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_APP_CODE, "asc"));
            queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_VERSION, "asc"));
            queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_FILE_SEQ, "asc"));

            // 准备操作参数
            DWDataSetOperationOption selectOption = new DWDataSetOperationOption();
            selectOption.setTenantEnabled(false);

            // 执行select & 结果返回
            DWDataSet dataset = dao.select(queryInfo, selectOption);
            return DWServiceResultBuilder.build(true, null, dataset);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object phaseoutReleased(String appCode, String ver) throws Exception {
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        if (StringUtils.isBlank(ver)) {
            throw new DWArgumentException("ver", "ver is blank!");
        }

        try {
            // Reverses publishReleased by setting every file row of the version back to "N", which
            // removes that version from getPublishReleased's choice of latest.
            dao.update("update dw_app_release set published = ? where app_code = ? and version = ?",
                    new Object[] {"N", appCode, ver});
            return DWServiceResultBuilder.build(true, null, null);
        } catch (Exception ex) {
            return DWServiceResultBuilder.build(false, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public Object getPublishReleased(String appCode, String userName, String password) throws Exception {
        // There is no try block here, so database errors here and in getSpecificReleased reach the
        // caller as exceptions instead of failed results.
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        if (StringUtils.isBlank(userName)) {
            throw new DWArgumentException("userName", "userName is blank!");
        }

        if (StringUtils.isBlank(password)) {
            throw new DWArgumentException("password", "password is blank!");
        }

        // 准备查询参数
        DWQueryInfo queryInfo = new DWQueryInfo();
        // Only published rows are read, sorted by version descending, so the first row holds the
        // highest published version as the database orders that column. A version with several
        // files yields repeated rows, and only the first row is used.
        List<String> selectFields = Arrays.asList(COLUMN_VERSION);
        queryInfo.addEqualInfo(COLUMN_APP_CODE, appCode);
        queryInfo.addEqualInfo(COLUMN_PUBLISHED, "Y");
        queryInfo.setTableName(TABLE_DW_APP_RELEASE);
        queryInfo.setSelectFields(selectFields);
        queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_VERSION, "desc"));

        // 准备操作参数
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);

        // 执行select
        DWDataSet dataset = dao.select(queryInfo, option);

        DWDataRowCollection rows = dataset.getTable(TABLE_DW_APP_RELEASE).getRows();
        if (rows.size() > 0) {
            String ver = rows.get(0).get(COLUMN_VERSION);
            return getSpecificReleased(appCode, ver, userName, password);
        } else {
            // With no published version the result is a failure with this message and no data, and
            // the DMC service is never contacted.
            return DWServiceResultBuilder.build(false, "0 release version found!", null);
        }
    }

    @Override
    public Object getSpecificReleased(String appCode, String ver, String userName, String password) throws Exception {
        if (StringUtils.isBlank(appCode)) {
            throw new DWArgumentException("appCode", "appCode is blank!");
        }

        if (StringUtils.isBlank(ver)) {
            throw new DWArgumentException("ver", "ver is blank!");
        }

        if (StringUtils.isBlank(userName)) {
            throw new DWArgumentException("userName", "userName is blank!");
        }

        if (StringUtils.isBlank(password)) {
            throw new DWArgumentException("password", "password is blank!");
        }

        // 准备查询参数
        DWQueryInfo queryInfo = new DWQueryInfo();
        // File IDs are collected in ascending file_seq order, matching the order in which
        // releaseInstallwithFileId added them. An unknown version gives an empty list, not an
        // error.
        List<String> selectFields = Arrays.asList(COLUMN_FILE_ID);
        queryInfo.addEqualInfo(COLUMN_APP_CODE, appCode);
        queryInfo.addEqualInfo(COLUMN_VERSION, ver);
        queryInfo.setTableName(TABLE_DW_APP_RELEASE);
        queryInfo.setSelectFields(selectFields);
        queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_FILE_SEQ, "asc"));

        // 准备操作参数
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);

        // 执行select & 取得结果
        DWDataSet dataset = dao.select(queryInfo, option);
        Map<String, Object> resultMap = new HashMap<>();
        List<String> fileIds = new ArrayList<>();
        for (DWDataRow row : dataset.getTable(TABLE_DW_APP_RELEASE).getRows()) {
            fileIds.add(row.get(COLUMN_FILE_ID));
        }

        // The DMC service URL comes from dw-queue.properties. When it is blank the method returns
        // null instead of a result object, after the file query has already run.
        Properties properties = DWResourceUtils.getProperties("dw-queue.properties");
        String serviceUrl = properties.getProperty("queue.dmc.serviceUrl");
        if (StringUtils.isBlank(serviceUrl)) {
            return null;
        }

        // ServerSetting.setServiceUrl is a static call, so each invocation resets the URL for
        // later DMC SDK calls before the user service instance is fetched and asked for a token
        // with the given credentials.
        ServerSetting.setServiceUrl(serviceUrl);
        IUserManagerService userManagerService = UserManagerService.userInstance();
        String userToken = userManagerService.getUserToken(new UserIdentity(userName, password, false));
        // The map is freshly created, so putIfAbsent always stores. The data holds file_id as the
        // ordered list and dmc_token as the token string.
        resultMap.putIfAbsent("file_id", fileIds);
        resultMap.putIfAbsent("dmc_token", userToken);

        return DWServiceResultBuilder.build(true, null, resultMap);
    }

    @Override
    public Object getAvailableUpdate(String appCode, String ver, String userName, String password) throws Exception {
        return null;
    }
}
