/*
 * Tests DWRdbmsMetadata built with DWRdbmsUtils: primary keys, relationships, the version-control
 * field and null/length validation. In the create*Field calls, the argument after the length marks
 * the field nullable. The next argument marks a primary key, and the one after that a
 * version-control field, as the assertions show.
 */
package com.drarenor.app.metadata.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.metadata.DWField;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.exceptions.DWMetadataException;
import com.drarenor.app.metadata.exceptions.DWValidationFailedException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class DWRdbmsMetadataTest {

	@Test
	public void primaryKeysKeepFieldOrderAndMatchInAnyCase() {
		DWRdbmsMetadata metadata = DWRdbmsUtils.createMetadata("dwtest_order",
				DWRdbmsUtils.createStringField("Tenant", 10, false, true),
				DWRdbmsUtils.createStringField("name", 10),
				DWRdbmsUtils.createIntegerField("Id", 10, false, true));

		// Keys come back lowercased and in field order, so Tenant then Id gives [tenant, id].
		// contains matches "ID" regardless of case.
		Collection<String> keys = metadata.getPrimaryKeys();
		assertEquals(List.of("tenant", "id"), List.copyOf(keys));
		assertTrue(keys.contains("ID"));
		assertFalse(keys.contains("name"));
	}

	@Test
	public void relationshipsAndOneToManyFieldsTellTheirKind() {
		DWRdbmsMetadata master = DWRdbmsUtils.createMetadata("dwtest_master", DWRdbmsUtils.createStringField("id", 10, false, true));
		DWMetadataContainer.add(DWRdbmsUtils.createMetadata("dwtest_extra", DWRdbmsUtils.createStringField("id", 10, false, true)));
		// A relationship from master to dwtest_extra, which was added to the container first. With
		// the join id = id it reports one-to-one, not one-to-many.
		DWRdbmsRelationshipAttribute extra = new DWRdbmsRelationshipAttribute(master, "dwtest_extra");
		extra.addJoinColumn("id", "id");
		assertTrue(extra.isOneToOne());
		assertFalse(extra.isOneToMany());

		// addJoinColumn returns the field so it can be chained. The join map goes from master
		// column to detail column.
		DWRdbmsOneToManyField lines = DWRdbmsUtils.createOneToManyField("lines", "dwtest_line").addJoinColumn("id", "master_id");
		assertEquals("dwtest_line", lines.getDetailTableName());
		assertEquals(Map.of("id", "master_id"), lines.getJoinColumns());
	}

	@Test
	public void onlyOneVersionControlFieldIsAllowed() {
		DWRdbmsMetadata metadata = DWRdbmsUtils.createMetadata("dwtest_version",
				DWRdbmsUtils.createIntegerField("id", 10, false, true),
				DWRdbmsUtils.createIntegerField("version", 10, false, false, true));
		// The single field created with the version flag is returned by name.
		assertEquals("version", metadata.getVersionControl());

		DWRdbmsMetadata twice = DWRdbmsUtils.createMetadata("dwtest_version2",
				DWRdbmsUtils.createIntegerField("version", 10, false, false, true),
				DWRdbmsUtils.createIntegerField("revision", 10, false, false, true));
		// Two flagged fields are accepted by createMetadata. The error appears only when
		// getVersionControl is called.
		DWMetadataException e = assertThrows(DWMetadataException.class, twice::getVersionControl);
		assertEquals("There are more than one version control fields!", e.getMessage());
	}

	@Test
	public void validationRejectsNullOnNotNullableAndTooLongStrings() {
		DWRdbmsFieldBaseValidationAttribute validation = new DWRdbmsFieldBaseValidationAttribute(DWRdbmsAttributes.RDBMS_VALIDATION_NULL);
		DWRdbmsField required = DWRdbmsUtils.createStringField("code", 3, false);
		DWRdbmsField optional = DWRdbmsUtils.createStringField("memo", 3, true);

		// null on a non-nullable field fails with this message and code 12006, while the nullable
		// field accepts null.
		DWValidationFailedException isNull = assertThrows(DWValidationFailedException.class, () -> validation.validate(required, null));
		assertEquals("['code'] value is null!", isNull.getMessage());
		assertEquals("12006", isNull.getErrorCode());
		assertEquals(true, validation.validate(optional, null));

		assertEquals(true, validation.validate(required, "abc"));
		// With size 3, "abc" passes and "abcd" is too long.
		DWValidationFailedException tooLong = assertThrows(DWValidationFailedException.class, () -> validation.validate(required, "abcd"));
		assertEquals("['code'] value too long! size is 3!", tooLong.getMessage());
		// 长度只检查字符串
		assertEquals(true, validation.validate(required, 12345));
		// A plain DWField that is not an rdbms field passes even with null.
		assertEquals(true, validation.validate(new DWField("other"), null));
	}
}
