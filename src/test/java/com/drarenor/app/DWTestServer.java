package com.drarenor.app;

import com.drarenor.app.module.utils.DWResourceUtils;
import com.drarenor.dwsys.util.DWSysConfig;
import com.drarenor.dwsys.util.IAMInvokeService;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.stub.DWStubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts the stand-ins and the program once per test run and calls its HTTP route.
 */
public class DWTestServer {

	public record Answer(int status, JsonElement body) {
	}

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * POST /restful/service/DWSys/{service}/{method} with a JSON body and an optional token.
	 */
	public static Answer call(String service, String method, String body, String token) throws Exception {
		DWStubServer.start();
		DWApplication.start();
		String port = DWResourceUtils.getProperties("application.properties").getProperty("server.port");
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/restful/service/DWSys/" + service + "/" + method))
				.POST(HttpRequest.BodyPublishers.ofString(body));
		if (token != null) {
			request.header("token", token);
		}
		HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
		return new Answer(response.statusCode(), JsonParser.parseString(response.body()));
	}

	public static Answer call(String service, String method, String body) throws Exception {
		return call(service, method, body, null);
	}

	/**
	 * This server's token for a user of the IAM stand-in (stubs/src/main/resources/stub-data.json).
	 */
	public static String login(String userId, String passwordHash) throws Exception {
		String body = String.format("{\"userId\":\"%s\",\"passwordHash\":\"%s\"}", userId, passwordHash);
		return call("ILoginService", "login", body).body().getAsJsonObject().get("token").getAsString();
	}

	/**
	 * A token that the IAM stand-in issues for the user.
	 */
	public static String iamToken(String userId, String passwordHash) throws Exception {
		DWStubServer.start();
		HttpResponseModel response = (HttpResponseModel) IAMInvokeService.invokeIAM(DWSysConfig.getValue("iam.url.login"),
				Map.of("userId", userId, "passwordHash", passwordHash));
		return new JSONObject(response.getResponseBody()).getString("token");
	}
}
