/*
 * Runs the schedule service and the tenant stop batch through DWTestServer, each test first taking
 * an IAM token for admin or jane. The helpers build JSON bodies by joining strings, and call fails
 * the test on any status but 200. Schedules get random ids so tests sharing a server do not meet,
 * and each test that adds schedules removes them again.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.drarenor.app.DWTestServer.Answer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.jupiter.api.Test;

public class ScheduleServiceTest {

	private static final String ADMIN = "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9";

	private static final String JANE = "a035baf76a984da32eddaadf4b07af343da61e2810d45306e6fb6c5fe68aeeaf";

	/**
	 * Asserts status 200, with the body as the failure message, and then returns the body; calls
	 * that must fail go to DWTestServer.call directly.
	 */
	private static JsonElement call(String service, String method, String body, String token) throws Exception {
		Answer answer = DWTestServer.call(service, method, body, token);
		assertEquals(200, answer.status(), answer.body().toString());
		return answer.body();
	}

	private static JsonElement schedule(String method, String body, String token) throws Exception {
		return call("IScheduleService", method, body, token);
	}

	/**
	 * The job is always ICheckJob with one parameter p1. scheduleId and timing are pasted into the
	 * JSON unescaped, so they must not contain quotes, and the answer is read as the new schedule
	 * id.
	 */
	private static String add(String scheduleId, String timing, String token) throws Exception {
		String body = "{\"paramMap\":{\"scheduleId\":\"" + scheduleId + "\",\"job\":\"ICheckJob\",\"timing\":\"" + timing + "\",\"parameters\":{\"p1\":\"v\"}}}";
		return schedule("addSchedule", body, token).getAsString();
	}

	/**
	 * Example: ids("a", "b") gives {"scheduleIdList":["a","b"]}; the join supplies the quote,
	 * comma and quote between ids, and the outer quotes close the first and the last.
	 */
	private static String ids(String... ids) {
		return "{\"scheduleIdList\":[\"" + String.join("\",\"", ids) + "\"]}";
	}

	/** One page's rows of the given table, filtered by column = value. */
	private static JsonArray rows(String method, String table, String column, String value, String token) throws Exception {
		// Only page 1 of 10 rows is read, under one Equals condition, so further matches are cut
		// off; value is always sent as a JSON string.
		String body = "{\"param\":{\"pageSize\":10,\"pageNumber\":1,\"condition\":{\"joinOperator\":\"AND\",\"items\":[{\"name\":\"" + column
				+ "\",\"operator\":\"Equals\",\"values\":[\"" + value + "\"]}]}}}";
		return schedule(method, body, token).getAsJsonObject().getAsJsonObject("dataSet").getAsJsonArray(table);
	}

	private static JsonObject info(String scheduleId, String token) throws Exception {
		JsonElement info = schedule("getScheduleInfo", "{\"scheduleId\":\"" + scheduleId + "\"}", token);
		// A JSON null answer means there is no such schedule and becomes Java null, which the
		// removal check relies on.
		return info.isJsonNull() ? null : info.getAsJsonObject();
	}

	private static JsonArray times(String scheduleId, String token) throws Exception {
		return schedule("getScheduleTimeInfo", "{\"scheduleId\":\"" + scheduleId + "\"}", token).getAsJsonArray();
	}

	@Test
	public void checkJobIsListedAndRunsNow() throws Exception {
		String token = DWTestServer.iamToken("admin", ADMIN);
		assertTrue(schedule("getAvailableJobList", "{}", token).getAsJsonArray().toString().contains("\"ICheckJob\""));
		JsonObject result = schedule("executeJob", "{\"paramMap\":{\"job\":\"ICheckJob\",\"parameters\":{\"p1\":\"v\"}}}", token).getAsJsonObject();
		assertEquals("completed", result.get("executeStatus").getAsString());
		assertEquals("success", result.get("message").getAsString());
	}

	@Test
	public void schedulesAreKeptPerTenantAndTheirTriggersFollowChanges() throws Exception {
		String admin = DWTestServer.iamToken("admin", ADMIN);
		String id = "S-" + UUID.randomUUID();
		assertEquals(id, add(id, "0 0 3 * * ?", admin));
		// A body with timing soon and no scheduleId must be refused with 400; it bypasses the call
		// helper, which would fail on that status.
		assertEquals(400, DWTestServer.call("IScheduleService", "addSchedule", "{\"paramMap\":{\"job\":\"ICheckJob\",\"timing\":\"soon\"}}", admin).status());

		// Other tests also add ICheckJob schedules, so the rows are filtered down to this id and
		// exactly one must remain.
		assertEquals(1, rows("getScheduleListByJob", "dw_schedule", "job", "ICheckJob", admin).asList().stream()
				.filter(row -> row.getAsJsonObject().get("schedule_id").getAsString().equals(id)).count());
		assertEquals(0, rows("getScheduleList", "dw_schedule", "schedule_id", id, DWTestServer.iamToken("jane", JANE)).size());
		JsonObject info = info(id, admin);
		assertEquals("Y", info.get("enable_status").getAsString());
		assertEquals(100100, info.get("tenantsid").getAsLong());
		JsonArray times = times(id, admin);
		// Five upcoming fire times are expected. The cron fields begin with seconds, minutes and
		// hours, so 0 0 3 * * ? fires daily at 03:00:00.
		assertEquals(5, times.size());
		assertTrue(times.get(0).getAsString().endsWith(" 03:00:00"));

		String update = "{\"paramMap\":{\"scheduleId\":\"" + id + "\",\"job\":\"ICheckJob\",\"timing\":\"0 30 4 * * ?\"}}";
		assertEquals(1, schedule("updateSchedule", update, admin).getAsInt());
		assertEquals("0 30 4 * * ?", info(id, admin).get("timing").getAsString());
		assertTrue(times(id, admin).get(0).getAsString().endsWith(" 04:30:00"));

		assertTrue(schedule("disableSchedule", ids(id), admin).getAsBoolean());
		assertEquals("N", info(id, admin).get("enable_status").getAsString());
		assertEquals(0, times(id, admin).size());
		schedule("enableSchedule", ids(id), admin);
		assertEquals(5, times(id, admin).size());

		assertEquals(1, schedule("removeSchedule", ids(id), admin).getAsInt());
		assertEquals(null, info(id, admin));
		assertEquals(0, times(id, admin).size());
	}

	@Test
	public void aFiringScheduleWritesRecords() throws Exception {
		String token = DWTestServer.iamToken("admin", ADMIN);
		String id = add("S-" + UUID.randomUUID(), "* * * * * ?", token);
		JsonArray records = new JsonArray();
		// Polls up to 50 times, 200 ms apart (about 10 seconds), until a record for the id
		// appears; if none does, get(0) below throws.
		for (int i = 0; i < 50 && records.isEmpty(); i++) {
			Thread.sleep(200);
			records = rows("getResultList", "dw_schedule_record", "schedule_id", id, token);
		}
		schedule("removeSchedule", ids(id), token);
		assertEquals("completed", records.get(0).getAsJsonObject().get("execute_status").getAsString());

		// record_id is inserted as the raw JSON element, so it keeps its type: a number stays
		// unquoted and a string stays quoted. This body carries no paging.
		String one = "{\"param\":{\"condition\":{\"items\":[{\"name\":\"record_id\",\"operator\":\"Equals\",\"values\":["
				+ records.get(0).getAsJsonObject().get("record_id") + "]}]}}}";
		JsonObject record = schedule("getResult", one, token).getAsJsonObject();
		assertEquals(id, record.get("schedule_id").getAsString());
		assertEquals("success", record.get("message").getAsString());
		assertEquals(100100, record.get("tenantsid").getAsLong());
	}

	@Test
	public void tenantStopDisablesTheTenantsEnabledSchedules() throws Exception {
		String jane = DWTestServer.iamToken("jane", JANE);
		String enabled = add("S-" + UUID.randomUUID(), "0 0 3 * * ?", jane);
		String disabled = add("S-" + UUID.randomUUID(), "0 0 3 * * ?", jane);
		schedule("disableSchedule", ids(disabled), jane);

		// The answer lists the tenants by index in the order they were sent. The first is expected
		// to count one schedule, because the disabled one is left out, and the unknown sid counts
		// none.
		JsonObject stop = call("ITenantScheduleBatchService", "postStop", "{\"params\":{\"tenantSid\":[200200,987654321]}}", jane).getAsJsonObject();
		assertTrue(stop.get("success").getAsBoolean());
		JsonArray tenants = stop.getAsJsonArray("data");
		assertEquals(1, tenants.get(0).getAsJsonObject().get("scheduleCount").getAsInt());
		assertEquals(987654321, tenants.get(1).getAsJsonObject().get("tenantSid").getAsLong());
		assertEquals(0, tenants.get(1).getAsJsonObject().get("scheduleCount").getAsInt());
		assertEquals("N", info(enabled, jane).get("enable_status").getAsString());
		assertEquals(0, times(enabled, jane).size());

		// A null params is refused inside the answer body, with success false, while the HTTP
		// status is still 200, since call asserts it.
		JsonObject refused = call("ITenantScheduleBatchService", "postStop", "{\"params\":null}", jane).getAsJsonObject();
		assertFalse(refused.get("success").getAsBoolean());
		assertEquals("參數不可為空", refused.get("message").getAsString());

		// 授权服务拒绝所有授权, 没有租户过期, 排程不停
		schedule("enableSchedule", ids(enabled), jane);
		JsonObject all = call("ITenantScheduleBatchService", "postStop", "{}", jane).getAsJsonObject();
		assertTrue(all.get("success").getAsBoolean());
		assertTrue(all.get("data").isJsonNull());
		assertEquals("Y", info(enabled, jane).get("enable_status").getAsString());
		schedule("removeSchedule", ids(enabled, disabled), jane);
	}
}
