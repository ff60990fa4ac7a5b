/*
 * Exercises the log and trace endpoints of ILogService through the test server: posting, paged
 * search by time, counting, deleting and refusing an unknown level. Each test tags its rows with a
 * random app or tracer id, so counts see only rows it made even when other runs left data behind.
 * Reads go through call, which demands status 200. Deletes go through signedIn, after an
 * unauthenticated attempt is shown to answer 401.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.drarenor.app.DWTestServer.Answer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

public class LogServiceTest {

	private static JsonObject call(String method, String body) throws Exception {
		Answer answer = DWTestServer.call("ILogService", method, body);
		assertEquals(200, answer.status(), answer.body().toString());
		return answer.body().getAsJsonObject();
	}

	/** Deleting logs and traces needs a signed-in caller */
	private static JsonObject signedIn(String method, String body) throws Exception {
		// Logs in again on every call, so each delete carries a fresh admin token.
		String token = DWTestServer.login("admin", "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9");
		// Unlike call, the status is not checked here; callers assert the returned count instead.
		return DWTestServer.call("ILogService", method, body, token).body().getAsJsonObject();
	}

	private static String condition(String name, String value) {
		// Builds a single-item AND condition using the Equals operator, the shape that get,
		// getCount and the trace methods all accept.
		return "{\"joinOperator\":\"AND\",\"items\":[{\"name\":\"" + name + "\",\"operator\":\"Equals\",\"values\":[\"" + value + "\"]}]}";
	}

	private static String page(String condition, int pageSize) {
		// Always asks for page one, sorted by time descending, so the newest rows come first.
		return "{\"queryInfo\":{\"pageSize\":" + pageSize + ",\"pageNumber\":1,\"condition\":" + condition
				+ ",\"orderfields\":[{\"name\":\"time\",\"orderby\":\"desc\"}]}}";
	}

	@Test
	public void logsArePostedFoundPagedCountedAndDeleted() throws Exception {
		String app = "app-" + UUID.randomUUID();
		// The time placeholder takes either a quoted timestamp or the bare word null, letting the
		// third post leave the time out.
		String post = "{\"time\":%s,\"level\":\"%s\",\"loggerName\":\"L\",\"app\":\"" + app + "\",\"source\":\"S\",\"message\":{\"text\":\"%s\"}}";
		call("post", String.format(post, "\"2024-01-01 10:00:00.000\"", "info", "first"));
		call("post", String.format(post, "\"2024-01-02 10:00:00.000\"", "Warn", "second"));
		// A post with a null time still succeeds. This row then sorts first, so the time the
		// server fills in must be later than both fixed ones.
		assertTrue(call("post", String.format(post, "null", "error", "now")).get("success").getAsBoolean());

		JsonObject data = call("get", page(condition("app", app), 2)).getAsJsonObject("data");
		// Three rows with a page size of two leave one more row, so hasNext is true.
		assertTrue(data.get("hasNext").getAsBoolean());
		JsonArray logs = data.getAsJsonArray("logs");
		assertEquals(2, logs.size());
		JsonObject newest = logs.get(0).getAsJsonObject();
		// Levels come back upper-cased whatever case they were posted in, as the lower-case error
		// and mixed-case Warn show.
		assertEquals("ERROR", newest.get("level").getAsString());
		assertEquals("now", newest.getAsJsonObject("message").get("text").getAsString());
		assertEquals("2024-01-02 10:00:00.000", logs.get(1).getAsJsonObject().get("time").getAsString());
		assertEquals("WARN", logs.get(1).getAsJsonObject().get("level").getAsString());

		String byApp = "{\"queryCondition\":" + condition("app", app) + "}";
		// getCount ignores paging and counts all three rows.
		assertEquals(3, call("getCount", byApp).get("data").getAsLong());
		assertEquals(401, DWTestServer.call("ILogService", "delete", byApp).status());
		// Delete answers the number of rows it removed.
		assertEquals(3, signedIn("delete", byApp).get("data").getAsLong());
		assertEquals(0, call("getCount", byApp).get("data").getAsLong());
	}

	@Test
	public void logsPostedAtOnceAreAllStored() throws Exception {
		String app = "app-" + UUID.randomUUID();
		String post = "{\"time\":\"2024-%02d-%02d 10:%02d:00.000\",\"level\":\"info\",\"loggerName\":\"L\",\"app\":\"" + app + "\",\"source\":\"S\",\"message\":{}}";
		// Eight threads send 400 posts at once to show that concurrent writes are not lost.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Answer>> answers = new ArrayList<>();
		for (int i = 0; i < 400; i++) {
			// Month cycles 1 to 12, day 1 to 28 and minute 0 to 59, so every generated timestamp
			// is a valid calendar time.
			String body = String.format(post, i % 12 + 1, i % 28 + 1, i % 60);
			answers.add(pool.submit(() -> DWTestServer.call("ILogService", "post", body)));
		}
		// shutdown lets queued tasks finish; the loop below waits on each Future rather than on
		// awaitTermination.
		pool.shutdown();
		for (Future<Answer> answer : answers) {
			// Future.get blocks until that post is done and rethrows any task exception wrapped in
			// ExecutionException.
			assertEquals(200, answer.get().status(), answer.get().body().toString());
		}
		assertEquals(400, call("getCount", "{\"queryCondition\":" + condition("app", app) + "}").get("data").getAsLong());
	}

	@Test
	public void unknownLevelIsRefused() throws Exception {
		Answer answer = DWTestServer.call("ILogService", "post",
				"{\"time\":null,\"level\":\"verbose\",\"loggerName\":\"L\",\"app\":\"A\",\"source\":\"S\",\"message\":{}}");
		// The refusal names the rejected level in its error message; the status code is not
		// checked here.
		assertEquals("不支援的日誌等級: verbose", answer.body().getAsJsonObject().get("errorMessage").getAsString());
	}

	@Test
	public void tracesAreFoundByTracerIdCountedAndDeleted() throws Exception {
		String tracerId = UUID.randomUUID().toString();
		String post = "{\"time\":%s,\"level\":\"debug\",\"loggerName\":\"L\",\"app\":\"A\",\"source\":\"S\",\"tracerId\":\"%s\",\"message\":{\"step\":%d}}";
		call("postTrace", String.format(post, "\"2024-03-01 08:00:00.000\"", tracerId, 1));
		// This trace has a null time, so it is the newest and comes first on the single-row page,
		// which step 2 confirms.
		call("postTrace", String.format(post, "null", tracerId, 2));
		// A trace whose id only contains this tracer id must be neither counted nor deleted by an
		// Equals condition.
		call("postTrace", String.format(post, "null", "other-" + tracerId, 3));

		JsonObject data = call("getTrace", page(condition("tracerId", tracerId), 1)).getAsJsonObject("data");
		assertTrue(data.get("hasNext").getAsBoolean());
		JsonObject trace = data.getAsJsonArray("logs").get(0).getAsJsonObject();
		assertEquals(tracerId, trace.get("tracerId").getAsString());
		assertEquals(2, trace.getAsJsonObject("message").get("step").getAsInt());
		assertEquals("DEBUG", trace.get("level").getAsString());

		String byTracer = "{\"queryCondition\":" + condition("tracerId", tracerId) + "}";
		// Only the two traces with this exact tracer id are counted.
		assertEquals(2, call("getTraceCount", byTracer).get("data").getAsLong());
		assertEquals(401, DWTestServer.call("ILogService", "deleteTrace", byTracer).status());
		assertEquals(2, signedIn("deleteTrace", byTracer).get("data").getAsLong());
		assertEquals(0, call("getTraceCount", byTracer).get("data").getAsLong());
	}
}
