/*
 * Runs against the started application's dw-dao bean to check tenant filtering and optimistic
 * version locking. The tenant is set through the profile's tenantSid. Each test instance uses a
 * fresh random id, so rows left by other runs never match. The profile is cleared after each test
 * so a tenant doesn't leak into other tests on the same thread.
 */
package com.drarenor.app.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.app.DWApplication;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.exceptions.DWDataOptimisticLockingException;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DWDaoTest {

	private DWDao dao;

	private final String id = UUID.randomUUID().toString();

	@BeforeEach
	void start() throws Exception {
		DWApplication.start();
		dao = (DWDao) SpringContextUtils.getBean("dw-dao");
	}

	@AfterEach
	void clearProfile() {
		DWServiceContext.getContext().setProfile(null);
	}

	/**
	 * null gives an empty profile with no tenant; any other value gives a one-entry profile.
	 */
	private static void tenant(Object tenantSid) {
		DWServiceContext.getContext().setProfile(tenantSid == null ? new HashMap<>() : Collections.singletonMap("tenantSid", tenantSid));
	}

	/**
	 * Builds a one-row dw_menu data set with the given row state and version for this test's id.
	 */
	private DWDataSet menu(String state, Object version) {
		DWDataSet dataSet = new DWDataSet();
		DWDataRow row = dataSet.newTable("dw_menu").newRow();
		row.set(DWDataRow.STATE, state);
		row.set("id", id);
		row.set("version", version);
		return dataSet;
	}

	@Test
	void tenantTagAndTenantEnabled() throws Exception {
		// The row is inserted under tenant 7. The -${tenantsid} tag in the SQL is turned into a
		// tenant condition, so the select finds exactly that row.
		tenant(7L);
		DWDataSet dataSet = new DWDataSet();
		DWDataRow row = dataSet.newTable("dw_menu_language").newRow();
		row.set("menu_id", id);
		row.set("language", "xx");
		dao.execute(dataSet);
		String sql = "select name from dw_menu_language where menu_id = ? -${tenantsid}";
		assertEquals(1, dao.select(sql, id).size());

		// Under tenant 8 the same tagged select and update see no row. A DWQueryInfo select is
		// filtered by tenant as well, unless setTenantEnabled(false) is set on the option.
		tenant(8L);
		DWQueryInfo queryInfo = new DWQueryInfo("dw_menu_language");
		queryInfo.addEqualInfo("menu_id", id);
		assertEquals(0, dao.select(sql, id).size());
		assertEquals(0, dao.update("update dw_menu_language set name = ? where menu_id = ? -${tenantsid}", "n", id));
		assertEquals(0, dao.select(queryInfo).getTable("dw_menu_language").getRows().size());
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		assertEquals(1, dao.select(queryInfo, option).getTable("dw_menu_language").getRows().size());

		// a profile without a tenant drops the tag
		tenant(null);
		// With no tenantSid the tag adds no condition, so the update reaches the tenant-7 row and
		// reports 1.
		assertEquals(1, dao.update("update dw_menu_language set name = ? where menu_id = ? -${tenantsid}", "n", id));
	}

	@Test
	void versionMustMatchAndAFailedSetWritesNothing() throws Exception {
		// One set holds a new dw_menu row, a new dw_menu_language row and an update of the same id
		// with version 9. The stale update makes execute throw, and the selects that follow show
		// that no row of the set was written.
		DWDataSet dataSet = menu("C", null);
		DWDataRow stale = dataSet.newTable("dw_menu_language").newRow();
		stale.set("menu_id", id);
		stale.set("language", "xx");
		dataSet.getTables().get("dw_menu").newRow(menu("U", 9).getTable("dw_menu").getRows().get(0).getValues());
		assertThrows(DWDataOptimisticLockingException.class, () -> dao.execute(dataSet));
		assertEquals(0, dao.select("select id from dw_menu where id = ?", id).size());
		assertEquals(0, dao.select("select menu_id from dw_menu_language where menu_id = ?", id).size());

		// The test expects a created row to accept version 1.0 and be moved to 2 by the update. A
		// delete with 1.0 is then stale, while a delete with 2.0 succeeds.
		dao.execute(menu("C", null));
		dao.execute(menu("U", 1.0));
		assertThrows(DWDataOptimisticLockingException.class, () -> dao.execute(menu("D", 1.0)));
		dao.execute(menu("D", 2.0));
		assertEquals(0, dao.select("select id from dw_menu where id = ?", id).size());
	}
}
