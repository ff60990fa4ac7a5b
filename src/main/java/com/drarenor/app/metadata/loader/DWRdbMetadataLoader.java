/*
 * Builds relational table metadata from three configuration tables: dw_rdbms_fields gives the
 * columns, dw_rdbms_tables an optional display name and description, and dw_rdbms_relations the
 * joins. load turns each column row into a typed field via generateDWRdbmsField, creates the
 * metadata, attaches description attributes and fields, adds it to DWMetadataContainer and then
 * attaches relationship attributes. Every query goes through select, which fetches the Spring
 * QueryRunner bean and wraps any failure in DWMetadataException. The instance registers itself
 * with DWMetadataLoaderManager on construction.
 */
package com.drarenor.app.metadata.loader;

import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.DWValueAttribute;
import com.drarenor.app.metadata.exceptions.DWMetadataException;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.rdbms.DWRdbmsAttributes;
import com.drarenor.app.metadata.rdbms.DWRdbmsField;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.metadata.rdbms.DWRdbmsRelationshipAttribute;
import com.drarenor.app.metadata.rdbms.DWRdbmsUtils;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;

public class DWRdbMetadataLoader extends DWMetadataLoader<DWRdbmsMetadata> {

	/**
	 * Column names read from each dw_rdbms_fields row when building fields.
	 */
	private static final String FIELD_METADATA_TABLE_NAME = "TABLE_NAME";
	private static final String FIELD_METADATA_FIELD_NAME = "FIELD_NAME";
	private static final String FIELD_METADATA_FIELD_TYPE = "FIELD_TYPE";
	private static final String FIELD_METADATA_IS_KEY = "IS_KEY";
	private static final String FIELD_METADATA_NULLABLE = "NULLABLE";
	private static final String FIELD_METADATA_SIZE = "SIZE";
	private static final String FIELD_METADATA_SCALE = "SCALE";
	private static final String FIELD_METADATA_IS_VERSION = "IS_VERSION";
	private static final String FIELD_METADATA_IS_AUTO_INCREMENT = "IS_AUTO_INCREMENT";

	/**
	 * Registering here means a second construction throws DWMetadataException from registerLoader.
	 */
	public DWRdbMetadataLoader() {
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
		// The QueryRunner is looked up from the Spring context on every call, so the
		// dw-queryRunner bean must exist before any load.
		QueryRunner queryRunner = (QueryRunner) SpringContextUtils.getBean("dw-queryRunner");
		try {
			return queryRunner.query(statement, new MapListHandler(), params);
		} catch (Exception e) {
			// Any query failure, checked or not, surfaces as DWMetadataException with the cause
			// kept.
			throw new DWMetadataException("load failed!", e);
		}

	}
	
	/**
	 * 將下sql指令獲得表結構List<Map<String,Object>>的結果
	 * 表結構來自於dw_rdbms_fields
	 * @param tableNo,需查看結構的table_name
	 * @return java.util.List<Map<String,Object>>_tableStructure,取得的結果
	 */
	private static List<Map<String, Object>> getTableStructure(String tableNo){
		String structureSql = "SELECT * FROM dw_rdbms_fields WHERE 1=1"
				             + " AND TABLE_NAME= ?";
		return select(structureSql,tableNo);
	}
	
	/**
	 * 將下sql指令獲得表關係List<Map<String,Object>>的結果
	 * 關係來自於dw_rdbms_relations
	 * @param tableNo,主表的table_name
	 * @return java.util.List<Map<String,Object>>_tableRelationship,取得的結果
	 */
	private static List<Map<String,Object>> getTableRelationship(String tableNo){
		String relationSql="SELECT * FROM dw_rdbms_relations WHERE 1=1"
                +" AND PRIMARY_TABLE_NO= ?"
                +"  ";
           return select(relationSql,tableNo);
	}
	
	/**
	 * 將下sql指令獲得表描述List<Map<String,Object>>的結果
	 * 表描述來自於dw_rdbms_tables
	 * @param tableNo,需查看描述的table_name
	 * @return java.util.List<Map<String,Object>>_tableInfo,取得的結果
	 */
	private static List<Map<String,Object>> getTableDescription(String tableNo){
   String sql="SELECT table_display_name,table_description FROM dw_rdbms_tables";
		  sql+=" WHERE 1=1"
		      +" AND table_name= ?"
		      +"  ";
		      return select(sql,tableNo);
	}
	
