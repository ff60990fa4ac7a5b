/*
 * Reads field metadata from DWMetadataContainer: table metadata by table name, and UI metadata by
 * program number. The UI read groups the program's fields by their "ui.tableName" attribute into a
 * map holding the program name, a resource value and, per table, each field's length, nullable,
 * format and enum settings. Both getUIFieldsMetadata overloads return null.
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.metadata.DWField;
import com.drarenor.app.metadata.DWMetadata;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.DWValueAttribute;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.metadata.ui.DWUIAttributes;
import com.drarenor.app.metadata.ui.DWUIMetadata;
import com.drarenor.dwsys.service.IMetadataService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MetadataService implements IMetadataService{
	@Override
	public Object getTableFieldsMetadata(String tableName) throws Exception {
		return DWMetadataContainer.get(tableName, DWRdbmsMetadata.class);
	}
	
	@Override
	public Object getTableFieldsMetadata(String tableName, String fieldName) throws Exception {
		// The table metadata must exist; a null result makes the getField call throw
		// NullPointerException.
		DWMetadata metadata = DWMetadataContainer.get(tableName, DWRdbmsMetadata.class);
		return metadata.getField(fieldName);
	}
	
	@Override
	public Object getUIFieldsMetadata(String tableName, String programNo) throws Exception {
		return null;
	}
	
	@Override
	public Object getUIFieldsMetadata(String tableName, String programNo, String fieldName) throws Exception {
		return null;
	}
	
	@Override
	public Object getUIMetadata(String programNo) throws Exception {
		DWUIMetadata metadata = DWMetadataContainer.getUIMetadata(programNo, DWUIMetadata.class);
		Map resultMap = new HashMap<>();
		resultMap.put("name", programNo);
		
		Set<String> tableNameSet = new HashSet<String>();
		for(DWField field : metadata.getFields()) {
			// Every field must carry a "ui.tableName" attribute with a value; the set holds each
			// table name once.
			tableNameSet.add(((DWValueAttribute<?>) field.getAttribute("ui.tableName")).getValue().toString());
		}
		
		Iterator iterator = tableNameSet.iterator();
		Map<String, Object> tables = new HashMap<String, Object>();
		while(iterator.hasNext()) {
			tables.put(iterator.next().toString(), new HashMap<String, Object>());
		}
		
		// Each table scans the full field list again, so the work grows with tables times fields.
		for(String key : tables.keySet()) {		
			Map<String, Object> tableMap = (Map) tables.get(key);
			for(DWField field : metadata.getFields()) {
				if(((DWValueAttribute<?>) field.getAttribute("ui.tableName")).getValue().toString().equals(key)) {
					Map fieldMap = new HashMap<>();
					// Each field must carry length, nullable, format and enum attributes, since
					// every one is dereferenced without a check.
					fieldMap.put(DWUIAttributes.UI_LENGTH , ((DWValueAttribute<Double>) field.getAttribute(DWUIAttributes.UI_LENGTH)).getValue());
					fieldMap.put(DWUIAttributes.UI_NULLABLE , ((DWValueAttribute<Boolean>) field.getAttribute(DWUIAttributes.UI_NULLABLE)).getValue());
					fieldMap.put(DWUIAttributes.UI_FORMAT, ((DWValueAttribute<String>) field.getAttribute(DWUIAttributes.UI_FORMAT)).getValue());
					fieldMap.put(DWUIAttributes.UI_ENUM , ((DWValueAttribute<Map>) field.getAttribute(DWUIAttributes.UI_ENUM)).getValue());										
					
					// Resource is overwritten for each matched field, so the value kept comes from
					// the last field visited. Tables are visited in HashMap key order.
					resultMap.put("resource", ((DWValueAttribute<String>) field.getAttribute(DWUIAttributes.UI_RESOURCE)).getValue());					
					tableMap.put(field.getName(), fieldMap);									
				}
			}		
			tables.put(key, tableMap);
		}
		
		resultMap.put("tables", tables);
		return resultMap;
	}
}
