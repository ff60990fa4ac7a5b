/*
 * Posts three site_status rows through ICheckResultReceiverService and reads them back with
 * getDapStatus, filtered by site and start time and paged. call asserts success and puts the whole
 * response into the failure message.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

public class CheckResultReceiverServiceTest {

	private static JsonObject call(String method, String body) throws Exception {
		JsonObject result = DWTestServer.call("ICheckResultReceiverService", method, body).body().getAsJsonObject();
		assertTrue(result.get("success").getAsBoolean(), result.toString());
		return result;
	}

	/**
	 * Takes a page size and a page number starting at 1, sent as now_page.
	 */
	private static JsonArray page(int pageSize, int page) throws Exception {
		return call("getDapStatus", """
				{"siteId": "s1", "startTime": "2040-01-02 00:00:00", "pageSize": %d, "now_page": %d}""".formatted(pageSize, page))
				.getAsJsonObject("data").getAsJsonArray("site_status");
	}

	@Test
	void postThenReadFromStartTimePaged() throws Exception {
		JsonObject posted = call("post", """
				{"newDataSet": {"site_status": [
				  {"site_id": "s1", "timestamp": "2040-01-01 10:00:00", "status": "old"},
				  {"site_id": "s1", "timestamp": "2040-01-02 10:00:00", "status": "ok"},
				  {"site_id": "s1", "timestamp": "2040-01-03 10:00:00", "status": "ok"}]}}""");
		assertEquals(3, posted.getAsJsonObject("data").get("insertedCount").getAsInt());

		// The start time 2040-01-02 00:00:00 excludes the 01-01 row, leaving 2 rows. With page
		// size 1, the second page holds the later row, 01-03.
		assertEquals(2, page(5, 1).size());
		JsonArray second = page(1, 2);
		assertEquals(1, second.size());
		assertEquals("2040-01-03 10:00:00", second.get(0).getAsJsonObject().get("timestamp").getAsString());
	}
}
