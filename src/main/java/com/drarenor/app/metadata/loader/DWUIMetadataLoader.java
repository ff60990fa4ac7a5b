/*
 * Builds UI field metadata for one operation from dw_ui_metadata rows. load queries rows by
 * operation_id through select, turns each row into a DWUIField via generateDWUIField and adds them
 * to a new DWUIMetadata, which is returned without being added to any container. The instance
 * registers itself with DWMetadataLoaderManager on construction.
 */
package com.drarenor.app.metadata.loader;

import com.drarenor.app.metadata.exceptions.DWMetadataException;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.ui.DWUIField;
import com.drarenor.app.metadata.ui.DWUIMetadata;
import com.drarenor.app.metadata.ui.DWUIMetadataUtils;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;

public class DWUIMetadataLoader extends DWMetadataLoader<DWUIMetadata> {

	public DWUIMetadataLoader() {
		DWMetadataLoaderManager.registerLoader(this);
	}
	
	/**
	 * 執行sql語法並回傳結果
	 * 
	 * @param statement,             預執行的sql
	 * @param params,                需代入參數
	 * @return java.util.List<Map<String,Object>>_result,取得的結果       
	 */
	private static List<Map<String, Object>> select(String statement, Object... params) throws DWMetadataException {
		// The dw-queryRunner bean is fetched on every call, and any failure becomes
		// DWMetadataException with its cause.
		QueryRunner queryRunner = (QueryRunner) SpringContextUtils.getBean("dw-queryRunner");
		try {
			return queryRunner.query(statement, new MapListHandler(), params);
		} catch (Exception e) {
			throw new DWMetadataException("load failed!", e);
		}

	}
	/**
	 * 將下sql指令獲得UI的內容List<Map<String,Object>>的結果
	 * 內容來自於dw_ui_metadata
	 * @param programNo,需查看的operation_id
	 * @return java.util.List<Map<String,Object>>_uiTable,取得的結果
	 */
	private static List<Map<String, Object>> getUIMetadataTable(String programNo){
    String sql="SELECT operation_id,table_name,field_id,length,nullable,format,enum,resource";
          sql+=" FROM dw_ui_metadata";
          sql+=" WHERE 1=1"
          +" AND operation_id=?"
          +" ";
          
		return select(sql,programNo);
	}


	@Override
	public DWUIMetadata load(String name) {
		List<Map<String, Object>> uiTable = null;
		// No rows for the operation means DWMetadataNotFoundException; the query may run up to
		// three times.
		if(null!=getUIMetadataTable(name) && !getUIMetadataTable(name).isEmpty()) {
			uiTable=getUIMetadataTable(name);
			DWUIField[] uiFields = generateDWUIField(uiTable);
			DWUIMetadata uiMetadata = DWUIMetadataUtils.createMetadata(name);
			for (int i = 0; i < uiFields.length; i++) {
				//add到uiMetadata內
				uiMetadata.addField(uiFields[i]);
			}
			return uiMetadata;
		}else throw new DWMetadataNotFoundException(name);
	}
	
	/**
	 * 依dw_ui_metadata的查詢結果生成DWUIField陣列
	 * @param uiTable,dw_ui_metadata的查詢結果
	 * @return DWUIField[],生成的欄位
	 */
	public static DWUIField[] generateDWUIField(List<Map<String,Object>> uiTable){
		// One field per row, filled in query order.
		DWUIField[] uiFields=new DWUIField[uiTable.size()];
		int index = 0;
		for (Map<String, Object> map : uiTable) {
			// operation_id, field_id and table_name are required, a null throwing
			// NullPointerException. A null length stays null, otherwise it must parse as an
			// integer, e.g. "20" gives 20 while "20.0" throws NumberFormatException. Nullable
			// defaults to true and is false only for exactly "N", so "n" counts as nullable.
			// format, enum and resource pass through as strings or null.
			uiFields[index]=DWUIMetadataUtils.createUIField(
					map.get("operation_id").toString(),//programNo
					map.get("field_id").toString(),//field_id
					map.get("table_name").toString(),//table_name
					(null!=map.get("length"))?
							Integer.valueOf(map.get("length").toString()):null,//length
					(null==map.get("nullable"))?true:!map.get("nullable").toString().equals("N"),//nullable
					(null!=map.get("format"))?map.get("format").toString():null,//format
					(null!=map.get("enum"))?map.get("enum").toString():null,//enumValue
					(null!=map.get("resource"))?map.get("resource").toString():null//resource
					);
			index++;
		}
		
		return uiFields;
	}

}
