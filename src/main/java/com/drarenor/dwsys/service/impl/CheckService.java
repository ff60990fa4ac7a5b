/*
 * Keeps check settings in one JSON file and status snapshots in per-site folders. Every settings
 * operation reads the file named by DWSysConfig's settingconfigpath through getSettingConfig,
 * changes the parsed SettingConfig in memory, and writes the whole tree back through
 * saveSettingConfig. checkDapStatus runs the Checker checks against those settings and writes the
 * results under the storagePath root, where getDapStatus reads them back. A failed write comes
 * back as a false success flag in the built result instead of as an exception.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.dwsys.bean.SettingConfig;
import com.drarenor.dwsys.service.ICheckService;
import com.drarenor.dwsys.util.Checker;
import com.drarenor.dwsys.util.DWSysConfig;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CheckService implements ICheckService {

    /**
     * siteId plays no part here, because getSettingConfig reads the one shared settings file.
     */
    @Override
    public Object getCheckConfig(String siteId) throws Exception {
        SettingConfig result = getSettingConfig(siteId);
        return DWServiceResultBuilder.build(true, "success", result);
    }

    /**
     * The given JSON replaces the stored settings whole. The success flag reports whether the
     * write worked, and the parsed object is returned either way.
     */
    @Override
    public Object setCheckConfig(String siteId, String settings) throws Exception {
        Gson gson = DWGsonProvider.getGson();
        SettingConfig result = gson.fromJson(settings, SettingConfig.class);
        return DWServiceResultBuilder.build(saveSettingConfig(result), "success", result);
    }

    /**
     * The parse into Checker.DapStatus is there only so that malformed content throws. The raw
     * file text is what gets returned. A site that has never been checked has no LATEST file, so
     * the read throws.
     */
    @Override
    public Object getDapStatus(String siteId) throws Exception {
        String result = readFile(sitePath(siteId, "status-LATEST.json"), StandardCharsets.UTF_8);
        DWGsonProvider.getGson().fromJson(result, Checker.DapStatus.class);
        return DWServiceResultBuilder.build(true, "success", result);
    }

    @Override
    public Object checkDapStatus(String siteId) throws Exception {
        SettingConfig config = getSettingConfig(siteId);
        // All three checks run whatever their flags say. The enabled flags only decide which
        // results are put into the status below, so a disabled group is left unset.
        Checker.CheckResult system_status = Checker.getSystemStatus(config);
        Checker.CheckResult component_status = Checker.getComponentStatus(config);
        Checker.CheckResult container_status = Checker.getContainerStatus(config);
        Checker.DapStatus now_status = new Checker.DapStatus();
        if(config.getSettings().getProject_settings().getCheck_system().isEnabled())
            now_status.setSystem_status(system_status);
        if(config.getSettings().getProject_settings().getCheck_component().isEnabled())
            now_status.setComponent_status(component_status);
        if(config.getSettings().getProject_settings().getCheck_container().isEnabled())
            now_status.setContainer_status(container_status);
        String json_result = DWGsonProvider.getGson().toJson(now_status);
        // The 14-digit stamp runs from year down to second, so two checks in the same second write
        // to the same history file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String now_time = sdf.format(new Date());
        boolean saved = saveStatus(json_result,sitePath(siteId, "status-" + now_time +".json"));
        // The write sits before && so LATEST is written even when the history write failed. saved
        // ends true only if both writes succeeded.
        saved = saveStatus(json_result,sitePath(siteId, "status-"+ "LATEST" +".json")) && saved;
        return DWServiceResultBuilder.build(saved, "success", now_status);
    }

    @Override
    public Object getCheckItem(String siteId, String type) throws Exception {
        SettingConfig config = getSettingConfig(siteId);
        List<SettingConfig.CheckItem> result = null;

        // A type that matches no case leaves result null, and it is still reported as a success.
        switch (type) {
            case "system":
                result = config.getSettings().getProject_settings().getCheck_system().getCheck_items();
                break;
            case "container":
                result = config.getSettings().getProject_settings().getCheck_container().getCheck_items();
                break;
            case "component":
                result = config.getSettings().getProject_settings().getCheck_component().getCheck_items();
                break;
        }
        return DWServiceResultBuilder.build(true, "success", result);
    }

    @Override
    public Object addCheckItem(String siteId, String type, String key, String name) throws Exception {
        SettingConfig config = getSettingConfig(siteId);
        SettingConfig.CheckItem item = new SettingConfig.CheckItem();
        item.setKey(key);
        item.setName(name);
        item.setType(type);
        // An unknown type adds nothing, but the unchanged settings are still saved and returned.
        switch (type) {
            case "system":
                config.getSettings().getProject_settings().getCheck_system().getCheck_items().add(item);
                break;
            case "container":
                config.getSettings().getProject_settings().getCheck_container().getCheck_items().add(item);
                break;
            case "component":
                config.getSettings().getProject_settings().getCheck_component().getCheck_items().add(item);
                break;
        }
        boolean result = saveSettingConfig(config);
        return DWServiceResultBuilder.build(result, "success", config);
    }

    @Override
    public Object removeCheckItem(String siteId, String type, String value) throws Exception {
        SettingConfig config = getSettingConfig(siteId);
        boolean result = false;
        List<SettingConfig.CheckItem> list = null;
        switch (type) {
            case "system":
                list = config.getSettings().getProject_settings().getCheck_system().getCheck_items();
                break;
            case "container":
                list = config.getSettings().getProject_settings().getCheck_container().getCheck_items();
                break;
            case "component":
                list = config.getSettings().getProject_settings().getCheck_component().getCheck_items();
                break;
            // Unlike getCheckItem and addCheckItem, an unknown type stops the call here before
            // anything is saved.
            default:
                throw new DWArgumentException("type", "type is not system, container or component!");
        }
        System.out.println(list);
        Iterator<SettingConfig.CheckItem> iterator = list.iterator();
        while(iterator.hasNext())
        {
            SettingConfig.CheckItem item = iterator.next();
            // Every item whose key equals value is removed, not only the first one. Going through
            // the iterator's remove keeps the loop valid while the list shrinks.
            if(item.getKey().equals(value))
            {
                iterator.remove();
                result = true;
            }
        }
        // The save comes first in the && so it runs even when nothing matched. result is true only
        // when at least one item was removed and the write succeeded.
        result = saveSettingConfig(config) && result;
        return DWServiceResultBuilder.build(result, "success", config);
    }

    @Override
    public Object setCheckSchedule(String siteId, int value) throws Exception {
        SettingConfig config = getSettingConfig(siteId);
        config.getSettings().getPeriod_settings().setInterval_time(value);
        boolean saved = saveSettingConfig(config);
        return DWServiceResultBuilder.build(saved, "success", config);
    }

    @Override
    public Object setReportSchedule(String siteId, int value) throws Exception {
        // Mirrors setCheckSchedule, but sets report_settings.interval_time.
        SettingConfig config = getSettingConfig(siteId);
        config.getSettings().getReport_settings().setInterval_time(value);
        boolean saved = saveSettingConfig(config);
        return DWServiceResultBuilder.build(saved, "success", config);
    }

    /**
     * Reads the shared settings file whatever the siteId is. It returns null when the file is
     * empty, and the file's JSON otherwise.
     */
    private SettingConfig getSettingConfig(String siteId)
    {
        Gson gson = DWGsonProvider.getGson();
        String jsonString = readConfig();
        if(!jsonString.isEmpty()) {
            return gson.fromJson(jsonString, SettingConfig.class);
        }
        else
            return null;
    }

    /**
     * Wraps IOException in UncheckedIOException, so getSettingConfig and its callers need no
     * checked-exception handling for a missing or unreadable file.
     */
    private String readConfig() {
        try {
            return readFile(DWSysConfig.getValue("settingconfigpath"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Prints the error and returns false, so checkDapStatus can fold a failed write into its flag
     * instead of stopping.
     */
    private boolean saveStatus(String statusJson, String path) {
        try {
            writeFile(statusJson, path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Serialises the whole config and overwrites the settings file. An IO failure becomes false,
     * and callers pass that on as the success flag.
     */
    private boolean saveSettingConfig(SettingConfig config)
    {
        Gson gson = DWGsonProvider.getGson();
        String jsonString = gson.toJson(config, SettingConfig.class);
        try {
            writeFile(jsonString, DWSysConfig.getValue("settingconfigpath"));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds storagePath/siteId/fileName and checks that it stays under the storage root. With
     * root /data, siteId "a" gives /data/a/status-LATEST.json. siteId "../etc" normalises to
     * /etc/..., which falls outside /data and throws.
     */
    private static String sitePath(String siteId, String fileName) {
        String base = DWSysConfig.getValue("storagePath") + File.separator;
        String path = base + siteId + File.separator + fileName;
        Path root = Paths.get(base).toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so a root of /data does not accept
        // /data2/x.
        if (!Paths.get(path).toAbsolutePath().normalize().startsWith(root)) {
            throw new IllegalArgumentException("Invalid siteId: " + siteId);
        }
        return path;
    }

    /**
     * Reads the whole file into memory at once and decodes it with the given charset.
     */
    private static String readFile(String path, Charset encoding)
            throws IOException
    {
        byte[] encoded = Files.readAllBytes(Paths.get(path));
        return new String(encoded, encoding);
    }

    private static void writeFile(String data, String path)
            throws IOException
    {
        // Written as UTF-8 so that readFile reads it back unchanged; the site's folder is made when missing
        Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
        Files.write(Paths.get(path), data.getBytes(StandardCharsets.UTF_8));
    }
}
