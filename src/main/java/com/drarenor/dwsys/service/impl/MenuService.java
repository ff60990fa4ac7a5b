/*
 * Maintains a menu tree in dw_menu, where each row points at its parent through parent_id and is
 * ordered among its siblings by sequence, with language names and parameters held in child tables.
 * Every DWDataSetOperationOption built here turns tenant filtering off before the injected DWDao
 * runs. Inserts and drags first shift sibling sequences to open a slot, and deletes walk down the
 * tree so children are removed before the rows asked for. Tree reads query the children of each
 * row level by level, up to ten levels, and store each child dataset on its parent row under
 * "dw_menu". The authority reads first fetch the caller's permitted codes and then keep only rows
 * whose code is permitted or whose type is "category" or "externalUrl".
 */
package com.drarenor.dwsys.service.impl;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWDefaultParameters;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryInfoBuilder;
import com.drarenor.app.dao.DWQueryOrderby;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.DWReferenceDataRowCollection;
import com.drarenor.app.data.exceptions.DWDataOptimisticLockingException;
import com.drarenor.app.resource.DWResourceBundle;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.dwsys.service.IMenuService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class MenuService implements IMenuService {
	/**
	 * DAO shared by every method here, for both the generic dataset calls and the raw SQL updates.
	 */
	@Autowired
	@Qualifier("dw-dao")
	private DWDao dao;
	
	private final static String TABLE_MENU = "dw_menu";
	/**
	 * The "action" and "page" tables are removed from incoming datasets by post and put, so
	 * execute never writes them.
	 */
	private final static String TABLE_ACTION = "action";
	private final static String TABLE_PAGE = "page";
	private final static String TABLE_LANGUAGE = "dw_menu_language";
	private final static String TABLE_PARAMETER = "dw_menu_parameter";
	
	private final static String COLUMN_ID = "id";
	private final static String COLUMN_PARENT_ID = "parent_id";
	private final static String COLUMN_SEQUENCE = "sequence";
	private final static String COLUMN_MENU_ID = "menu_id";
	/**
	 * Row-state key; delete sets it to "d" on the row it builds for each child before passing that
	 * row back into delete.
	 */
	private final static String COLUMN_STATE = "$state";
	private final static String COLUMN_VERSION = "version";
	private final static String COLUMN_ICON_CLASS = "icon_class";
	private final static String COLUMN_DEFAULT_EXPAND = "default_expand";
	private final static String COLUMN_URL = "url";
	private final static String COLUMN_OPEN_MODE = "open_mode";
	private final static String COLUMN_TYPE = "type";
	private final static String COLUMN_CODE = "code";

	@Override
	public Object post(DWDataSet dataset) throws Exception {
		// A null dataset or one with no tables is rejected before anything is written.
		if (dataset == null || dataset.getTables().size() == 0) {
			throw new DWArgumentException("dataset", "dataset is null or empty!");
		}

		DWDataTable dwMenuTable = dataset.getTable(TABLE_MENU);
		dataset.getTables().remove(TABLE_ACTION);
		dataset.getTables().remove(TABLE_PAGE);		
		Object result = null;
		
		String parentId = null;
		double sequence = 0;
		// Each new menu row gets a fresh id, shifts its siblings and relinks its language rows.
		// All of this happens before execute runs.
		for(DWDataRow menuRow : dwMenuTable.getRows()) {
		    UUID uuid = UUID.randomUUID();
	        String newId = uuid.toString();
	        // The generated UUID replaces any id the client sent, which is why the language rows
	        // below must be pointed at it again.
	        menuRow.set(COLUMN_ID,  newId);
	        
	        parentId = (String)menuRow.get(COLUMN_PARENT_ID);	        
	        // This cast unboxes through Double, so sequence must arrive as a Double; an Integer
	        // value throws ClassCastException.
	        sequence = (double)menuRow.get(COLUMN_SEQUENCE);	     
	        // each new row moves down the siblings from its own place
	        dao.update("update dw_menu set sequence = sequence + ? where parent_id = ? and sequence >= ? -${tenantsid}", 1, parentId, sequence);
	        
   	        // The language rows hang off the menu row as a reference collection, and their menu_id
   	        // is pointed at the new id.
   	        DWReferenceDataRowCollection languageRows = (DWReferenceDataRowCollection)menuRow.get("dw_menu_language");
   	        for(DWDataRow langRow : languageRows) {
   	            langRow.set(COLUMN_MENU_ID, newId);
   	        }
		}
		
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		// The whole dataset is written in one execute, after all ids and sequences are in place.
		result = dao.execute(dataset, option);
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result); 
	}

	@Override
	public Object put(DWDataSet dataset) throws Exception {
		if (dataset == null || dataset.getTables().size() == 0) {
			throw new DWArgumentException("dataset", "dataset is null or empty!");
		}
		dataset.getTables().remove(TABLE_ACTION);
		dataset.getTables().remove(TABLE_PAGE);
		
		Object result = null;
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		try {
			result = dao.execute(dataset, option);
		} catch(DWDataOptimisticLockingException exception) {
			return DWServiceResultBuilder.build(false, "id not exist", result);
		}
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result);
	}

	@Override
	public Object delete(DWDataSet dataset) throws Exception {
		if (dataset == null || dataset.getTables().size() == 0) {
			throw new DWArgumentException("dataset", "dataset is null or empty!");
		}
		
		Object result = null;
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		// Deleting a menu row also removes its language and parameter rows.
		option.addCascadeDeleting(TABLE_MENU, TABLE_LANGUAGE);
		option.addCascadeDeleting(TABLE_MENU, TABLE_PARAMETER);
		
		// find childs id
		DWDataTable dwMenuTable = dataset.getTable(TABLE_MENU);
		DWDataSetOperationOption queryOption = new DWDataSetOperationOption();
		queryOption.setTenantEnabled(false);
		// For each row, its direct children are looked up by parent_id and deleted through a
		// recursive delete before this row. For A→B→C, delete(A) calls delete(B), which calls
		// delete(C); C is executed first, then B, then A. There is no depth limit here.
		for(DWDataRow menuRow : dwMenuTable.getRows()) {		        
	        String id = (String)menuRow.get(COLUMN_ID);
	        double versionNumber = ((Number)menuRow.get(COLUMN_VERSION)).doubleValue();	        
	        long version = Math.round(versionNumber);
	        
	        DWQueryInfo queryInfo = new DWQueryInfo();
	        queryInfo.addEqualInfo(COLUMN_PARENT_ID, id);
	        queryInfo.setTableName(TABLE_MENU);
			queryInfo.setSelectFields(Arrays.asList("id", COLUMN_VERSION));	
			// Only the id and version of each child are read, which is all the recursive delete
			// needs.
			DWDataSet querySet = dao.select(queryInfo, queryOption);
			
			for(DWDataRow subRow : querySet.getTable(TABLE_MENU).getRows()) {
			    String subId = (String)subRow.get("id");
			    
                DWDataSet subSet = new DWDataSet();
                Map<String, Object> subMap = new HashMap<>();
                subMap.put(COLUMN_STATE, "d");
                subMap.put("id", subId);
                // The child's version is passed on as stored, so execute's optimistic check
                // compares against the current value.
                subMap.put("version", subRow.get(COLUMN_VERSION));
                subSet.newTable(TABLE_MENU).newRow(subMap);
                DWServiceResult subResult = (DWServiceResult) delete(subSet);
                // On the first failed child deletion the method returns that failure at once, and
                // this call's own rows are not executed.
                if (!subResult.getSuccess()) {
                    return subResult;
                }
            }
		}		
		
		try {
			result = dao.execute(dataset, option);
		} catch(DWDataOptimisticLockingException exception) {
			return DWServiceResultBuilder.build(false, "id not exist", result);
		}
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result);
	}

	@Override
	public Object getTree(List<Object> ids) throws Exception {
		DWQueryInfo queryInfo = null;
		List<String> selectFields = Arrays.asList("id", COLUMN_TYPE, COLUMN_CODE, COLUMN_ICON_CLASS, COLUMN_SEQUENCE, COLUMN_VERSION);
		
		// With no ids the roots are read, meaning rows whose parent_id is ""; otherwise the listed
		// rows are matched on primary key "id".
		if (ids == null || ids.size() == 0) {
			queryInfo = new DWQueryInfo();
			queryInfo.addEqualInfo(COLUMN_PARENT_ID, "");			
		} else {
			DWQueryInfoBuilder queryInfoBuilder = new DWQueryInfoBuilder();
			queryInfo = queryInfoBuilder.setOids(ids).setPrimaryKeyName("id").create();
		}
		queryInfo.setTableName(TABLE_MENU);
		queryInfo.setSelectFields(selectFields);
		queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_SEQUENCE, "asc"));
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		DWDataSet dataset = dao.select(queryInfo, option);
		
		int maxLevel = 10;
		// Level 1 is the roots. The recursion stops once the next level would exceed 10, so
		// children are attached down to level 10. The null code and type arrays mean no permission
		// filter is applied.
		attachMenuChildRows(dataset, 1, maxLevel, selectFields, null, null, option);

		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), dataset); 
	}
	
	@Override
	public Object putDrag(DWDataSet dataset) throws Exception {
		if (dataset == null || dataset.getTables().size() == 0) {
			throw new DWArgumentException("dataset", "dataset is null or empty!");
		}
		
		Object result = null;
		// Unlike post, the primary table is used rather than dw_menu by name, and only its first
		// row drives the sequence shift.
		DWDataTable dwMenuTable = dataset.getTables().getPrimaryTable();
		if (dwMenuTable.getRows().size() > 0) {
			DWDataRow menuRow = dwMenuTable.getRows().get(0);
			
			String parentId = (String)menuRow.get(COLUMN_PARENT_ID);	        
	        double sequence = (double)menuRow.get(COLUMN_SEQUENCE);	     
	        
	        // The literal +1 shifts every sibling at or after the drop position; dropping at 2
	        // among 1,2,3 gives 1,3,4.
	        dao.update("update dw_menu set sequence = (sequence + 1) where parent_id = ? and sequence >= ? -${tenantsid}", parentId, sequence);
			
			DWDataSetOperationOption option = new DWDataSetOperationOption();
			option.setTenantEnabled(false);
			
			result = dao.execute(dataset, option);
		}
		
		// Success is reported even when the primary table has no rows and nothing was written, in
		// which case the result is null.
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), result); 
	}
	
	@Override
	public Object get(List<String> ids) throws Exception {
		if (ids == null || ids.size() == 0) {
			throw new DWArgumentException("ids", "ids is null or empty!");
		}
		
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		// The language and parameter rows are queried along with each menu row; the separate
		// tables are then removed from the returned dataset.
		option.addCascadeQuery(TABLE_MENU, TABLE_LANGUAGE);
		option.addCascadeQuery(TABLE_MENU, TABLE_PARAMETER);
		
		DWQueryInfo queryInfo = new DWQueryInfo();
		for(String id : ids) {
			// One equality condition on id is added per requested id.
			queryInfo.addEqualInfo(COLUMN_ID, id);
		}
		DWDataSet dataset = dao.select(queryInfo, "select * from "+TABLE_MENU, option);
		
		dataset.getTables().remove(TABLE_LANGUAGE);
		dataset.getTables().remove(TABLE_PARAMETER);		
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), dataset); 
	}
	
	@Override
	public Object getAuthority() throws Exception {		
		// No product filter is sent. When no codes come back, the result carries null data instead
		// of an empty dataset.
		List<String> codes = getPermissionCodes(new ArrayList<String>(), null);
		
		DWDataSet dataset = null;
		if (codes.size() > 0) {
			dataset = getMenuDataSet(codes);			
		}		
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), dataset);
	}
	
	@Override
	public Object getAuthority(String product) throws Exception {		
		// The product is forwarded to the permission lookup only when it is non-empty.
		List<String> codes = getPermissionCodes(new ArrayList<String>(), product);
		
		DWDataSet dataset = null;
		if (codes.size() > 0) {
			dataset = getMenuDataSet(codes);			
		}		
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), dataset);
	}
	
	@SuppressWarnings("unchecked")
	private DWDataSet getMenuDataSet(List<String> codes) throws Exception {
		DWQueryInfo queryInfo = new DWQueryInfo();
		Object[] codeFieldInfo = codes.toArray();
		Object[] typeFieldInfo = Arrays.asList("category", "externalUrl").toArray();		
		List<String> selectFields = Arrays.asList("id", COLUMN_TYPE, COLUMN_CODE, COLUMN_ICON_CLASS, COLUMN_SEQUENCE, COLUMN_DEFAULT_EXPAND, COLUMN_URL, COLUMN_OPEN_MODE);
		
		// Root rows are kept only when their type is "category" or "externalUrl", or their code is
		// among the permitted codes; ORJoin joins the two IN conditions.
		queryInfo.addEqualInfo(COLUMN_PARENT_ID, "");
		DWQueryCondition secondConditionGroup = new DWQueryCondition();
		secondConditionGroup.addFieldInfo(COLUMN_TYPE, DWQueryValueOperator.IN, typeFieldInfo);
		secondConditionGroup.addFieldInfo(COLUMN_CODE, DWQueryValueOperator.IN, codeFieldInfo);
		secondConditionGroup.ORJoin();	
		queryInfo.getCondition().addCondition(secondConditionGroup);
		queryInfo.setTableName(TABLE_MENU);
		queryInfo.setSelectFields(selectFields);
		queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_SEQUENCE, "asc"));
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		option.addCascadeQuery(TABLE_MENU, TABLE_PARAMETER);		
		DWDataSet dataset = dao.select(queryInfo, option);
		dataset.getTables().remove(TABLE_PARAMETER);
		
		int maxLevel = 10;
		// The same code and type arrays are passed down, so every child level is filtered exactly
		// like the roots.
		attachMenuChildRows(dataset, 1, maxLevel, selectFields, codeFieldInfo, typeFieldInfo, option);

		return dataset;
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getPermissionCodes(List<String> codes, String product) throws Exception {
		List<String> result = new ArrayList<String>();
		DWDefaultParameters para = new DWDefaultParameters();
		para.put("code", codes);
		if(product != null && !product.isEmpty()) {
			para.put("product", product);
		}
		// The codes list comes in empty from both callers and is sent as the "code" parameter,
		// with the current context's profile, to IFunctionPermissionService.get through the
		// container.
		DWServiceResult response = (DWServiceResult) DWContainerContext.getInstance().invoke("DWSys", "IFunctionPermissionService", "get", para, DWServiceContext.getContext().getProfile());
		// An unsuccessful response leaves the list empty. Otherwise the "code" value of each
		// returned map is collected.
		if(response.getSuccess()) {
			List<Map<String, Object>> datas = (List<Map<String, Object>>)response.getData();
			for(Map<String, Object> data : datas) {
				result.add((String)data.get("code"));
			}
		}
		
		return result;
	}
	
	@Override
	public Object getLanguage(String language) throws Exception {
		if (language == null || language.isEmpty()) {
			throw new DWArgumentException("language", "language is null or empty!");
		}
		
		// Returns every menu_id and name pair stored for the requested language, wrapped in a map
		// under the dw_menu_language key.
		Object result = dao.select("select menu_id,name from dw_menu_language where language = ? -${tenantsid}", language);
		Map<String, Object> dwMenu = new HashMap<String, Object>();		
		dwMenu.put(TABLE_LANGUAGE, result);
		
		return DWServiceResultBuilder.build(true, DWResourceBundle.getString("messages_zh_TW", "msg001"), dwMenu);
	}
	
	/**
	 * Recursively attaches the child menu rows of each row, down to maxLevel.
	 *  
	 * @param dataset
	 * @param currentLevel
	 * @param maxLevel
	 * @param selectFields
	 * @param codeFieldInfo
	 * @param typeFieldInfo
	 * @param option
	 * @throws Exception
	 */
	private void attachMenuChildRows(DWDataSet dataset
			, int currentLevel
			, int maxLevel		
			, List<String> selectFields
			, Object[] codeFieldInfo
			, Object[] typeFieldInfo
			, DWDataSetOperationOption option) throws Exception {
		// The pre-increment gives the level of the children about to be fetched; the call returns
		// before any query once that level passes maxLevel.
		if (++currentLevel > maxLevel) {
			return;
		}

		List<DWDataRow> masterRows = new ArrayList<DWDataRow>();
		
		// The rows are copied into a new list first, and the loop then runs over that copy.
		masterRows.addAll(dataset.getTables().getPrimaryTable().getRows().stream().collect(Collectors.toList()));
		for (DWDataRow row : masterRows) {
			DWQueryInfo queryInfo = new DWQueryInfo(TABLE_MENU);
			// One query is issued per parent row, so each level costs as many selects as it has
			// rows.
			queryInfo.addEqualInfo(COLUMN_PARENT_ID, row.get("id"));
			queryInfo.setSelectFields(selectFields);
			queryInfo.getOrderfields().add(new DWQueryOrderby(COLUMN_SEQUENCE, "asc"));
			
			if (typeFieldInfo != null && codeFieldInfo != null) {
				DWQueryCondition secondConditionGroup = new DWQueryCondition();
				secondConditionGroup.addFieldInfo(COLUMN_TYPE, DWQueryValueOperator.IN, typeFieldInfo);
				secondConditionGroup.addFieldInfo(COLUMN_CODE, DWQueryValueOperator.IN, codeFieldInfo);
				secondConditionGroup.ORJoin();	
				queryInfo.getCondition().addCondition(secondConditionGroup);
			}
						
			DWDataSet childMenuDataset = null;
			// A null option falls back to the DAO's default select.
			if (option == null) {
				childMenuDataset = dao.select(queryInfo);
			} else {
				childMenuDataset = dao.select(queryInfo, option);
			}
			
			// The child dataset is fully expanded before it is stored on its parent row under
			// "dw_menu".
			attachMenuChildRows(childMenuDataset, currentLevel, maxLevel, selectFields, codeFieldInfo, typeFieldInfo, option);
			row.set("dw_menu", childMenuDataset);
		}
	}
}
