/*
 * Tests ICheckService end to end through the running program. It uses a temporary copy of the
 * shipped settings file and a temporary status folder. The settingconfigpath and storagePath
 * system properties point into the JUnit temp dir before all tests and are cleared after. Each
 * test starts from a fresh copy whose quoted "18080" port is replaced with the program's own port.
 * Tests cover settings, schedules and check items, probing status on this machine, storage per
 * site, a silent component timing out and an unusable storage path.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.drarenor.app.module.utils.DWResourceUtils;
import com.drarenor.dwsys.util.DWSysConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ICheckService on a copy of the shipped settings file, in a folder of its own.
 */
public class CheckServiceTest {

	/**
	 * Taken from DWSys.properties before the system property is set. The tests rely on the service
	 * reading the property, so it works on the copy instead.
	 */
	private static Path shipped;
	/**
	 * Static, so one folder is shared by every test in the class.
	 */
	@TempDir
	static Path dir;
	private static Path settings;

	@BeforeAll
	public static void pointAtCopy() throws Exception {
		shipped = Path.of(DWSysConfig.getValue("settingconfigpath"));
		settings = dir.resolve("settingconfig.json");
		System.setProperty("settingconfigpath", settings.toString());
		System.setProperty("storagePath", dir.resolve("status").toString());
	}

	@AfterAll
	public static void pointBack() {
		System.clearProperty("settingconfigpath");
		System.clearProperty("storagePath");
	}

	/** A fresh copy, its http item at the running program's port */
	@BeforeEach
	public void copySettings() throws Exception {
		String port = DWResourceUtils.getProperties("application.properties").getProperty("server.port");
		// Every quoted "18080" is replaced, so the http check item targets the running program.
		Files.writeString(settings, Files.readString(shipped).replace("\"18080\"", "\"" + port + "\""));
	}

	/**
	 * Requires HTTP 200 only. A body with success false still passes here and is checked where
	 * needed.
	 */
	private static JsonObject call(String method, String body) throws Exception {
		DWTestServer.Answer answer = DWTestServer.call("ICheckService", method, body);
		assertEquals(200, answer.status(), answer.body().toString());
		return answer.body().getAsJsonObject();
	}

	/**
	 * Reads the settings straight from disk to check what was saved, not what the service answers.
	 */
	private static JsonObject file() throws Exception {
		return JsonParser.parseString(Files.readString(settings)).getAsJsonObject().getAsJsonObject("settings");
	}

	private static List<String> keys(JsonArray items) {
		List<String> keys = new ArrayList<String>();
		for (JsonElement item : items) {
			keys.add(item.getAsJsonObject().get("key").getAsString());
		}
		return keys;
	}

	@Test
	public void settingsAndSchedulesAreKeptInTheFile() throws Exception {
		JsonObject config = call("getCheckConfig", "{\"siteId\":\"s1\"}").getAsJsonObject("data");
		assertEquals(List.of("os_name", "jvm_version", "cpu_cores"), keys(config.getAsJsonObject("settings")
				.getAsJsonObject("project_settings").getAsJsonObject("check_system").getAsJsonArray("check_items")));

		JsonObject report = config.getAsJsonObject("settings").getAsJsonObject("report_settings");
		report.addProperty("enabled", false);
		report.addProperty("interval_time", 7);
		JsonObject body = new JsonObject();
		body.addProperty("siteId", "s1");
		// The settings go as a JSON string inside the body, not as a nested object.
		body.addProperty("settings", config.toString());
		assertTrue(call("setCheckConfig", body.toString()).get("success").getAsBoolean());
		JsonObject again = call("getCheckConfig", "{\"siteId\":\"s1\"}").getAsJsonObject("data");
		// After the set, report_settings reads back equal, including the changed enabled and
		// interval_time.
		assertEquals(report, again.getAsJsonObject("settings").getAsJsonObject("report_settings"));

		// The two schedule calls write interval_time into period_settings and report_settings
		// respectively.
		call("setCheckSchedule", "{\"siteId\":\"s1\",\"value\":15}");
		call("setReportSchedule", "{\"siteId\":\"s1\",\"value\":120}");
		assertEquals(15, file().getAsJsonObject("period_settings").get("interval_time").getAsInt());
		assertEquals(120, file().getAsJsonObject("report_settings").get("interval_time").getAsInt());
	}

