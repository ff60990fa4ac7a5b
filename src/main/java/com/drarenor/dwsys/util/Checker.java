/*
 * Gathers environment diagnostics driven by a SettingConfig. The system check reads JVM system
 * properties and Runtime figures, and the component check probes configured endpoints over HTTP or
 * by host reachability. Each check wraps its entries in a CheckResult whose values list mixes
 * CheckResultItem or ComponentCheckResult objects. The system and component checks read their
 * section's enabled flag first and return null when it is off. DapStatus can bundle the component,
 * system and container results together.
 */
package com.drarenor.dwsys.util;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.dwsys.bean.SettingConfig;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class Checker {

    static Gson gson = DWGsonProvider.getGson();

    public static CheckResult getContainerStatus(SettingConfig config){
        SettingConfig.SettingsEntity.ProjectSettingsEntity.CheckContainerEntity container = config.getSettings().getProject_settings().getCheck_container();
        CheckResult result = new CheckResult();
        if(container.isEnabled()){
            List<Object> list = new ArrayList<Object>();
            //todo 完成云环境部分检查

        }else{
            return null;
        }
        return null;
    }

    /**
     * Walks the configured check items in order and adds one key/value entry per recognised key,
     * so the output keeps the configuration's order. Keys matching no case are skipped without an
     * entry. Every value is stored as a string; for example, on a machine with eight available
     * processors, an item with key cpu_cores yields ("cpu_cores", "8").
     */
    public static CheckResult getSystemStatus(SettingConfig config){
        SettingConfig.SettingsEntity.ProjectSettingsEntity.CheckSystemEntity system = config.getSettings().getProject_settings().getCheck_system();
        CheckResult result = new CheckResult();
        // A disabled section gives null rather than an empty result, so callers must null-check
        // before reading values.
        if(system.isEnabled()){
            List<Object> list = new ArrayList<Object>();
            for(SettingConfig.CheckItem item : system.getCheck_items()){
                // A switch on a String throws NullPointerException for a null key, which escapes
                // this method because nothing here catches it.
                switch (item.getKey()){
                    case "os_name":
                        list.add(new CheckResultItem(item.getKey(),getOSName()));
                        break;
                    case "os_version":
                        list.add(new CheckResultItem(item.getKey(),getOSVersion()));
                        break;
                    case "jvm_version":
                        list.add(new CheckResultItem(item.getKey(),getJVMVersion()));
                        break;
                    case "cpu_cores":
                        list.add(new CheckResultItem(item.getKey(),String.valueOf(getCpuCores())));
                        break;
                    case "memory_available":
                        // freeMemory is in bytes and counts only unused space inside the heap
                        // currently allocated, not up to the heap limit.
                        list.add(new CheckResultItem(item.getKey(),String.valueOf(getMemoryAvailable())));
                        break;
                    case "memory_all":
                        // maxMemory is the heap ceiling in bytes and is Long.MAX_VALUE when the
                        // JVM has no limit.
                        list.add(new CheckResultItem(item.getKey(),String.valueOf(getMemoryMax())));
                        break;
                }
            }
            result.setValues(list);
            return result;
        }else{
            return null;
        }
    }

    /**
     * Produces one ComponentCheckResult per configured item and appends it even when the type
     * matches no case, in which case message stays null. Exceptions from the http and db probes
     * are caught per item, so one failing component does not stop the others.
     */
    public static CheckResult getComponentStatus(SettingConfig config){
        SettingConfig.SettingsEntity.ProjectSettingsEntity.CheckComponentEntity component = config.getSettings().getProject_settings().getCheck_component();
        CheckResult result = new CheckResult();
        if(component.isEnabled()){
            List<Object> list = new ArrayList<Object>();
            for(SettingConfig.CheckItem item : component.getCheck_items()){
                ComponentCheckResult r = new ComponentCheckResult();
                r.setId(item.getKey());
                r.setName(item.getName());
                r.setType(item.getType());
                //todo type有更多自定义需求
                switch (item.getType()){
                    case "http":
                        //todo ip、port表达
                        try {
                            r.setMessage(getHttpStatus("http://" + item.getIp() + ":" + item.getPort(), 5000));
                        }catch (Exception e){
                            e.printStackTrace();
                            r.setMessage(e.toString());
                        }
                        break;
                    case "db":
                        try {
                            // Only host reachability is tested, using ip as the host; the port
                            // plays no part and no database login is tried.
                            if (getConnectionStatus(item.getIp(), 5000)){
                                r.setMessage("connected");
                            }else
                                r.setMessage("disconnected");
                        }catch (Exception e){
                            e.printStackTrace();
                            r.setMessage(e.toString());
                        }
                }
                list.add(r);
            }
            result.setValues(list);
            return result;
        }else{
            return null;
        }
    }

    private static String getOSName(){
        return System.getProperty("os.name");
    }

    private static String getOSVersion(){
        return System.getProperty("os.version");
    }

    private static String getJVMVersion(){
        return System.getProperty("java.vm.version");
    }

    private static int getCpuCores(){
        return Runtime.getRuntime().availableProcessors();
    }

    private static long getMemoryAvailable(){
        return Runtime.getRuntime().freeMemory();
    }

    private static long getMemoryMax(){
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Probes a URL and returns its HTTP status code as text, e.g. "200". The timeout, in
     * milliseconds, bounds the connect and each wait for the answer.
     */
    private static String getHttpStatus(String url, int timeout) throws Exception {
        // The one timeout value bounds three waits: opening the socket, leasing a connection from
        // the pool and waiting between data packets.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout).build();
        // A fresh client is built for each probe and closed by try-with-resources, so no
        // connection pool is shared between calls.
        try (CloseableHttpClient httpClient = HttpClients.custom().setDefaultRequestConfig(config).build()) {
            // The URL must begin with http; the prefix added by getComponentStatus always
            // satisfies this, and anything else is rejected with an exception.
            if (null != url && (url.startsWith("http") || url.startsWith("https"))) {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // The entity is not read; closing the response and the client releases the connection.
                try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                    // Any status code comes back as text, including 404 or 500; only transport
                    // failures throw.
                    int statusCode = response.getStatusLine().getStatusCode();
                    response.getEntity();
                    return String.valueOf(statusCode);
                }
            } else {
                throw new Exception("地址格式错误");
            }
        }
    }

    /**
     * Takes a bare host name or IP rather than a URL. Null or empty gives false without a lookup;
     * an unresolvable name throws instead of returning false.
     */
    private static boolean getConnectionStatus(String host, int timeout) throws Exception {
        if (host == null || host.isEmpty()) {
            return false;
        } else {
            // An IP literal is parsed without a DNS lookup, while a name is resolved first.
            // isReachable uses an ICMP echo when the process has the privilege and otherwise tries
            // a TCP connection to the echo port, and it returns false when neither answers within
            // the timeout.
            InetAddress address = InetAddress.getByName(host);
            return address.isReachable(timeout);
        }
    }

    /**
     * Fields may be null, matching the checks that return null when disabled.
     */
    public static class DapStatus{//dap环境的服务器状态
        CheckResult component_status;
        CheckResult system_status;
        CheckResult container_status;

        public CheckResult getComponent_status() {
            return component_status;
        }

        public void setComponent_status(CheckResult component_status) {
            this.component_status = component_status;
        }

        public CheckResult getSystem_status() {
            return system_status;
        }

        public void setSystem_status(CheckResult system_status) {
            this.system_status = system_status;
        }

        public CheckResult getContainer_status() {
            return container_status;
        }

        public void setContainer_status(CheckResult container_status) {
            this.container_status = container_status;
        }
    }

    public static class CheckResult{//检查结果
        /**
         * The element type depends on the check that filled it: CheckResultItem for system checks
         * and ComponentCheckResult for component checks.
         */
        List<Object> values;//检查结果列表，可以为非同种对象（根据item.key做差别对待）

        public CheckResult(List<Object> values) {
            this.values = values;
        }

        public CheckResult() {

        }

        public List<Object> getValues() {
            return values;
        }

        public void setValues(List<Object> values) {
            this.values = values;
        }
    }

    public static class CheckResultItem{//检查结果item
        String key;//检查项，用于强命名识别，例如jvm_version，确定值格式
        String value;//检查值

        public CheckResultItem(){

        }

        public CheckResultItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class ComponentCheckResult{//模块检查结果
        private String id;//id 拟用作识别组件
        private String name;
        /**
         * getComponentStatus never sets this, so it stays 0 for results built there.
         */
        private long time;//检查时间
        private String type;//用以强识别http、db字段，http的返回值为code，db的返回值为connected/disconnected
        private String message;

        public ComponentCheckResult(){

        }

        public ComponentCheckResult(String id, String name, long time, String type, String message) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.type = type;
            this.message = message;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
