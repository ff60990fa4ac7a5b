/*
 * Follows an app code through IReleaseService: adding and renaming it, installing files by id
 * under versions, publishing and phasing out a version, fetching published files with a DMC token,
 * and disabling the app. Each instance picks a random app code, so the release and app code lists
 * can be checked for this test's rows alone. data requires success true and returns the raw data
 * element. Install and disable calls pass an admin token, after a call without one is shown to
 * answer 401.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.jupiter.api.Test;

public class ReleaseServiceTest {

	private static final String ADMIN = "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9";

	private final String app = "a" + UUID.randomUUID().toString().substring(0, 8);

	private static JsonElement data(String method, String body) throws Exception {
		return data(method, body, null);
	}

	/** Installing and disabling need a signed-in caller's token */
	private static JsonElement data(String method, String body, String token) throws Exception {
		JsonObject result = DWTestServer.call("IReleaseService", method, body, token).body().getAsJsonObject();
		assertTrue(result.get("success").getAsBoolean(), result.toString());
		return result.get("data");
	}

	private String released() throws Exception {
		StringBuilder files = new StringBuilder();
		// Each release row renders as version/file_seq/file_id/published, space separated.
		data("getReleased", "{\"appCode\": \"" + app + "\"}").getAsJsonObject().getAsJsonArray("dw_app_release").forEach(row -> {
			JsonObject file = row.getAsJsonObject();
			files.append(file.get("version").getAsString()).append('/').append(file.get("file_seq").getAsInt()).append('/')
					.append(file.get("file_id").getAsString()).append('/').append(file.get("published").getAsString()).append(' ');
		});
		return files.toString().trim();
	}

	private String appCodes() throws Exception {
		return data("getAppCodeList", "{}").getAsJsonObject().getAsJsonArray("dw_app_prod").toString();
	}

	@Test
	void appAndReleaseLifecycle() throws Exception {
		data("addApp", "{\"appCode\": \"" + app + "\", \"appDesc\": \"first\"}");
		data("modifyAppDesc", "{\"appCode\": \"" + app + "\", \"appDesc\": \"second\"}");
		assertTrue(appCodes().contains("{\"app_code\":\"" + app + "\",\"description\":\"second\"}"), appCodes());

		String install = "{\"appCode\": \"%s\", \"fileId\": \"%s\", \"ver\": \"%s\"}";
		assertEquals(401, DWTestServer.call("IReleaseService", "releaseInstallwithFileId", install.formatted(app, "f0", "1.0")).status());
		String admin = DWTestServer.login("admin", ADMIN);
		for (String[] file : new String[][] { { "f1", "1.0" }, { "f2", "1.0" }, { "f3", "2.0" } }) {
			data("releaseInstallwithFileId", install.formatted(app, file[0], file[1]), admin);
		}
		// file_seq restarts at 1 for each version: under 1.0, f1 gets 1 and f2 gets 2, and under
		// 2.0, f3 gets 1. Every installed file starts unpublished as N.
		assertEquals("1.0/1/f1/N 1.0/2/f2/N 2.0/1/f3/N", released());

		data("publishReleased", "{\"appCode\": \"" + app + "\", \"ver\": \"1.0\"}");
		// Publishing a version sets each of its files to Y and leaves other versions alone.
		assertEquals("1.0/1/f1/Y 1.0/2/f2/Y 2.0/1/f3/N", released());
		data("phaseoutReleased", "{\"appCode\": \"" + app + "\", \"ver\": \"1.0\"}");
		// Phasing out the same version returns its files to N.
		assertEquals("1.0/1/f1/N 1.0/2/f2/N 2.0/1/f3/N", released());

		assertEquals(401, DWTestServer.call("IReleaseService", "disableApp", "{\"appCode\": \"" + app + "\"}").status());
		data("disableApp", "{\"appCode\": \"" + app + "\"}", admin);
		// Disabling removes the release rows and drops the code from the app code list.
		assertEquals("", released());
		assertTrue(!appCodes().contains(app));
	}

	@Test
	void publishedFilesComeWithADmcToken() throws Exception {
		data("addApp", "{\"appCode\": \"" + app + "\", \"appDesc\": \"dmc\"}");
		String admin = DWTestServer.login("admin", ADMIN);
		for (String[] file : new String[][] { { "f1", "1.0" }, { "f2", "1.0" }, { "f3", "2.0" } }) {
			data("releaseInstallwithFileId", "{\"appCode\": \"%s\", \"fileId\": \"%s\", \"ver\": \"%s\"}".formatted(app, file[0], file[1]), admin);
		}
		// Fixed credentials sent with each DMC call.
		String credentials = "\"userName\": \"dmc-agent\", \"password\": \"dmc-secret\"";
		JsonObject none = DWTestServer.call("IReleaseService", "getPublishReleased", "{\"appCode\": \"" + app + "\", " + credentials + "}").body().getAsJsonObject();
		// With nothing published the call answers this message; the raw call is used because data
		// would require success true.
		assertEquals("0 release version found!", none.get("message").getAsString());

		data("publishReleased", "{\"appCode\": \"" + app + "\", \"ver\": \"1.0\"}");
		JsonObject latest = data("getPublishReleased", "{\"appCode\": \"" + app + "\", " + credentials + "}").getAsJsonObject();
		// The published version's file ids come back as an array in install order.
		assertEquals("[\"f1\",\"f2\"]", latest.get("file_id").toString());
		assertTrue(latest.get("dmc_token").getAsString().length() > 0);
		// A specific version is answered even though it was never published.
		JsonObject specific = data("getSpecificReleased", "{\"appCode\": \"" + app + "\", \"ver\": \"2.0\", " + credentials + "}").getAsJsonObject();
		assertEquals("[\"f3\"]", specific.get("file_id").toString());

		DWTestServer.Answer blank = DWTestServer.call("IReleaseService", "getPublishReleased", "{\"appCode\": \"" + app + "\", \"userName\": \"\", \"password\": \"x\"}");
		// A blank userName is refused with status 400 before any lookup of releases.
		assertEquals(400, blank.status());
		assertEquals("userName is blank!", blank.body().getAsJsonObject().get("errorMessage").getAsString());
	}

	@Test
	void addingAnAppCodeTwiceAnswersTheFailure() throws Exception {
		data("addApp", "{\"appCode\": \"" + app + "\", \"appDesc\": \"first\"}");
		DWTestServer.Answer again = DWTestServer.call("IReleaseService", "addApp", "{\"appCode\": \"" + app + "\", \"appDesc\": \"again\"}");
		// A duplicate code is not an HTTP error: the status stays 200, and the body reports
		// failure with a message and a non-empty data array.
		assertEquals(200, again.status());
		JsonObject result = again.body().getAsJsonObject();
		assertFalse(result.get("success").getAsBoolean());
		assertFalse(result.get("message").getAsString().isEmpty());
		assertTrue(result.get("data").getAsJsonArray().size() > 0);
	}

	@Test
	void blankAppCodeIsRefused() throws Exception {
		DWTestServer.Answer answer = DWTestServer.call("IReleaseService", "addApp", "{\"appCode\": \" \", \"appDesc\": \"x\"}");
		assertEquals(400, answer.status());
		// A whitespace-only code counts as blank.
		assertEquals("appCode is blank!", answer.body().getAsJsonObject().get("errorMessage").getAsString());
	}
}
