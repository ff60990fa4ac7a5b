/*
 * HTTP handler that maps the request path to a container service method, checks the token header,
 * invokes the method and writes the answer as JSON. The body's top-level members become named
 * parameters, still as JSON trees, and their names help select the method. A login result is
 * rewritten to carry a newly issued JWT. Errors become an errorCode and errorMessage object with
 * status 400, 401 or 500. This thread's service context is cleared after every request.
 */
package com.drarenor.app.service.restful;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWLoginResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.gateway.token.JwtTokenBean;
import com.drarenor.gateway.token.TokenService;
import com.drarenor.gateway.token.exception.DWTokenSignatureException;
import com.drarenor.gateway.token.exception.DWTokenVerifyFailedException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * POST /restful/service/{module}/{service}/{method}: JSON 主体的成员为依名称对应的参数; header token 为登入凭证
 */
public class DWRestfulHandler implements HttpHandler {

	public static final String PATH = "/restful/service/";

	private TokenService tokenService;

	public DWRestfulHandler(TokenService tokenService) {
		this.tokenService = tokenService;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		DWServiceContext context = DWServiceContext.getContext();
		try {
			// The path after the prefix is split on slashes: for example, /restful/service/m/s/do
			// gives [m, s, do]. Fewer than three parts throw ArrayIndexOutOfBoundsException, which
			// is answered with 500.
			String[] route = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
			String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// An empty or whitespace body means no parameters. A body that is not a JSON object
			// throws and ends in a 500 answer.
			JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			Map<String, Object> parameters = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> member : json.entrySet()) {
				parameters.put(member.getKey(), member.getValue());
			}
			DWContainerContext container = DWContainerContext.getInstance();
			// Looked up before verify, so whether the method is marked AllowAnonymous decides
			// whether a token is required.
			Method method = container.findMethod(route[0], route[1], route[2], parameters.keySet());
			verify(exchange.getRequestHeaders().getFirst("token"), DWContainerContext.isAllowAnonymous(method));
			// Invokes with the profile held in this thread's context.
			answer = container.invoke(route[0], route[1], route[2], parameters, context.getProfile());
			if (answer instanceof DWLoginResult) {
				answer = withToken((DWLoginResult) answer);
			}
		} catch (Exception e) {
			// Argument and business errors give 400. An exception whose class shares a package
			// with DWTokenVerifyFailedException gives 401. Everything else gives 500.
			status = e instanceof DWArgumentException || e instanceof DWBusinessException ? 400
					: e.getClass().getPackage() == DWTokenVerifyFailedException.class.getPackage() ? 401 : 500;
			Map<String, Object> error = new LinkedHashMap<String, Object>();
			// The error code comes from DW exceptions only. Other exceptions put null, which
			// serializeNulls still writes.
			error.put("errorCode", e instanceof DWException ? ((DWException) e).getErrorCode()
					: e instanceof DWRuntimeException ? ((DWRuntimeException) e).getErrorCode() : null);
			error.put("errorMessage", e.getMessage());
			answer = error;
		} finally {
			// Cleared in finally, so a later request handled on this thread does not inherit this
			// caller's profile or token.
			context.setProfile(null);
			context.setToken(null);
		}
		byte[] bytes = DWGsonProvider.getGson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		// The length can be given up front because the whole body is already encoded.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * 验证 token: 先当作本服务的 JWT, 不是时交给 IAM; 非匿名方法没有有效 token 时拒绝
	 */
	private void verify(String token, boolean allowAnonymous) throws Exception {
		// Checks the local JWT first and falls back to IAM only on a signature mismatch. A
		// DWException from either check is rethrown for protected methods but ignored for
		// anonymous ones, which then proceed.
		if (token != null && !token.isEmpty()) {
			try {
				try {
					tokenService.verifyToken(token);
				} catch (DWTokenSignatureException e) {
					tokenService.verifyIamToken(token);
				}
				return;
			} catch (DWException e) {
				if (!allowAnonymous) {
					throw e;
				}
			}
		}
		// Reached when there is no token, or an invalid one on an anonymous method. For example,
		// an empty token on a protected method gives 401.
		if (!allowAnonymous) {
			throw new DWTokenVerifyFailedException("token is required");
		}
	}

	/**
	 * 登入结果加上以 data 为 profile 发出的 token
	 */
	private Map<String, Object> withToken(DWLoginResult result) {
		JwtTokenBean<Map<String, Object>> bean = new JwtTokenBean<Map<String, Object>>();
		// The subject is the JSON {"profile": data}, so the token carries the login data as its
		// profile.
		bean.setSubject(DWGsonProvider.getGson().toJson(Collections.singletonMap("profile", result.getData())));
		Date now = new Date();
		bean.setIssuedAt(now);
		// Expires EFFECTIVE_TIME milliseconds after it is issued.
		bean.setExpiration(new Date(now.getTime() + TokenService.EFFECTIVE_TIME));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("data", result.getData());
		answer.put("response", result.getResponse());
		answer.put("token", tokenService.generateToken(bean));
		return answer;
	}
}
