/*
 * Builds one shared Gson for the program's JSON: dates use yyyy-MM-dd HH:mm:ss, nulls are written,
 * and stack frames become strings. DataSetAdapter turns a data set into an object of table names
 * mapped to row arrays and back again. It recurses through nested detail arrays and registers each
 * detail table in the same data set. QueryElementAdapter maps condition trees, recursing through
 * groups down to field conditions.
 */
package com.drarenor.app.json.gson;

import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryElement;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.DWReferenceDataRowCollection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供统一设定的 Gson
 */
public class DWGsonProvider {

	/**
	 * Built once when the class loads; every getGson call returns this same instance.
	 */
	private static final Gson GSON = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.serializeNulls()
			.registerTypeAdapter(DWDataSet.class, new DataSetAdapter())
			.registerTypeHierarchyAdapter(DWQueryElement.class, new QueryElementAdapter())
			.registerTypeAdapter(StackTraceElement.class, (JsonSerializer<StackTraceElement>) (element, type, context) -> context.serialize(element.toString()))
			.create();

	public static Gson getGson() {
		return GSON;
	}

	/**
	 * {"表名": [{"栏位": 值, "$state": "C", "子表名": [子表的行]}]}; 子表的行也是数据集中该子表的行
	 */
	private static class DataSetAdapter implements JsonSerializer<DWDataSet>, JsonDeserializer<DWDataSet> {

		@Override
		public JsonElement serialize(DWDataSet dataSet, Type type, JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			// A detail table read from JSON is also a top-level table here. Its rows are therefore
			// written twice: nested under the master row and again under the table's own name.
			dataSet.getTables().forEach((name, table) -> json.add(name, rows(table.getRows(), context)));
			return json;
		}

		private JsonArray rows(List<DWDataRow> rows, JsonSerializationContext context) {
			JsonArray array = new JsonArray();
			for (DWDataRow row : rows) {
				JsonObject json = new JsonObject();
				// A row-list value, such as nested detail rows, recurses into rows. Any other
				// value goes through Gson, so a nested DWDataSet value passes through this adapter
				// again.
				row.getValues().forEach((column, value) -> json.add(column,
						value instanceof DWDataRowCollection ? rows((DWDataRowCollection) value, context) : context.serialize(value)));
				array.add(json);
			}
			return array;
		}

		@Override
		public DWDataSet deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			DWDataSet dataSet = new DWDataSet();
			// Each top-level member must be an array of objects. A non-object root or a non-array
			// member throws from getAsJsonObject or getAsJsonArray.
			for (Map.Entry<String, JsonElement> table : json.getAsJsonObject().entrySet()) {
				// newTable reuses a table already created for a nested detail array, so rows from
				// both places collect in one table.
				DWDataTable dataTable = dataSet.newTable(table.getKey());
				for (JsonElement row : table.getValue().getAsJsonArray()) {
					row(dataSet, dataTable, row.getAsJsonObject(), context);
				}
			}
			return dataSet;
		}

		private DWDataRow row(DWDataSet dataSet, DWDataTable table, JsonObject json, JsonDeserializationContext context) {
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> member : json.entrySet()) {
				JsonElement value = member.getValue();
				// An array counts as detail rows only when every element is an object. An empty
				// array also matches, because allMatch is true on empty input, so "items": []
				// becomes an empty detail list and a table named items.
				if (value.isJsonArray() && value.getAsJsonArray().asList().stream().allMatch(JsonElement::isJsonObject)) {
					DWDataTable detailTable = dataSet.newTable(member.getKey());
					DWReferenceDataRowCollection detailRows = new DWReferenceDataRowCollection();
					for (JsonElement detail : value.getAsJsonArray()) {
						// Recurses. Each detail row is also appended to detailTable through
						// newRow, so it lives both in this column and in the data set.
						detailRows.add(row(dataSet, detailTable, detail.getAsJsonObject(), context));
					}
					values.put(member.getKey(), detailRows);
				} else if (value.isJsonObject()) {
					// A nested object is read as a separate data set of its own, not merged into
					// dataSet.
					values.put(member.getKey(), deserialize(value, DWDataSet.class, context));
				} else {
					// Scalars and mixed arrays use Gson's plain Object mapping, so numbers come
					// back as Double and arrays as lists.
					values.put(member.getKey(), context.deserialize(value, Object.class));
				}
			}
			// The row is created only after all its columns are read, so nested detail rows reach
			// their table before their parent row. A row without $state gets C.
			return table.newRow(values);
		}
	}

	/**
	 * 条件组 {"joinOperator", "items"}; 栏位条件 {"name", "operator", "values"}
	 */
	private static class QueryElementAdapter implements JsonSerializer<DWQueryElement>, JsonDeserializer<DWQueryElement> {

		@Override
		public JsonElement serialize(DWQueryElement element, Type type, JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			// Anything that is not a condition group is cast to DWQueryField, so any other
			// DWQueryElement subtype ends in ClassCastException.
			if (element instanceof DWQueryCondition) {
				DWQueryCondition condition = (DWQueryCondition) element;
				JsonArray items = new JsonArray();
				// Items go through this method directly, so nested groups recurse without going
				// back through the context.
				condition.getItems().forEach(item -> items.add(serialize(item, type, context)));
				// Written by enum name; the reader compares it with OR, ignoring case.
				json.addProperty("joinOperator", condition.getJoinOperator().name());
				json.add("items", items);
			} else {
				DWQueryField field = (DWQueryField) element;
				json.addProperty("name", field.getName());
				json.add("operator", context.serialize(field.getOperator()));
				json.add("values", context.serialize(field.getValues()));
			}
			return json;
		}

		@Override
		public DWQueryElement deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			JsonObject object = json.getAsJsonObject();
			// An object without a name member is read as a condition group; one with a name is
			// read as a field condition.
			if (!object.has("name")) {
				DWQueryCondition condition = new DWQueryCondition();
				// A join operator other than OR, or a missing one, leaves the group's default join
				// unchanged.
				if (object.has("joinOperator") && "OR".equalsIgnoreCase(object.get("joinOperator").getAsString())) {
					condition.ORJoin();
				}
				if (object.has("items")) {
					object.getAsJsonArray("items").forEach(item -> condition.getItems().add(deserialize(item, type, context)));
				}
				return condition;
			}
			JsonElement values = object.get("values");
			JsonElement operator = object.get("operator");
			// The operator is the enum constant named by the string, or null when absent. Values
			// become an empty array when absent or null, the elements when given as an array, or a
			// one-element array otherwise. For example, "values": 5 gives [5.0].
			return new DWQueryField(object.get("name").getAsString(),
					operator == null || operator.isJsonNull() ? null : DWQueryValueOperator.valueOf(operator.getAsString()),
					values == null || values.isJsonNull() ? new Object[0]
							: values.isJsonArray() ? context.deserialize(values, Object[].class) : new Object[] { context.deserialize(values, Object.class) });
		}
	}
}
