// Stand-in for the outside servers the program calls: IAM (sign-in, users, tenants, applications), CAC (a licence
// server: it always refuses), the report server (Kanban_Info entries), DMC (user tokens) and MongoDB (mongo-java-server
// in memory). Answers come from stub-data.json and from the IAM tokens issued here.
package com.drarenor.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public class DWStubServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	// IAM token -> user
	private static final Map<String, Map<String, Object>> TOKENS = new ConcurrentHashMap<>();
	private static Map<String, Object> data;
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
	}

	/** HTTP on 127.0.0.1:stub.port (18081), MongoDB on 127.0.0.1:stub.mongo.port (27027); a second call does nothing */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		try (InputStream in = DWStubServer.class.getClassLoader().getResourceAsStream("stub-data.json")) {
			data = MAPPER.readValue(in, Map.class);
		}
		// MongoDB here is mongo-java-server with its memory backend, so collections live only in
		// this JVM and vanish when it exits, unlike a MongoDB server, which keeps them on disk.
		new MongoServer(new MemoryBackend()).bind("127.0.0.1", Integer.getInteger("stub.mongo.port", 27027));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 18081)), 0);
		server.createContext("/api/iam/v2/", DWStubServer::iam);
		server.createContext("/api/cac/v4/authorizations/", DWStubServer::cac);
		server.createContext("/api/dmc/v1/user/token", DWStubServer::dmc);
		for (String endpoint : ((Map<String, Object>) data.get("reports")).keySet()) {
			server.createContext("/" + endpoint, e -> report(e, endpoint));
		}
		server.start();
		started = true;
	}

	private static void iam(HttpExchange e) throws IOException {
		String path = e.getRequestURI().getPath();
		String token = e.getRequestHeaders().getFirst("token");
		Map<String, Object> tokenUser = token == null ? null : TOKENS.get(token);
		if (path.equals("/api/iam/v2/login")) {
			Map<String, Object> body = body(e);
			Map<String, Object> user = find(list("users"), "id", body.get("userId"));
			if (user != null && user.get("passwordHash").equals(body.get("passwordHash"))) {
				String issued = UUID.randomUUID().toString().replace("-", "");
				TOKENS.put(issued, user);
				send(e, 200, Map.of("userName", user.get("name"), "token", issued));
			} else {
				send(e, 401, Map.of("message", "wrong user id or password"));
			}
		} else if (path.equals("/api/iam/v2/user/info")) {
			Map<String, Object> user = find(list("users"), "id", body(e).get("id"));
			send(e, user == null ? 400 : 200, user == null ? Map.of("message", "user not found") : userInfo(user));
		} else if (tokenUser == null) {
			send(e, 401, Map.of("message", "token not issued by this server"));
		} else if (path.equals("/api/iam/v2/token/user")) {
			send(e, 200, userInfo(tokenUser));
		} else if (path.equals("/api/iam/v2/user/tenant/application")) {
			send(e, 200, tenant(tokenUser).get("applications"));
		} else if (path.matches("/api/iam/v2/app/[^/]+/tenants")) {
			String appId = path.split("/")[5];
			List<Map<String, Object>> tenants = new ArrayList<>();
			for (Map<String, Object> tenant : list("tenants")) {
				if (find((List<Map<String, Object>>) tenant.get("applications"), "id", appId) != null) {
					Map<String, Object> copy = new LinkedHashMap<>(tenant);
					copy.remove("applications");
					tenants.add(copy);
				}
			}
			send(e, 200, tenants);
		} else {
			send(e, 404, Map.of("message", "unknown path " + path));
		}
	}

	// the licence server never grants an authorization
	private static void cac(HttpExchange e) throws IOException {
		String[] parts = e.getRequestURI().getPath().split("/");
		send(e, 403, Map.of("authorized", false, "tenantId", parts[6], "goodsCode", parts[8]));
	}

	// ?infoType=lang&language=..&appId=.. or ?id=..&appId=..
	private static void report(HttpExchange e, String endpoint) throws IOException {
		Map<String, String> query = query(e);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> entry : (List<Map<String, Object>>) ((Map<String, Object>) data.get("reports")).get(endpoint)) {
			boolean match = "lang".equals(query.get("infoType"))
					? ((Map<String, Object>) entry.get("language")).containsKey(query.get("language"))
					: entry.get("id").equals(query.get("id"));
			if (match && entry.get("appId").equals(query.get("appId"))) {
				found.add(entry);
			}
		}
		send(e, 200, Map.of("Kanban_Info", found));
	}

	private static void dmc(HttpExchange e) throws IOException {
		Map<String, Object> body = body(e);
		for (Map<String, Object> account : list("dmc")) {
			if (account.get("userName").equals(body.get("userName")) && account.get("password").equals(body.get("password"))) {
				send(e, 200, Map.of("token", UUID.randomUUID().toString().replace("-", "")));
				return;
			}
		}
		send(e, 401, Map.of("message", "wrong DMC user name or password"));
	}

	private static Map<String, Object> userInfo(Map<String, Object> user) {
		Map<String, Object> tenant = tenant(user);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("id", user.get("id"));
		info.put("name", user.get("name"));
		info.put("tenantId", tenant.get("id"));
		info.put("tenantSid", tenant.get("sid"));
		info.put("tenantName", tenant.get("name"));
		return info;
	}

	private static Map<String, Object> tenant(Map<String, Object> user) {
		return find(list("tenants"), "id", user.get("tenant"));
	}

	private static List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) data.get(name);
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
		for (Map<String, Object> item : items) {
			if (item.get(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static Map<String, Object> body(HttpExchange e) throws IOException {
		byte[] bytes = e.getRequestBody().readAllBytes();
		return bytes.length == 0 ? Map.of() : MAPPER.readValue(bytes, Map.class);
	}

	private static Map<String, String> query(HttpExchange e) {
		Map<String, String> query = new HashMap<>();
		String raw = e.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static void send(HttpExchange e, int status, Object body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		e.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		e.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(bytes);
		}
	}
}