	/**
	 * 創建關聯屬性And設置一對多NtoN及Name生成DWRdbmsRelationshipAttribute
	 * @param tableNo,主表的table_name
	 * @param tableMetadata,需設置的DWRdbmsMetadata
	 */
	private static DWRdbmsMetadata buildDWRelationshipAttributes(String tableNo ,DWRdbmsMetadata tableMetadata) {
		List<Map<String,Object>> relationship=null;
		 // The relation query runs up to three times here: twice for the check and once for the
		 // loop.
		 if(null!=getTableRelationship(tableNo) && !getTableRelationship(tableNo).isEmpty()) {
    	   relationship =getTableRelationship(tableNo);
    	   // One relationship attribute is added per dw_rdbms_relations row, pointing at that
    	   // row's REFERENCE_TABLE_NO; a null in REFERENCE_TABLE_NO, PRIMARY_TABLE_PK or
    	   // REFERENCE_TABLE_PK throws NullPointerException.
    	   for(Map<String,Object> relationMap:relationship) {
    		   DWRdbmsRelationshipAttribute relationshipAttribute=new DWRdbmsRelationshipAttribute(
    				   tableMetadata,relationMap.get("REFERENCE_TABLE_NO").toString());
 	       relationshipAttribute.setName(DWRdbmsRelationshipAttribute.NAME);//設置名稱
    	   String[] primaryTablePKArr= relationMap.get("PRIMARY_TABLE_PK").toString().split(",");//分割字串
    	   String[] referenceTablePKArr=relationMap.get("REFERENCE_TABLE_PK").toString().split(",");//分割字串
    	   // Keys pair by position: PRIMARY_TABLE_PK "A,B" with REFERENCE_TABLE_PK "X,Y" gives
    	   // join columns A→X and B→Y, while "A,B" with "X" throws here, though attributes from
    	   // earlier rows stay added.
    	   if(primaryTablePKArr.length!=referenceTablePKArr.length) throw new DWMetadataException("PK數量設定錯誤!!");
    	   for(int i=0;i<primaryTablePKArr.length;i++) {
    		   relationshipAttribute.addJoinColumn(primaryTablePKArr[i],referenceTablePKArr[i]);
    	   }
    	   tableMetadata.addAttribute(relationshipAttribute);
    	      }
    	// The same tableMetadata instance is returned in both branches, changed only when
    	// relations exist.
    	return tableMetadata;
     }else return tableMetadata;
	}
	
	/**
	 * 解析指定的字串值並將其轉換成布林值。
	 *
	 * @param key      指定的鍵名，用於從 valueMap 中提取值
	 * @param valueMap 包含鍵值對的 Map 對象
	 * @return 如果對應的值為 "Y"（不區分大小寫），則返回 true；否則返回 false
	 */
	private static boolean parseStringValueToBoolean(String key, Map<String, Object> valueMap) {
	    boolean result = false;
	    // A missing key gives null and so false; only "Y" in any case, e.g. "y", gives true. A
	    // non-String value fails the cast with ClassCastException.
	    String value = (String) valueMap.get(key); // 從 valueMap 中取得指定鍵名的值
	    if ("Y".equalsIgnoreCase(value)) { // 判斷值是否為 Y
	        result = true;
	    }
	    return result;
	}

	/**
	 * 將字符串值解析為整數。
	 *
	 * @param key      用於從映射中獲取值的鍵
	 * @param valueMap 一個包含字符串類型的值的映射
	 * @return 如果映射中對應鍵的值為非空字符串，則返回解析後的整數；否則返回 0
	 * @throws NumberFormatException 如果映射中對應鍵的值無法解析為整數
	 */
	private static int parseStringValueToInt(String key, Map<String, Object> valueMap) {
	    // Same cast rule as parseStringValueToBoolean: "12" gives 12, null or "" gives 0, and
	    // "12.5" or " 12" throws NumberFormatException.
	    String value = (String) valueMap.get(key);
	    if (value != null && !value.isEmpty()) {
	        return Integer.parseInt(value);
	    }
	    return 0;
	}


