/*
 * Drives IMenuService through creating menus, reading the tree, drag reordering, versioned update,
 * read-back and cascading delete. Each instance picks a random language code, so getLanguage
 * returns only rows this test posted; that is how post finds a new menu's id. The admin token is
 * cached in a static field after the first login and shared by all tests in the class. data
 * requires success true and unwraps an object, while call returns the raw answer for the failure
 * cases.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.jupiter.api.Test;

public class MenuServiceTest {

	/**
	 * Filled on first use by call and then reused by every later call.
	 */
	private static String token;

	/**
	 * An instance field, so each test method, run on its own instance, gets its own language.
	 */
	private final String lang = "l" + UUID.randomUUID().toString().substring(0, 8);

	private static DWTestServer.Answer call(String method, String body) throws Exception {
		if (token == null) {
			token = DWTestServer.login("admin", "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9");
		}
		return DWTestServer.call("IMenuService", method, body, token);
	}

	private static JsonObject data(String method, String body) throws Exception {
		JsonObject result = call(method, body).body().getAsJsonObject();
		assertTrue(result.get("success").getAsBoolean(), result.toString());
		return result.get("data").getAsJsonObject();
	}

	/** posts a menu with one language row and answers its new id */
	private String post(String parentId, int sequence, String code) throws Exception {
		// The posted name equals the code, which the loop below uses to find the new row.
		data("post", """
				{"dataset": {"dw_menu": [{"parent_id": "%s", "sequence": %d, "code": "%s", "type": "category",
				  "dw_menu_language": [{"language": "%s", "name": "%s"}]}]}}""".formatted(parentId, sequence, code, lang, code));
		// Searches this test's language rows for the name. Codes are unique within a test, so the
		// first match belongs to the new menu.
		for (var row : data("getLanguage", "{\"language\": \"" + lang + "\"}").getAsJsonArray("dw_menu_language")) {
			if (row.getAsJsonObject().get("name").getAsString().equals(code)) {
				return row.getAsJsonObject().get("menu_id").getAsString();
			}
		}
		throw new AssertionError(code + " not posted");
	}

	private JsonArray children(String id) throws Exception {
		// getTree nests the children under a dw_menu object inside the root row, so the child
		// array sits two levels down.
		JsonObject root = data("getTree", "{\"ids\": [\"" + id + "\"]}").getAsJsonArray("dw_menu").get(0).getAsJsonObject();
		return root.getAsJsonObject("dw_menu").getAsJsonArray("dw_menu");
	}

	private static String codes(JsonArray rows) {
		StringBuilder codes = new StringBuilder();
		// Renders each row as its code followed by its sequence, space separated; for example B at
		// 1 and A at 2 give "B1 A2".
		rows.forEach(row -> codes.append(row.getAsJsonObject().get("code").getAsString())
				.append(row.getAsJsonObject().get("sequence").getAsInt()).append(' '));
		return codes.toString().trim();
	}

	@Test
	void postTreeDragPutAndGet() throws Exception {
		String parent = post("", 1, "P");
		String a = post(parent, 1, "A");
		String b = post(parent, 1, "B");
		// a later post at the same place moves the siblings from that sequence on
		assertEquals("B1 A2", codes(children(parent)));

		// Dragging a to sequence 1 under the same parent moves b down to 2.
		data("putDrag", """
				{"dataset": {"dw_menu": [{"id": "%s", "parent_id": "%s", "sequence": 1, "version": 1, "$state": "U"}]}}""".formatted(a, parent));
		assertEquals("A1 B2", codes(children(parent)));

		// Version 9 does not match the stored version, so the update is refused. The failure comes
		// back in the body with success false, not as an HTTP error.
		JsonObject stale = call("put", """
				{"dataset": {"dw_menu": [{"id": "%s", "code": "X", "version": 9, "$state": "U"}]}}""".formatted(b)).body().getAsJsonObject();
		assertFalse(stale.get("success").getAsBoolean());
		assertEquals("id not exist", stale.get("message").getAsString());

		// One request updates the menu row and creates a parameter row; the answer counts the two
		// separately.
		JsonObject put = data("put", """
				{"dataset": {"dw_menu": [{"id": "%s", "code": "P2", "version": 1, "$state": "U",
				  "dw_menu_parameter": [{"menu_id": "%s", "param_name": "k", "param_value": "v", "$state": "C"}]}]}}""".formatted(parent, parent));
		assertEquals(1, put.get("updatedCount").getAsInt());
		assertEquals(1, put.get("insertedCount").getAsInt());

		JsonObject got = data("get", "{\"ids\": [\"" + parent + "\"]}");
		assertEquals(1, got.size());
		JsonObject row = got.getAsJsonArray("dw_menu").get(0).getAsJsonObject();
		assertEquals("P2", row.get("code").getAsString());
		// The successful put raised the version by one, from 1 to 2.
		assertEquals(2, row.get("version").getAsInt());
		// The language row keeps its original name; changing the code does not touch it.
		assertEquals("P", row.getAsJsonArray("dw_menu_language").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("v", row.getAsJsonArray("dw_menu_parameter").get(0).getAsJsonObject().get("param_value").getAsString());
	}

	@Test
	void deleteTakesLanguageParameterAndChildRows() throws Exception {
		String parent = post("", 1, "P");
		String child = post(parent, 1, "C");
		// a child edited once no longer has the parent's version
		data("put", """
				{"dataset": {"dw_menu": [{"id": "%s", "url": "u", "version": 1, "$state": "U"}]}}""".formatted(child));
		// A parameter row sent without a $state still goes through put; the delete below must
		// remove it along with the menu.
		data("put", """
				{"dataset": {"dw_menu_parameter": [{"menu_id": "%s", "param_name": "k", "param_value": "v"}]}}""".formatted(parent));

		// Only the parent's id and version are sent, yet the child, language and parameter rows
		// all go with it.
		data("delete", "{\"dataset\": {\"dw_menu\": [{\"id\": \"" + parent + "\", \"version\": 1, \"$state\": \"D\"}]}}");
		assertEquals(0, data("get", "{\"ids\": [\"" + parent + "\"]}").getAsJsonArray("dw_menu").size());
		assertEquals(0, data("get", "{\"ids\": [\"" + child + "\"]}").getAsJsonArray("dw_menu").size());
		assertEquals(0, data("getLanguage", "{\"language\": \"" + lang + "\"}").getAsJsonArray("dw_menu_language").size());
		// The parameter table is read directly through the dw-dao bean from the Spring context.
		DWDao dao = (DWDao) SpringContextUtils.getBean("dw-dao");
		assertEquals(0, dao.select("select * from dw_menu_parameter where menu_id = ?", parent).size());
	}

	@Test
	void emptyDataSetIsRefused() throws Exception {
		DWTestServer.Answer answer = call("post", "{\"dataset\": {}}");
		assertEquals(400, answer.status());
		// An empty dataset object is refused with status 400 and this exact message.
		assertEquals("dataset is null or empty!", answer.body().getAsJsonObject().get("errorMessage").getAsString());
	}
}
