/*
 * Fetches report (Kanban) definitions over HTTP from one or more endpoints listed,
 * comma-separated, under report.url in DWSys.properties. The one-argument forms of getListLanguage
 * and get read the product from spring.application.name in bootstrap.properties and delegate to
 * the two-argument forms, which send it as appId. getListLanguage merges the entries of every
 * endpoint, while get stops at the first endpoint that yields an entry and uses GetParameter to
 * reshape parameter lists. Each endpoint gets its own client, built and closed around a single
 * request. HTTP and parsing errors are not caught, so one failing endpoint aborts the whole call.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.module.utils.DWModuleResourceUtils;
import com.drarenor.dwsys.service.IReportService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class ReportService implements IReportService {

    @SuppressWarnings("unchecked")
    @Override
    public Object getListLanguage(String language) throws Exception {
        // The properties are loaded through the class loader of DWBusinessException. If
        // bootstrap.properties is not on that loader's path, the stream is null and load throws.
        Properties properties = new Properties();
        ClassLoader classLoader = DWBusinessException.class.getClassLoader();
        try (InputStream inputStream = classLoader.getResourceAsStream("bootstrap.properties")) {
            properties.load(inputStream);
        }
        //取得product
        String product = properties.getProperty("spring.application.name");
    	return this.getListLanguage(language, product);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object getListLanguage(String language, String product) throws Exception {
        // report.url may list several base URLs separated by commas. A missing or empty value
        // skips all requests and returns an empty list wrapped as a result.
        String reportApiUrl = DWModuleResourceUtils.getProperties(this, "DWSys.properties").getProperty("report.url");
        List<Object> res = new ArrayList<>();

        if (reportApiUrl != null && !reportApiUrl.isEmpty()){
            String[] reportApiArray = reportApiUrl.split(",");
            for (String reportApi: reportApiArray) {
                Gson gson = new GsonBuilder().create();
                CloseableHttpClient httpClient = null;
                Map<String, Object> responseObject = null;

                try {
                    // The pool is limited to one connection, with 100 ms to connect, 100 ms to
                    // obtain a pooled connection and 3000 ms of socket inactivity, so a slow or
                    // unreachable endpoint cannot hold the call for long.
                    PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
                    connectionManager.setDefaultMaxPerRoute(1);
                    connectionManager.setMaxTotal(1);

                    RequestConfig config = RequestConfig.custom()
                            .setSocketTimeout(3000)
                            .setConnectTimeout(100)
                            .setConnectionRequestTimeout(100)
                            .build();


                    httpClient = HttpClients.custom()
                            .setDefaultRequestConfig(config)
                            .setConnectionManager(connectionManager)
                            .build();

                    // The query string is built by hand, with each value encoded as UTF-8: a base
                    // B with language zh_CN and product P gives
                    // B?infoType=lang&language=zh_CN&appId=P. A null language or product makes
                    // URLEncoder.encode throw.
                    StringBuilder url = new StringBuilder();
                    url.append(reportApi)
                            .append("?")
                            .append("infoType").append("=").append(URLEncoder.encode("lang","UTF-8"))
                            .append("&").append("language").append("=").append(URLEncoder.encode(language,"UTF-8"))
                            .append("&").append("appId").append("=").append(URLEncoder.encode(product,"UTF-8"));

                    HttpGet getMethod = new HttpGet(url.toString());
                    CloseableHttpResponse response = null;

                    // The inner finally closes the response and the outer one closes the client,
                    // so both are released even when execution or parsing throws. The body is
                    // parsed into a generic Gson Map, in which JSON numbers become Double.
                    try {
                        response = httpClient.execute(getMethod);
                        try (InputStream responseStream = response.getEntity().getContent()) {
                            if (responseStream != null) {
                                String responseBody = IOUtils.toString(responseStream, "UTF-8");
                                responseObject = gson.fromJson(responseBody, Map.class);
                            }
                        }
                    } finally {
                        if (response != null) response.close();
                    }
                } finally {
                    if (httpClient != null) httpClient.close();
                }

                if (responseObject != null) {
                    // Each Kanban_Info entry becomes a map with code (taken from id), module and
                    // name. The name is the entry's language map looked up by the requested
                    // language, so an entry without that key gets a null name. A body without
                    // Kanban_Info, or an entry without language, makes this loop throw.
                    List<Map<String, Object>> objs = (List<Map<String, Object>>) responseObject.get("Kanban_Info");
                    for (Map<String, Object> obj : objs) {
                        Map<String, Object> info = new HashMap<>();
                        info.put("code", obj.get("id"));
                        info.put("module", obj.get("module"));
                        Map<String, Object> lang = ((Map<String, Object>) obj.get("language"));
                        info.put("name", lang.get(language));
                        res.add(info);
                    }
                }
            }

            return DWServiceResultBuilder.build(res);
        }
        return DWServiceResultBuilder.build(res);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object get(String code) throws Exception {
        // Uses the same bootstrap lookup as the one-argument getListLanguage and feeds the product
        // into get(code, product).
        Properties properties = new Properties();
        ClassLoader classLoader = DWBusinessException.class.getClassLoader();
        try (InputStream inputStream = classLoader.getResourceAsStream("bootstrap.properties")) {
            properties.load(inputStream);
        }
        //取得product
        String product = properties.getProperty("spring.application.name");
    	return this.get(code, product);
    }    
    
    @SuppressWarnings("unchecked")
    @Override
    public Object get(String code, String product) throws Exception {
        // When report.url is missing or empty, this method returns null directly rather than a
        // built result.
        String reportApiUrl = DWModuleResourceUtils.getProperties(this, "DWSys.properties").getProperty("report.url");
        Object res = null;

        if (reportApiUrl != null && !reportApiUrl.isEmpty()){
            String[] reportApiArray = reportApiUrl.split(",");
            for (String reportApi: reportApiArray) {
                // Endpoints are tried in the listed order until one yields an entry. An endpoint
                // whose Kanban_Info is empty leaves res null, so the next one is asked.
                if (res != null) break;
                Gson gson = new GsonBuilder().create();
                CloseableHttpClient httpClient = null;
                Map<String, Object> responseObject = null;

                try {
                    PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
                    connectionManager.setDefaultMaxPerRoute(1);
                    connectionManager.setMaxTotal(1);

                    RequestConfig config = RequestConfig.custom()
                            .setSocketTimeout(3000)
                            .setConnectTimeout(100)
                            .setConnectionRequestTimeout(100)
                            .build();


                    httpClient = HttpClients.custom()
                            .setDefaultRequestConfig(config)
                            .setConnectionManager(connectionManager)
                            .build();

                    StringBuilder url = new StringBuilder();
                    // The request carries only id and appId: a base B with code R1 and product P
                    // gives B?id=R1&appId=P.
                    url.append(reportApi)
                            .append("?")
                            .append("id").append("=").append(URLEncoder.encode(code,"UTF-8"))
                            .append("&").append("appId").append("=").append(URLEncoder.encode(product,"UTF-8"));
                    

                    HttpGet getMethod = new HttpGet(url.toString());
                    CloseableHttpResponse response = null;

                    try {
                        response = httpClient.execute(getMethod);
                        try (InputStream responseStream = response.getEntity().getContent()) {
                            if (responseStream != null) {
                                String responseBody = IOUtils.toString(responseStream, "UTF-8");
                                responseObject = gson.fromJson(responseBody, Map.class);
                            }
                        }
                    } finally {
                        if (response != null) response.close();
                    }
                } finally {
                    if (httpClient != null) httpClient.close();
                }

                if (responseObject != null) {
                	
                    List<Map<String, Object>> objs = (List<Map<String, Object>>)responseObject.get("Kanban_Info");
                    // res is overwritten for each entry, so when Kanban_Info holds several entries
                    // the last one is returned.
                    for (Map<String, Object> obj : objs)
                    {
                        Map<String, Object> info = new HashMap<>();
                        info.put("code", obj.get("id"));
                        info.put("fixparam", GetParameter(obj,"fixparam"));
                        info.put("from", obj.get("from"));
                        List<Object> lstLang = new ArrayList<>();
                        // The language map is turned into a list of language/name pairs, for
                        // example {"en":"Sales"} becomes [{language:en, name:Sales}]. Without a
                        // language map the list is empty.
                        Map<String, Object> lang = ((Map<String, Object>) obj.get("language"));
                        if (lang != null)
                        {
                        	for (Map.Entry<String, Object> entry : lang.entrySet()) 
                        	{
                        		Map<String, Object> language = new HashMap<>();
                        	    language.put("language", entry.getKey());
                        	    language.put("name", entry.getValue());
                        	    lstLang.add(language);
                        	}
                        	
                        }
                        info.put("languages", lstLang);
                        info.put("module", obj.get("module"));
                        info.put("name", obj.get("name"));
                        info.put("parameter", GetParameter(obj,"parameter"));
                        info.put("type", obj.get("type"));
                        res = info;
                    }
                }
            }

            return DWServiceResultBuilder.build(res);
        }
        return res;
    }
    
    /**
     * Flattens the list of maps stored under the given key into name/value pairs, following each
     * map's iteration order: [{a:1,b:2},{c:3}] becomes
     * [{name:a,value:1},{name:b,value:2},{name:c,value:3}]. An absent key yields an empty list.
     */
    @SuppressWarnings("unchecked")
    private Object GetParameter(Map<String, Object> obj, String key) {
    	List<Object> pairs = new ArrayList<>();
    	List<Map<String, Object>> lstPara = (List<Map<String, Object>>)obj.get(key);
    	if (lstPara != null)
    	{
    		for(Map<String, Object> p : lstPara)
        	{
        		for (Map.Entry<String, Object> entry : p.entrySet()) 
            	{
        			Map<String, Object> para = new HashMap<>();
        			para.put("name", entry.getKey());
        			para.put("value", entry.getValue());
        			pairs.add(para);
        		}
        	}
    	}
    	return pairs;  
    }
}
