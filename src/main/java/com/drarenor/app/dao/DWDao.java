/*
 * Turns a DWQueryInfo tree into parameterised SQL through where, field and orderBy, runs it on the
 * shared QueryRunner, lower-cases column names and wraps the rows in a DWDataSet, querying detail
 * tables per cascadeQuery. Writes go through execute, which sends every row of every table over
 * one connection in one transaction and rolls back on any exception. The tenant value is read from
 * the current thread's service context at each call. hasTenant caches per table name whether the
 * tenant column exists.
 */
package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.DWReferenceDataRowCollection;
import com.drarenor.app.data.exceptions.DWDataOptimisticLockingException;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.rdbms.DWRdbmsField;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.app.metadata.rdbms.DWRdbmsRelationshipAttribute;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * 数据存取 (bean dw-dao)
 * 查询信息转为 SQL, 条件值一律以参数传入; 数据集依行状态 ($state C/U/D) 写入, 主键与版本栏位取自 DWRdbmsMetadata.
 * SQL 中的租户标记 -${tenantsid} 换成 AND tenantsid = ? (profile 无租户时移除);
 * tenantEnabled 对有 tenantsid 栏位的表, 在 DAO 组出的 SQL 中同样加上租户条件.
 */
public class DWDao {

	/**
	 * Used both in generated conditions and to fill the tenant on inserted rows.
	 */
	private static final String TENANT_COLUMN = "tenantsid";

	/**
	 * A letter or underscore, then letters, digits, underscores or dots. "t.col" passes, while
	 * "name desc", quotes or parentheses are rejected.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

	/**
	 * Finds the first case-insensitive "from <name>" in given SQL; it only labels the result
	 * table.
	 */
	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+([A-Za-z0-9_.]+)");

	private QueryRunner queryRunner;

	/**
	 * Keyed by lower-cased table name and never cleared, so a tenant column added after the first
	 * check is not seen.
	 */
	private Map<String, Boolean> tenantTables = new ConcurrentHashMap<String, Boolean>();

	public DWDao(QueryRunner queryRunner) {
		this.queryRunner = queryRunner;
	}

	public DWDataSet select(DWQueryInfo queryInfo) throws Exception {
		return select(queryInfo, new DWDataSetOperationOption());
	}

	public DWDataSet select(DWQueryInfo queryInfo, DWDataSetOperationOption option) throws Exception {
		String table = name(queryInfo.getTableName());
		List<String> fields = queryInfo.getSelectFields();
		// Each selected field passes name(); a null or empty list selects all columns.
		String sql = "SELECT " + (fields == null || fields.isEmpty() ? "*" : String.join(",", names(fields))) + " FROM " + table;
		List<Object> params = new ArrayList<Object>();
		String where = where(queryInfo.getCondition(), params);
		// Parenthesising the existing condition keeps an OR group inside the tenant filter. For
		// example, "a = ? OR b = ?" becomes "(a = ? OR b = ?) AND tenantsid = ?".
		if (option.isTenantEnabled() && tenantSid() != null && hasTenant(table)) {
			where = (where.isEmpty() ? "" : "(" + where + ") AND ") + TENANT_COLUMN + " = ?";
			params.add(tenantSid());
		}
		sql += (where.isEmpty() ? "" : " WHERE " + where) + orderBy(queryInfo.getOrderfields());
		return toDataSet(table, query(sql, params), option);
	}

	public DWDataSet select(DWQueryInfo queryInfo, String sql) throws Exception {
		return select(queryInfo, sql, new DWDataSetOperationOption());
	}

	/**
	 * The caller's SQL is not checked by name(). Tenant filtering on this path comes only from the
	 * tag in the SQL, not from the option; the option drives the cascades.
	 */
	public DWDataSet select(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option) throws Exception {
		List<Object> params = new ArrayList<Object>();
		return toDataSet(tableOf(queryInfo, sql), query(given(queryInfo, sql, params), params), option);
	}

