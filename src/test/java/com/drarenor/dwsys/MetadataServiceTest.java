/*
 * Reads table, field and UI metadata from IMetadataService without a token and checks their shape
 * for the dw_menu table and the DWSYS_MENU program.
 */
package com.drarenor.dwsys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.DWTestServer;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

public class MetadataServiceTest {

	private static DWTestServer.Answer call(String method, String body) throws Exception {
		return DWTestServer.call("IMetadataService", method, body);
	}

	@Test
	void tableAndFieldMetadata() throws Exception {
		JsonObject table = call("getTableFieldsMetadata", "{\"tableName\": \"dw_menu\"}").body().getAsJsonObject();
		assertEquals("dw_menu", table.get("name").getAsString());
		// dw_menu is expected to have eleven fields, so adding or removing a column changes this
		// count.
		assertEquals(11, table.getAsJsonArray("fields").size());
		// the relationships to the language and parameter tables come out without their owner
		assertTrue(table.toString().contains("\"detailTableName\":\"dw_menu_language\""), table.toString());

		// The field name is matched regardless of case: VERSION finds the field named version.
		JsonObject field = call("getTableFieldsMetadata", "{\"tableName\": \"dw_menu\", \"fieldName\": \"VERSION\"}").body().getAsJsonObject();
		assertEquals("version", field.get("name").getAsString());
		// The version field carries the rdbms.versioncontrol attribute somewhere in its JSON.
		assertTrue(field.toString().contains("rdbms.versioncontrol"), field.toString());

		DWTestServer.Answer unknown = call("getTableFieldsMetadata", "{\"tableName\": \"no_such_table\"}");
		// An unknown table answers status 500 with this message, not 400.
		assertEquals(500, unknown.status());
		assertEquals("Can't find this Metadata(no_such_table)!", unknown.body().getAsJsonObject().get("errorMessage").getAsString());
	}

	@Test
	void uiMetadata() throws Exception {
		JsonObject ui = call("getUIMetadata", "{\"programNo\": \"DWSYS_MENU\"}").body().getAsJsonObject();
		assertEquals("DWSYS_MENU", ui.get("name").getAsString());
		JsonObject code = ui.getAsJsonObject("tables").getAsJsonObject("dw_menu").getAsJsonObject("code");
		// UI attributes are flat keys containing dots, read with get rather than nested lookups.
		assertEquals(64, code.get("ui.length").getAsInt());
		assertEquals(false, code.get("ui.nullable").getAsBoolean());
		assertTrue(ui.getAsJsonObject("tables").has("dw_menu_language"));
	}
}
