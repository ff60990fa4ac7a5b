/*
 * Covers the health check greeting, the three kinds of answer from ILoginService.login, and the
 * token check in front of IUserService.getInfo. getInfo is tried with no token, a token from the
 * test server's login, an altered copy of it, an expired token built locally with TokenService,
 * and a token from the server's IAM helper. Only the login token and the IAM token are accepted.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.drarenor.app.DWTestServer.Answer;
import com.drarenor.gateway.token.JwtTokenBean;
import com.drarenor.gateway.token.TokenService;
import com.google.gson.JsonObject;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class LoginAndUserServiceTest {

	/**
	 * Stored hash sent as the admin password hash; it is passed as is and never computed here.
	 */
	private static final String ADMIN_HASH = "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9";

	@Test
	public void healthCheckingGreetsByNameOrAnonymous() throws Exception {
		assertEquals("Hello, Anonymous", DWTestServer.call("IHealthCheckingService", "get", "{}").body().getAsString());
		assertEquals("Hello, Ann", DWTestServer.call("IHealthCheckingService", "get", "{\"name\":\"Ann\"}").body().getAsString());
		// A name made only of spaces counts as missing.
		assertEquals("Hello, Anonymous", DWTestServer.call("IHealthCheckingService", "get", "{\"name\":\"  \"}").body().getAsString());
	}

	@Test
	public void loginAnswersTokenFailureEntryOrBusinessError() throws Exception {
		// On success the token sits at the top level of the body, the user record under data, and
		// the success flag under response.
		JsonObject ok = DWTestServer.call("ILoginService", "login", "{\"userId\":\"admin\",\"passwordHash\":\"" + ADMIN_HASH + "\"}").body().getAsJsonObject();
		assertTrue(ok.getAsJsonObject("response").get("success").getAsBoolean());
		assertEquals("Administrator", ok.getAsJsonObject("data").get("userName").getAsString());
		assertFalse(ok.get("token").getAsString().isEmpty());

		// A wrong hash is not an HTTP error here: data holds an array whose first entry is a
		// failed result with a description.
		JsonObject wrong = DWTestServer.call("ILoginService", "login", "{\"userId\":\"admin\",\"passwordHash\":\"bad\"}").body().getAsJsonObject();
		JsonObject entry = wrong.getAsJsonArray("data").get(0).getAsJsonObject();
		assertFalse(entry.get("success").getAsBoolean());
		assertEquals("帳號/密碼錯誤", entry.get("description").getAsString());

		// An empty hash is refused with status 400 and an error message rather than a failed
		// entry.
		Answer empty = DWTestServer.call("ILoginService", "login", "{\"userId\":\"admin\",\"passwordHash\":\"\"}");
		assertEquals(400, empty.status());
		assertEquals("帳號/密碼不可為空", empty.body().getAsJsonObject().get("errorMessage").getAsString());
	}

	@Test
	public void userInfoNeedsAValidTokenOfThisServerOrIam() throws Exception {
		assertEquals(401, DWTestServer.call("IUserService", "getInfo", "{}").status());

		String token = DWTestServer.login("admin", ADMIN_HASH);
		JsonObject info = DWTestServer.call("IUserService", "getInfo", "{}", token).body().getAsJsonObject();
		assertEquals("Administrator", info.getAsJsonArray("datas").get(0).getAsJsonObject().get("userName").getAsString());

		// Replaces the last four characters with a different fixed run, so the result always
		// differs from the real token and must be refused.
		String altered = token.substring(0, token.length() - 4) + (token.endsWith("AAAA") ? "BBBB" : "AAAA");
		assertEquals(401, DWTestServer.call("IUserService", "getInfo", "{}", altered).status());

		JwtTokenBean<Object> bean = new JwtTokenBean<Object>();
		// The subject is a JSON profile naming admin, and the expiration is one second in the
		// past, so the token is well formed but already expired.
		bean.setSubject("{\"profile\":{\"userId\":\"admin\"}}");
		bean.setExpiration(new Date(System.currentTimeMillis() - 1000));
		assertEquals(401, DWTestServer.call("IUserService", "getInfo", "{}", new TokenService().generateToken(bean)).status());

		// A token issued through the IAM path is also accepted, and the user name comes from that
		// user's own record.
		String iamToken = DWTestServer.iamToken("jane", "a035baf76a984da32eddaadf4b07af343da61e2810d45306e6fb6c5fe68aeeaf");
		JsonObject iamInfo = DWTestServer.call("IUserService", "getInfo", "{}", iamToken).body().getAsJsonObject();
		assertEquals("Jane Chen", iamInfo.getAsJsonArray("datas").get(0).getAsJsonObject().get("userName").getAsString());
	}
}