	/**
	 * 给定 SQL 带参数查询, 再套上查询信息的条件与排序
	 */
	public DWDataSet select(DWQueryInfo queryInfo, String sql, Object... params) throws Exception {
		// The caller's values come first, tenant values are inserted at their tag positions, and
		// the condition's values are appended last, matching the placeholder order of the wrapped
		// query.
		List<Object> values = new ArrayList<Object>(Arrays.asList(params));
		return toDataSet(tableOf(queryInfo, sql), query(given(queryInfo, sql, values), values), new DWDataSetOperationOption());
	}

	/**
	 * Raw SQL with tag handling; rows come back as maps with lower-cased keys instead of a data
	 * set.
	 */
	public List<Map<String, Object>> select(String sql, Object... params) throws Exception {
		List<Object> values = new ArrayList<Object>(Arrays.asList(params));
		return query(tag(sql, values), values);
	}

	public int update(String sql, Object... params) throws Exception {
		List<Object> values = new ArrayList<Object>(Arrays.asList(params));
		return queryRunner.update(tag(sql, values), values(values));
	}

	public DWSQLExecutionResult execute(DWDataSet dataSet) throws Exception {
		return execute(dataSet, new DWDataSetOperationOption());
	}

	/**
	 * 依表的顺序 (主表在前, 子表随后) 与行状态新增, 修改, 删除; 全部在一个交易中
	 */
	public DWSQLExecutionResult execute(DWDataSet dataSet, DWDataSetOperationOption option) throws Exception {
		DWSQLExecutionResult result = new DWSQLExecutionResult();
		// Resolved once per call; a null value disables tenant handling for every table.
		Object tenantSid = option.isTenantEnabled() ? tenantSid() : null;
		try (Connection connection = queryRunner.getDataSource().getConnection()) {
			// Auto-commit is off, so nothing is visible until the commit below.
			connection.setAutoCommit(false);
			try {
				for (DWDataTable table : dataSet.getTables().values()) {
					// Empty tables are skipped before the metadata lookup, so they need no
					// metadata.
					if (table.getRows().isEmpty()) {
						continue;
					}
					DWRdbmsMetadata metadata = DWMetadataContainer.get(table.getName(), DWRdbmsMetadata.class);
					Object tenant = tenantSid != null && hasTenant(metadata.getName()) ? tenantSid : null;
					for (DWDataRow row : table.getRows()) {
						// A missing state becomes "null" and matches no branch, so such rows are
						// left untouched. Lower-case states such as "c" are accepted.
						String state = String.valueOf(row.<Object>get(DWDataRow.STATE)).toUpperCase();
						if (state.equals("C")) {
							result.insertedCount += insert(connection, metadata, row, tenant);
						} else if (state.equals("U")) {
							result.updatedCount += update(connection, metadata, row, tenant);
						} else if (state.equals("D")) {
							result.deletedCount += delete(connection, metadata, row, tenant, option);
						}
					}
				}
				connection.commit();
			} catch (Exception e) {
				// Any failure, including an optimistic lock failure or a missing relationship,
				// undoes every statement already sent.
				connection.rollback();
				throw e;
			}
		}
		return result;
	}