	/**
	 * Generates an array of DWRdbmsField objects from a list of column metadata.
	 * Each element in the input list is a map representing a column in the table, 
	 * with metadata such as field type, field name, whether it is a key, whether it is nullable, and its size.
	 * @param tableStructure A list of maps, where each map contains metadata about a column in the table.
	 * @return An array of DWRdbmsField objects representing the fields of the table.
	 */
	public static DWRdbmsField[] generateDWRdbmsField(List<Map<String, Object>> tableStructure) {
	    // One slot per row, filled in row order, so field order follows the query result.
	    DWRdbmsField[] structureFields = new DWRdbmsField[tableStructure.size()];
	    int index = 0;
	    for (Map<String, Object> map : tableStructure) {
	        // FIELD_TYPE and FIELD_NAME must be present, or NullPointerException; lowercasing
	        // makes "VARCHAR" match "varchar".
	        String fieldType = map.get(FIELD_METADATA_FIELD_TYPE).toString().toLowerCase();
	        String fieldName = map.get(FIELD_METADATA_FIELD_NAME).toString();
	        boolean isKey = parseStringValueToBoolean(FIELD_METADATA_IS_KEY, map);
	        boolean nullable = parseStringValueToBoolean(FIELD_METADATA_NULLABLE, map);
	        int size = parseStringValueToInt(FIELD_METADATA_SIZE, map);

	        switch (fieldType) {
	            case "char":
	            case "varchar":
	            case "tinytext":
	            case "text":
	            case "mediumtext":
	            case "longtext":
	            case "json":
	                // 處理字符串類型
	                structureFields[index] = DWRdbmsUtils.createStringField(fieldName, size, nullable, isKey);
	                break;
	            case "number":
	            case "float":
	            case "double":
	            case "decimal":
	                // 處理數字類型
	                int scale = parseStringValueToInt(FIELD_METADATA_SCALE, map);
	                // Scale decides the kind: SIZE "10" with SCALE "2" gives a decimal field of
	                // size 10 and scale 2, while SCALE missing or "0" gives an integer field,
	                // which unlike the decimal call also receives nullable and isKey.
	                if (scale > 0) {
	                    structureFields[index] = DWRdbmsUtils.createDecimalField(fieldName, size, scale);
	                } else {
	                    structureFields[index] = DWRdbmsUtils.createIntegerField(fieldName, size, nullable, isKey);
	                }
	                break;
	            case "tinyint":
	            case "smallint":
	            case "mediumint":
	            case "int":
	            case "bigint":
	            case "bit":
	            // time, year and timestamp are built as integer fields too, using the row's size.
	            case "time":
	            case "year":
	            case "timestamp":
	                // 處理整數類型
	                structureFields[index] = DWRdbmsUtils.createIntegerField(fieldName, size, nullable, isKey);
	                break;
	            case "date":
	                // 處理日期類型
	                structureFields[index] = DWRdbmsUtils.createDateField(fieldName, nullable, isKey);
	                break;
	            case "datetime":
	                // 處理日期/時間類型
	                structureFields[index] = DWRdbmsUtils.createDatetimeField(fieldName, nullable, isKey);
	                break;
	            // Binary types are constructed directly, passing fieldName twice and a scale of 0.
	            case "binary":
	            case "varbinary":
	            case "tinyblob":
	            case "blob":
	            case "mediumblob":
	            case "longblob":
	                // 處理二進制類型
	                structureFields[index] = new DWRdbmsField(fieldName,fieldName,size,0,nullable,isKey);
	                break;
	            default:
	                // One unsupported type aborts the whole array, so load throws before any
	                // metadata is created.
	                throw new DWMetadataException("This field type [" +fieldType+ "] is not supported!");
	        }

	        // Version and auto-increment flags are applied after the type-specific field is built,
	        // for any type.
	        if(parseStringValueToBoolean(FIELD_METADATA_IS_VERSION,map)) structureFields[index].setVersionControl();
	        if(parseStringValueToBoolean(FIELD_METADATA_IS_AUTO_INCREMENT,map)) structureFields[index].setAutoIncrement();

	        index++;
	    }
	    return structureFields;
	}

	@Override
	public DWRdbmsMetadata load(String name) {
		List<Map<String, Object>> tableStructure = null;

		// No column rows means the table is unknown and ends in DWMetadataNotFoundException; the
		// column query can run up to three times.
		if(null!=getTableStructure(name) && !getTableStructure(name).isEmpty()) {
			//當表結構有設定時
			tableStructure=getTableStructure(name);
			// Fields are built before the metadata object, so an unsupported type fails before
			// anything is created or added to the container.
			DWRdbmsField[] structureFields = generateDWRdbmsField(tableStructure);
			DWRdbmsMetadata tableMetadata = DWRdbmsUtils.createMetadata(name);
			List<Map<String, Object>> tableInfo = null;
			// With no dw_rdbms_tables row neither description attribute is added.
			if (null != getTableDescription(name) && !getTableDescription(name).isEmpty()) {
				tableInfo = getTableDescription(name);
				// Only the first row is used; a null display name or description becomes an
				// empty-string attribute rather than being skipped.
				Map<String, Object> tableInfoMap = tableInfo.get(0);
				
				//如果table_display_name和table_description 不是null的時候
				//取資料。不是的話設定為 ""
				
				tableMetadata.addAttribute(DWValueAttribute.create(null!=tableInfoMap.get("table_display_name") ? tableInfoMap.get("table_display_name") : "", DWRdbmsAttributes.RDBMS_TABLE_DISPLAYNAME));
				tableMetadata.addAttribute(DWValueAttribute.create(null!=tableInfoMap.get("table_description") ? tableInfoMap.get("table_description") : "", DWRdbmsAttributes.RDBMS_TABLE_DESCRIPTION));
				}
			for (int i = 0; i < structureFields.length; i++) {
				//add到tableMetadata內
				tableMetadata.addField(structureFields[i]);
			}
			// The container gets the metadata before relationships are attached;
			// buildDWRelationshipAttributes adds them to this same instance, and a key-count
			// mismatch there throws after this add.
			DWMetadataContainer.add(tableMetadata);
			return buildDWRelationshipAttributes(name, tableMetadata);
		}else 
			//當表結構沒有設定時
			throw new DWMetadataNotFoundException(name);
	}

}
