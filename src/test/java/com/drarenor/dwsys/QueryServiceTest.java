/*
 * Manages stored query definitions through IQueryService and runs one of them. Each instance makes
 * a random prefix, and the three query ids are the prefix plus 1 to 3. Every stored SQL selects
 * dw_query_info rows whose id starts with that prefix. Running prefix1 therefore returns exactly
 * the three rows this test made.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.jupiter.api.Test;

public class QueryServiceTest {

	private final String prefix = "q" + UUID.randomUUID().toString().substring(0, 8);

	private static JsonObject data(String method, String body) throws Exception {
		JsonObject result = DWTestServer.call("IQueryService", method, body).body().getAsJsonObject();
		assertTrue(result.get("success").getAsBoolean(), result.toString());
		return result.get("data").getAsJsonObject();
	}

	private void execute(String method, String id, String state, String owner) throws Exception {
		// In the format string %% becomes a literal percent, giving a LIKE pattern that matches
		// any id starting with the prefix.
		data(method, """
				{"dataSet": {"dw_query_info": [{"query_id": "%s", "query_type": "window", "publish": "Y", "owner": "%s",
				  "sql_statement": "SELECT [Fields] FROM dw_query_info WHERE query_id LIKE '%s%%'", "$state": "%s"}]}}""".formatted(id, owner, prefix, state));
	}

	private JsonArray list(String id) throws Exception {
		// The OR branch on an owner no row holds leaves the id match as the only one that hits.
		return data("getQueryList", """
				{"queryInfo": {"condition": {"joinOperator": "OR", "items": [{"name": "query_id", "operator": "Equals", "values": ["%s"]},
				  {"name": "owner", "operator": "IN", "values": ["nobody"]}]}}}""".formatted(id)).getAsJsonArray("dw_query_info");
	}

	@Test
	void addUpdateListQueryAndDelete() throws Exception {
		for (int i = 1; i <= 3; i++) {
			execute("addQuery", prefix + i, "C", "ann");
		}
		execute("updateQuery", prefix + 2, "U", "bob");
		JsonArray listed = list(prefix + 2);
		assertEquals(1, listed.size());
		assertEquals("bob", listed.get(0).getAsJsonObject().get("owner").getAsString());

		// the stored statement's [Fields] filled, its rows ordered and paged
		JsonObject page = data("queryData", """
				{"openWindowQueryInfo": {"selectWindowId": "%s1", "selectFields": ["query_id", "owner"], "pageSize": 2, "pageNumber": 2,
				  "orderfields": [{"name": "query_id", "orderby": "desc"}]}}""".formatted(prefix));
		// total counts every matching row, not just the rows on this page.
		assertEquals(3, page.get("total").getAsInt());
		JsonArray rows = page.getAsJsonObject("dataSet").getAsJsonArray("dw_query_info");
		assertEquals(1, rows.size());
		assertEquals(prefix + 1, rows.get(0).getAsJsonObject().get("query_id").getAsString());
		// Only the two selected fields come back in each row.
		assertEquals(2, rows.get(0).getAsJsonObject().size());
		// a field name is a column's name alone, and no fields gives all columns
		String fields = "{\"openWindowQueryInfo\": {\"selectWindowId\": \"%s1\", \"selectFields\": [%s]}}";
		// One entry holding two names separated by a space is refused with status 400.
		assertEquals(400, DWTestServer.call("IQueryService", "queryData", fields.formatted(prefix, "\"query_id owner\"")).status());
		JsonObject all = data("queryData", fields.formatted(prefix, "")).getAsJsonObject("dataSet").getAsJsonArray("dw_query_info").get(0).getAsJsonObject();
		// With no fields listed, the row carries all five columns.
		assertEquals(5, all.size());

		execute("deleteQuery", prefix + 2, "D", "bob");
		assertEquals(0, list(prefix + 2).size());
	}
}