	/**
	 * 给定 SQL 加上查询信息的条件与排序, 取出其中一页
	 */
	public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo queryInfo, String sql) throws Exception {
		List<Object> params = new ArrayList<Object>();
		String base = given(queryInfo, sql, params);
		// Counts the same base query with the same values before LIMIT is added, so the total
		// covers all matching rows.
		Number total = queryRunner.query("SELECT COUNT(*) FROM (" + base + ") dw_count", new ScalarHandler<Number>(), values(params));
		// Page numbers below 1 are treated as 1.
		int pageNumber = Math.max(queryInfo.getPageNumber(), 1);
		// A page size of 0 or less returns every row. For example, size 20 and page 3 give LIMIT
		// 20 OFFSET 40.
		if (queryInfo.getPageSize() > 0) {
			base += " LIMIT ? OFFSET ?";
			params.add(queryInfo.getPageSize());
			params.add((pageNumber - 1) * queryInfo.getPageSize());
		}
		DWDataSet dataSet = toDataSet(tableOf(queryInfo, sql), query(base, params), new DWDataSetOperationOption());
		return new DWPaginationQueryResult(dataSet, pageNumber, queryInfo.getPageSize(), total.longValue());
	}

	private int insert(Connection connection, DWRdbmsMetadata metadata, DWDataRow row, Object tenant) throws Exception {
		// New rows start at version 1 unless the caller supplied one.
		String version = metadata.getVersionControl();
		if (version != null && row.get(version) == null) {
			row.set(version, 1);
		}
		// A caller-supplied tenant value is kept; the current one only fills a null.
		if (tenant != null && row.get(TENANT_COLUMN) == null) {
			row.set(TENANT_COLUMN, tenant);
		}
		String auto = metadata.getAutoIncrement();
		List<String> columns = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		for (DWRdbmsField field : metadata.getFields()) {
			Object value = row.get(field.getName());
			// Only metadata columns that are present in the row's value map are written, and row
			// keys outside the metadata are ignored. An auto-increment column present with a null
			// value is left out, so the database generates it.
			if (row.getValues().containsKey(field.getName()) && !(value == null && field.getName().equals(auto))) {
				columns.add(field.getName());
				params.add(value);
			}
		}
		String sql = "INSERT INTO " + metadata.getName() + " (" + String.join(",", columns) + ") VALUES ("
				+ String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
		// The generated key is written back into the row, so the caller sees it after execute; the
		// row counts as 1.
		if (auto != null && row.get(auto) == null) {
			row.set(auto, queryRunner.insert(connection, sql, new ScalarHandler<Object>(), values(params)));
			return 1;
		}
		return queryRunner.update(connection, sql, values(params));
	}

	/**
	 * 依主键修改; 有版本栏位时版本须相符, 并加一
	 */
	private int update(Connection connection, DWRdbmsMetadata metadata, DWDataRow row, Object tenant) throws Exception {
		String version = metadata.getVersionControl();
		List<String> sets = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		for (DWRdbmsField field : metadata.getFields()) {
			// Primary keys and the version column never appear in SET, and fields absent from the
			// row keep their stored values.
			if (row.getValues().containsKey(field.getName()) && !field.isPrimaryKey() && !field.getName().equals(version)) {
				sets.add(field.getName() + " = ?");
				params.add(row.get(field.getName()));
			}
		}
		if (version != null) {
			// The database increments the version, so the row's own version value is used only in
			// the WHERE clause.
			sets.add(version + " = " + version + " + 1");
		}
		// Only reachable when the table has no version column, since otherwise the increment is
		// always present.
		if (sets.isEmpty()) {
			return 0;
		}
		// keys() appends its values after the SET values, matching placeholder order.
		String sql = "UPDATE " + metadata.getName() + " SET " + String.join(",", sets) + " WHERE " + keys(metadata, row, tenant, params);
		return checkVersion(metadata, queryRunner.update(connection, sql, values(params)));
	}

	/**
	 * 依主键删除, 并先删除 cascadeDeleting 指定的子表中以关联栏位相连的数据
	 */
	private int delete(Connection connection, DWRdbmsMetadata metadata, DWDataRow row, Object tenant, DWDataSetOperationOption option) throws Exception {
		int count = 0;
		// The list is keyed by the master's metadata name, and tables not listed get no cascade.
		for (String detail : option.getCascadeDeleting().getOrDefault(metadata.getName(), Collections.emptyList())) {
			List<String> joins = new ArrayList<String>();
			List<Object> params = new ArrayList<Object>();
			// For example, a join of order_no to order_no adds "order_no = ?" bound to this row's
			// order_no.
			joinColumns(metadata, detail).forEach((master, column) -> {
				joins.add(column + " = ?");
				params.add(row.get(master));
			});
			if (tenant != null && hasTenant(detail)) {
				joins.add(TENANT_COLUMN + " = ?");
				params.add(tenant);
			}
			count += queryRunner.update(connection, "DELETE FROM " + name(detail) + " WHERE " + String.join(" AND ", joins), values(params));
		}
		List<Object> params = new ArrayList<Object>();
		String sql = "DELETE FROM " + metadata.getName() + " WHERE " + keys(metadata, row, tenant, params);
		// The count includes cascaded detail rows, so deletedCount can exceed the number of rows
		// marked D.
		return count + checkVersion(metadata, queryRunner.update(connection, sql, values(params)));
	}

	/**
	 * Matches on every primary key, on the version column when there is one, and on the tenant. A
	 * missing key value binds null, and "= NULL" matches no row, so the statement affects none.
	 */
	private String keys(DWRdbmsMetadata metadata, DWDataRow row, Object tenant, List<Object> params) {
		List<String> keys = new ArrayList<String>();
		for (String key : metadata.getPrimaryKeys()) {
			keys.add(key + " = ?");
			params.add(row.get(key));
		}
		if (metadata.getVersionControl() != null) {
			keys.add(metadata.getVersionControl() + " = ?");
			params.add(row.get(metadata.getVersionControl()));
		}
		if (tenant != null) {
			keys.add(TENANT_COLUMN + " = ?");
			params.add(tenant);
		}
		return String.join(" AND ", keys);
	}

	/**
	 * With no version column, a count of 0 is returned silently instead of throwing.
	 */
	private int checkVersion(DWRdbmsMetadata metadata, int count) throws DWDataOptimisticLockingException {
		if (count == 0 && metadata.getVersionControl() != null) {
			throw new DWDataOptimisticLockingException(metadata.getName() + ": data not found or version changed");
		}
		return count;
	}

	/**
	 * 主表对子表的关联栏位 (主表栏位 -> 子表栏位)
	 */
	private Map<String, String> joinColumns(DWRdbmsMetadata metadata, String detail) {
		// The first relationship whose detail table name matches, ignoring case, is used.
		for (DWRdbmsRelationshipAttribute relationship : metadata.<DWRdbmsRelationshipAttribute>getAttributes(DWRdbmsRelationshipAttribute.class)) {
			if (relationship.getDetailTableName().equalsIgnoreCase(detail)) {
				return relationship.getJoinColumns();
			}
		}
		throw new IllegalArgumentException("no relationship from " + metadata.getName() + " to " + detail);
	}

	/**
	 * 给定 SQL 中的租户标记处理后, 有条件或排序时包成子查询再加上
	 */
	private String given(DWQueryInfo queryInfo, String sql, List<Object> params) {
		// The tag runs first so that tenant values land before the condition values in the list.
		sql = tag(sql, params);
		String where = where(queryInfo.getCondition(), params);
		String orderBy = orderBy(queryInfo.getOrderfields());
		if (where.isEmpty() && orderBy.isEmpty()) {
			return sql;
		}
		// Wrapping as the derived table dw_given lets conditions and sorting refer to the given
		// query's output columns. For example: "SELECT * FROM (SELECT ...) dw_given WHERE status =
		// ? ORDER BY id ASC".
		return "SELECT * FROM (" + sql + ") dw_given" + (where.isEmpty() ? "" : " WHERE " + where) + orderBy;
	}

	/**
	 * 租户标记换成租户条件, 租户值插在标记所在位置的参数
	 */
	private String tag(String sql, List<Object> params) {
		String tag = DWTenantUtils.getTenantTagByColumnName();
		Object tenantSid = tenantSid();
		int index;
		// The tenant value goes at the index equal to the number of '?' before the tag. For
		// example, "WHERE a = ? <tag> AND b = ?" with [x, y] becomes "WHERE a = ? AND tenantsid =
		// ? AND b = ?" with [x, tenant, y]. Without a tenant, the tag is simply removed.
		while ((index = sql.indexOf(tag)) >= 0) {
			String head = sql.substring(0, index);
			if (tenantSid != null) {
				params.add((int) head.chars().filter(c -> c == '?').count(), tenantSid);
			}
			sql = head + (tenantSid == null ? "" : " AND " + TENANT_COLUMN + " = ?") + sql.substring(index + tag.length());
		}
		return sql;
	}

	private String where(DWQueryCondition condition, List<Object> params) {
		// A null condition adds nothing. Nested groups that come out empty are dropped instead of
		// emitting "()".
		if (condition == null) {
			return "";
		}
		List<String> parts = new ArrayList<String>();
		for (DWQueryElement item : condition.getItems()) {
			if (item instanceof DWQueryCondition) {
				String part = where((DWQueryCondition) item, params);
				if (!part.isEmpty()) {
					parts.add("(" + part + ")");
				}
			} else {
				parts.add(field((DWQueryField) item, params));
			}
		}
		// An empty group joins to an empty string, which callers treat as no WHERE clause.
		return String.join(condition.getJoinOperator() == DWQueryJoinOperator.OR ? " OR " : " AND ", parts);
	}

	private String field(DWQueryField field, List<Object> params) {
		String name = name(field.getName());
		Object[] values = field.getValues() == null ? new Object[0] : field.getValues();
		// A null operator means equality, and null values are treated as an empty list.
		DWQueryValueOperator operator = field.getOperator() == null ? DWQueryValueOperator.Equals : field.getOperator();
		switch (operator) {
		case In:
		case IN:
		case NotIn:
		case NOTIN:
			boolean in = operator == DWQueryValueOperator.In || operator == DWQueryValueOperator.IN;
			if (values.length == 0) {
				// An empty IN list becomes always false and an empty NOT IN list always true,
				// avoiding the invalid "IN ()".
				return in ? "1 = 0" : "1 = 1";
			}
			params.addAll(Arrays.asList(values));
			return name + (in ? " IN (" : " NOT IN (") + String.join(",", Collections.nCopies(values.length, "?")) + ")";
		case Between:
		case BETWEEN:
			// Uses the first two values; fewer than two throws ArrayIndexOutOfBoundsException.
			params.add(values[0]);
			params.add(values[1]);
			return name + " BETWEEN ? AND ?";
		default:
			// Only the first value is bound. A null value gives "= ?" with null, which matches no
			// row, rather than IS NULL.
			params.add(field.getFirstValue());
			return name + " " + sign(operator) + " ?";
		}
	}

	/**
	 * EQUAL, Equals and any operator not listed map to "="; the IN and BETWEEN forms are handled
	 * before this is reached.
	 */
	private static String sign(DWQueryValueOperator operator) {
		switch (operator) {
		case NotEquals:
			return "<>";
		case LessThan:
			return "<";
		case GreaterThan:
			return ">";
		case LessThanOrEqualTo:
			return "<=";
		case GreaterThanOrEqualTo:
			return ">=";
		case Like:
		case LIKE:
			return "LIKE";
		default:
			return "=";
		}
	}

	private static String orderBy(List<DWQueryOrderby> orderfields) {
		List<String> parts = new ArrayList<String>();
		for (DWQueryOrderby orderby : orderfields == null ? Collections.<DWQueryOrderby>emptyList() : orderfields) {
			// Anything other than "desc", ignoring case and including null, sorts ascending.
			parts.add(name(orderby.getName()) + ("desc".equalsIgnoreCase(orderby.getOrderby()) ? " DESC" : " ASC"));
		}
		return parts.isEmpty() ? "" : " ORDER BY " + String.join(",", parts);
	}

	/**
	 * 表名与栏位名只接受识别字
	 */
	private static String name(String name) {
		if (name == null || !NAME.matcher(name).matches()) {
			throw new IllegalArgumentException("invalid name: " + name);
		}
		return name;
	}

	private static List<String> names(List<String> names) {
		// Validates in place and returns the same list.
		names.forEach(DWDao::name);
		return names;
	}

	private static String tableOf(DWQueryInfo queryInfo, String sql) {
		// An explicit table name wins. Otherwise the first FROM target is lower-cased, and "" is
		// used when none is found; cascade lookups then key on this name.
		if (queryInfo.getTableName() != null) {
			return queryInfo.getTableName();
		}
		Matcher matcher = FROM.matcher(sql);
		return matcher.find() ? matcher.group(1).toLowerCase() : "";
	}

	private Object tenantSid() {
		// A null profile, or one without the tenant key, means no tenant filtering.
		Map<String, Object> profile = DWServiceContext.getContext().getProfile();
		return profile == null ? null : profile.get(DWTenantUtils.getIAMTenantSidKey());
	}

	private boolean hasTenant(String table) {
		// A lookup failure is wrapped in IllegalStateException, and computeIfAbsent stores nothing
		// then, so the next call retries the lookup.
		return tenantTables.computeIfAbsent(table.toLowerCase(), name -> {
			try (Connection connection = queryRunner.getDataSource().getConnection();
					ResultSet columns = connection.getMetaData().getColumns(null, null, name, TENANT_COLUMN)) {
				return columns.next();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * 查询结果, 栏位名为小写
	 */
	private List<Map<String, Object>> query(String sql, List<Object> params) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : queryRunner.query(sql, new MapListHandler(), values(params))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			// Lower-cased keys let callers use lowercase names whatever the database's identifier
			// case; if two columns differ only by case, the later one wins.
			map.forEach((column, value) -> row.put(column.toLowerCase(), value));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * 查询结果放入数据集, 并依 cascadeQuery 把子表数据挂在各行下
	 */
	private DWDataSet toDataSet(String table, List<Map<String, Object>> rows, DWDataSetOperationOption option) throws Exception {
		DWDataSet dataSet = new DWDataSet();
		// The main table is created first, then one table per cascade detail.
		DWDataTable dataTable = dataSet.newTable(table);
		for (Map<String, Object> map : rows) {
			DWDataRow row = new DWDataRow();
			map.forEach(row::set);
			dataTable.getRows().add(row);
		}
		// For each master row, the detail is selected with equality on each join column, using the
		// same option, so cascades nest and tenant filtering applies. This is one query per master
		// row per detail. The rows go both into the flat detail table and onto the master row
		// under the detail table's name.
		for (String detail : option.getCascadeQuery().getOrDefault(table, Collections.emptyList())) {
			Map<String, String> joinColumns = joinColumns(DWMetadataContainer.get(table, DWRdbmsMetadata.class), detail);
			DWDataTable detailTable = dataSet.newTable(detail);
			for (DWDataRow row : dataTable.getRows()) {
				DWQueryInfo queryInfo = new DWQueryInfo(detail);
				joinColumns.forEach((master, column) -> queryInfo.addEqualInfo(column, row.get(master)));
				DWReferenceDataRowCollection detailRows = new DWReferenceDataRowCollection();
				detailRows.addAll(select(queryInfo, option).getTable(detail).getRows());
				detailTable.getRows().addAll(detailRows);
				row.set(detail, detailRows);
			}
		}
		return dataSet;
	}

	/**
	 * java.util.Date 以 Timestamp 传给 JDBC
	 */
	private static Object[] values(List<Object> params) {
		// Only the exact class java.util.Date is converted; subclasses such as java.sql.Date and
		// Timestamp pass through unchanged.
		return params.stream().map(value -> value != null && value.getClass() == java.util.Date.class
				? new Timestamp(((java.util.Date) value).getTime()) : value).toArray();
	}
}
