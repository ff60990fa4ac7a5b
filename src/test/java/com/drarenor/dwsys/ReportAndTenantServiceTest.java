/*
 * Calls the report and tenant batch services through DWTestServer and checks the JSON they answer:
 * report lists by language and product, single reports by code, then tenants, application info and
 * the application list.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ReportAndTenantServiceTest {

	/**
	 * Reads key from each element as a string, keeping array order, so the List.of comparisons
	 * below check order as well as content; an element that is not an object throws, and one
	 * without key fails on the null from get.
	 */
	private static List<String> values(JsonArray array, String key) {
		List<String> values = new ArrayList<String>();
		for (JsonElement element : array) {
			values.add(element.getAsJsonObject().get(key).getAsString());
		}
		return values;
	}

	@Test
	public void reportsMergeLanguagesAndFindTheFirstEndpointWithTheEntry() throws Exception {
		String token = DWTestServer.login("admin", "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9");
		JsonArray english = DWTestServer.call("IReportService", "getListLanguage", "{\"language\":\"en_US\"}", token).body().getAsJsonObject().getAsJsonArray("data");
		// The codes must come back as R001 then R003, and the names must follow in the same order.
		assertEquals(List.of("R001", "R003"), values(english, "code"));
		assertEquals(List.of("Sales", "Stock"), values(english, "name"));
		// Adding product narrows the list to that product's entries, here only R004.
		JsonArray finance = DWTestServer.call("IReportService", "getListLanguage", "{\"language\":\"en_US\",\"product\":\"DWReport\"}", token).body().getAsJsonObject().getAsJsonArray("data");
		assertEquals(List.of("R004"), values(finance, "code"));

		JsonObject stock = DWTestServer.call("IReportService", "get", "{\"code\":\"R003\"}", token).body().getAsJsonObject().getAsJsonObject("data");
		assertEquals("report2", stock.get("from").getAsString());
		// Names and values are checked as two lists, so each value must sit at the index of its
		// name: warehouse gets W01 and days gets 30.
		assertEquals(List.of("warehouse", "days"), values(stock.getAsJsonArray("parameter"), "name"));
		assertEquals(List.of("W01", "30"), values(stock.getAsJsonArray("parameter"), "value"));
		JsonObject other = DWTestServer.call("IReportService", "get", "{\"code\":\"R004\",\"product\":\"DWReport\"}", token).body().getAsJsonObject().getAsJsonObject("data");
		assertEquals("Finance board", other.get("name").getAsString());
	}

	@Test
	public void tenantsAndAppsComeFromIamWhileTheLicenceServerRefuses() throws Exception {
		String token = DWTestServer.iamToken("admin", "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9");
		JsonArray tenants = DWTestServer.call("ITenantScheduleBatchService", "getTenantList", "{}", token).body().getAsJsonArray();
		assertEquals(List.of("T100", "T200"), values(tenants, "id"));
		// getTenantList answers a bare array, not an object holding data, and only the first
		// tenant's sid is checked.
		assertEquals(100100, tenants.get(0).getAsJsonObject().get("sid").getAsInt());

		JsonObject own = DWTestServer.call("ITenantScheduleBatchService", "getAppInfo", "{}", token).body().getAsJsonObject();
		assertEquals("DWSys", own.get("id").getAsString());
		assertFalse(own.get("inside").getAsBoolean());
		JsonObject report = DWTestServer.call("ITenantScheduleBatchService", "getAppInfo", "{\"appId\":\"DWReport\"}", token).body().getAsJsonObject();
		assertTrue(report.get("expired").getAsBoolean());

		assertEquals(0, DWTestServer.call("ITenantScheduleBatchService", "getAppList", "{}", token).body().getAsJsonArray().size());
	}
}
