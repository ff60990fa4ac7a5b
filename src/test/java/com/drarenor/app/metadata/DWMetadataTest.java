/*
 * Tests name lookup on DWMetadata fields and on DWAttributeCollection. Field names match
 * regardless of case, and getField throws where tryGetField returns null. Attributes keep
 * insertion order, nulls are skipped, and a query by class also returns subtypes, so the value
 * attribute counts as named.
 */
package com.drarenor.app.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.metadata.exceptions.DWAttributeNotFoundException;
import com.drarenor.app.metadata.exceptions.DWFieldNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DWMetadataTest {

	@Test
	public void fieldsAreFoundByNameInAnyCase() {
		DWMetadata<DWField> metadata = new DWMetadata<>("dwtest.user");
		DWField userId = new DWField("UserId");
		metadata.addField(userId);

		assertSame(userId, metadata.tryGetField("USERID"));
		assertSame(userId, metadata.getField("userid"));
		assertTrue(metadata.hasField("uSeRiD"));
		assertFalse(metadata.hasField("name"));
		assertNull(metadata.tryGetField("name"));
		DWFieldNotFoundException e = assertThrows(DWFieldNotFoundException.class, () -> metadata.getField("name"));
		assertEquals("12004", e.getErrorCode());
	}

	@Test
	public void attributesAreFoundByTypeAndByName() {
		// An anonymous attribute with no name. It is kept in iteration order but left out of the
		// named query.
		DWAttribute plain = new DWAttribute() {
		};
		DWNamedAttribute first = new DWNamedAttribute("Key");
		DWValueAttribute<Integer> second = DWValueAttribute.create(2, "Key");
		DWAttributeCollection attributes = new DWAttributeCollection();
		// The null element in the varargs is skipped, not stored.
		attributes.addAttribute(plain, null, first, second);

		List<DWAttribute> all = new ArrayList<>();
		attributes.forEach(all::add);
		assertEquals(List.of(plain, first, second), all);
		Collection<DWAttribute> named = attributes.getAttributes(DWNamedAttribute.class);
		assertEquals(List.of(first, second), named);
		assertEquals(List.of(second), attributes.getAttributes(DWValueAttribute.class));

		// 名称查找取第一个, 与 hasAttribute 一样不区分大小写
		assertSame(first, attributes.getAttribute("Key"));
		assertTrue(attributes.hasAttribute("KEY"));
		assertSame(first, attributes.getAttribute("KEY"));
		// No attribute is named Name, so the error code is 12005.
		DWAttributeNotFoundException e = assertThrows(DWAttributeNotFoundException.class, () -> attributes.getAttribute("Name"));
		assertEquals("12005", e.getErrorCode());

		// A null array itself is rejected, unlike a null element inside it.
		assertThrows(IllegalArgumentException.class, () -> attributes.addAttribute((DWAttribute[]) null));
	}
}