	@Test
	public void itemsAreAddedAndRemovedForEachType() throws Exception {
		// For each type, a random key keeps runs from colliding. After removal the count drops by
		// exactly one, and a second removal reports success false.
		for (String type : List.of("system", "container", "component")) {
			String key = "k" + UUID.randomUUID();
			String site = "{\"siteId\":\"s1\",\"type\":\"" + type + "\"";
			call("addCheckItem", site + ",\"key\":\"" + key + "\",\"name\":\"N\"}");
			List<String> added = keys(call("getCheckItem", site + "}").getAsJsonArray("data"));
			assertTrue(added.contains(key), type);

			assertTrue(call("removeCheckItem", site + ",\"value\":\"" + key + "\"}").get("success").getAsBoolean());
			List<String> left = keys(call("getCheckItem", site + "}").getAsJsonArray("data"));
			assertFalse(left.contains(key), type);
			assertEquals(added.size() - 1, left.size());
			assertFalse(call("removeCheckItem", site + ",\"value\":\"" + key + "\"}").get("success").getAsBoolean());
		}
	}

	@Test
	public void statusIsProbedOnThisMachineAndStoredPerSite() throws Exception {
		String siteId = "site-" + UUID.randomUUID();
		JsonObject status = call("checkDapStatus", "{\"siteId\":\"" + siteId + "\"}").getAsJsonObject("data");

		JsonArray system = status.getAsJsonObject("system_status").getAsJsonArray("values");
		assertEquals(List.of("os_name", "jvm_version", "cpu_cores"), keys(system));
		// The probed values are os.name, java.vm.version and the available processor count as a
		// string, in item order.
		assertEquals(System.getProperty("os.name"), system.get(0).getAsJsonObject().get("value").getAsString());
		assertEquals(System.getProperty("java.vm.version"), system.get(1).getAsJsonObject().get("value").getAsString());
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), system.get(2).getAsJsonObject().get("value").getAsString());

		// The first component item is the http target. The test sends its own request to that
		// address and expects the service's message to be the same status code. The second
		// component is expected to report "connected".
		JsonObject http = file().getAsJsonObject("project_settings").getAsJsonObject("check_component")
				.getAsJsonArray("check_items").get(0).getAsJsonObject();
		URI uri = URI.create("http://" + http.get("ip").getAsString() + ":" + http.get("port").getAsString());
		int code = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
		JsonArray components = status.getAsJsonObject("component_status").getAsJsonArray("values");
		assertEquals(String.valueOf(code), components.get(0).getAsJsonObject().get("message").getAsString());
		assertEquals("connected", components.get(1).getAsJsonObject().get("message").getAsString());

		// Each site gets two files, status-LATEST.json and status-<14 digits>.json, both holding
		// the same JSON as the response.
		File[] files = dir.resolve("status").resolve(siteId).toFile().listFiles();
		assertEquals(2, files.length);
		for (File f : files) {
			assertTrue(f.getName().matches("status-(LATEST|\\d{14})\\.json"), f.getName());
			assertEquals(status, JsonParser.parseString(Files.readString(f.toPath())));
		}
		// The latest status comes back as a JSON string in data.
		String latest = call("getDapStatus", "{\"siteId\":\"" + siteId + "\"}").get("data").getAsString();
		assertEquals(status, JsonParser.parseString(latest));

		// A site id containing ../ is refused, and nothing is written outside the status folder.
		assertNotEquals(200, DWTestServer.call("ICheckService", "checkDapStatus", "{\"siteId\":\"../x\"}").status());
		assertFalse(Files.exists(dir.resolve("x")));
	}

	@Test
	public void aSilentComponentTimesOutAndAnUnsavedStatusIsNoSuccess() throws Exception {
		// The socket accepts connections but never answers, so the http probe has to time out. The
		// 30-second limit fails the test if the service waits too long.
		try (ServerSocket silent = new ServerSocket(0)) {
			Files.writeString(settings, Files.readString(shipped).replace("\"18080\"", "\"" + silent.getLocalPort() + "\""));
			JsonObject status = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> call("checkDapStatus", "{\"siteId\":\"s2\"}"));
			String message = status.getAsJsonObject("data").getAsJsonObject("component_status").getAsJsonArray("values")
					.get(0).getAsJsonObject().get("message").getAsString();
			assertTrue(message.contains("timed out"), message);
		}

		// storagePath points at a regular file, so the status can't be stored. The call still
		// returns 200 but with success false, and finally restores the property for later tests.
		Path notAFolder = Files.writeString(dir.resolve("status-file"), "");
		System.setProperty("storagePath", notAFolder.toString());
		try {
			assertFalse(call("checkDapStatus", "{\"siteId\":\"s3\"}").get("success").getAsBoolean());
		} finally {
			System.setProperty("storagePath", dir.resolve("status").toString());
		}
	}
}
