/*
 * Checks end to end that function permissions posted for a user decide which menus that user sees.
 * As admin, the test posts four menus, then posts permission lists for two users through postIAM.
 * It then reads back codes and menu trees under each user's token. The menu and permissions
 * helpers build the JSON bodies, and data asserts status 200 before unwrapping the data field. A
 * random eight-character prefix keeps the menu codes apart from rows left by other runs.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class FunctionPermissionServiceTest {

	/**
	 * Builds one menu row in create state with an empty parent and a single en_US language row
	 * whose name equals the code, so the tree output can be searched for the code in quotes.
	 */
	private static String menu(String type, String code, int sequence) {
		return "{\"$state\":\"C\",\"parent_id\":\"\",\"sequence\":" + sequence + ",\"type\":\"" + type + "\",\"code\":\"" + code
				+ "\",\"dw_menu_language\":[{\"$state\":\"C\",\"language\":\"en_US\",\"name\":\"" + code + "\"}]}";
	}

	private static String permissions(String userCode, String tenantId, String... codes) {
		StringBuilder list = new StringBuilder();
		for (String code : codes) {
			// Puts a comma before every entry but the first. With no codes the permission list
			// comes out empty, which the second postIAM relies on. Each name is the code with an n
			// in front, which the later name assertion checks.
			list.append(list.length() == 0 ? "" : ",").append("{\"authorityCode\":\"" + code + "\",\"authorityName\":\"n" + code + "\"}");
		}
		return "{\"locale\":\"en_US\",\"userCode\":\"" + userCode + "\",\"appId\":\"DWSys\",\"tenantId\":\"" + tenantId + "\",\"permissionList\":[" + list + "]}";
	}

	private static JsonElement data(String service, String method, String body, String token) throws Exception {
		DWTestServer.Answer answer = DWTestServer.call(service, method, body, token);
		// The answer body is the failure message, so a non-200 status shows what the server
		// returned.
		assertEquals(200, answer.status(), answer.body().toString());
		return answer.body().getAsJsonObject().get("data");
	}

	@Test
	void postedCodesGiveOnlyTheirMenus() throws Exception {
		String id = UUID.randomUUID().toString().substring(0, 8);
		String a = id + "A", b = id + "B", category = id + "C", url = id + "U";
		String admin = DWTestServer.login("admin", "240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9");
		String jane = DWTestServer.login("jane", "a035baf76a984da32eddaadf4b07af343da61e2810d45306e6fb6c5fe68aeeaf");
		String lee = DWTestServer.login("lee", "d4bac895184b3fac8b1c85d143e2e3fceb4ac233c231e41ea7e6e363ef3b2177");
		data("IMenuService", "post", "{\"dataset\":{\"dw_menu\":[" + menu("category", category, 1) + "," + menu("function", a, 2) + ","
				+ menu("function", b, 3) + "," + menu("externalUrl", url, 4) + "]}}", admin);

		// lee's list is replaced by an empty one
		data("IFunctionPermissionService", "postIAM", "{\"locale\":\"en_US\",\"queryInfoMap\":[" + permissions("jane", "T200", a) + ","
				+ permissions("lee", "T300", b) + "]}", admin);
		data("IFunctionPermissionService", "postIAM", "{\"locale\":\"en_US\",\"queryInfoMap\":[" + permissions("lee", "T300") + "]}", admin);

		// An empty code filter answers every code granted to this user; only a was granted, so
		// exactly one entry comes back.
		JsonArray codes = data("IFunctionPermissionService", "get", "{\"code\":[]}", jane).getAsJsonArray();
		assertEquals(1, codes.size());
		assertEquals(a, codes.get(0).getAsJsonObject().get("code").getAsString());
		assertEquals("n" + a, codes.get(0).getAsJsonObject().get("name").getAsString());
		// Asking for b, granted only to the other user, yields an empty array rather than an
		// error.
		assertEquals(0, data("IFunctionPermissionService", "get", "{\"code\":[\"" + b + "\"]}", jane).getAsJsonArray().size());

		String tree = data("IMenuService", "getAuthority", "{}", jane).toString();
		// The category and the external URL menu appear although no permission names them, while
		// the ungranted function b is left out.
		assertTrue(tree.contains("\"" + a + "\"") && tree.contains("\"" + category + "\"") && tree.contains("\"" + url + "\""), tree);
		assertFalse(tree.contains("\"" + b + "\""), tree);
		// getMenu with an empty query map must render exactly the same tree as getAuthority.
		assertEquals(tree, data("IFunctionPermissionService", "getMenu", "{\"queryInfoMap\":{}}", jane).toString());
		// jane has no codes of another app
		assertTrue(data("IFunctionPermissionService", "getMenu", "{\"queryInfoMap\":{\"product\":\"DWReport\"}}", jane).isJsonNull());

		// With an empty permission list both tree calls answer JSON null, not an empty array.
		assertTrue(data("IMenuService", "getAuthority", "{}", lee).isJsonNull());
		assertTrue(data("IFunctionPermissionService", "getMenu", "{\"queryInfoMap\":{}}", lee).isJsonNull());
	}
}
