/*
 * Tests DWMetadataContainer lookup and DWMetadataLoaderManager registration using two metadata
 * subclasses and a recording loader. One shared loader is registered for DWTestMetadata before all
 * tests. Its loaded list keeps growing across tests, so checks compare only the entries added
 * since a test started.
 */
package com.drarenor.app.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.app.metadata.exceptions.DWMetadataException;
import com.drarenor.app.metadata.exceptions.DWMetadataTypeNotMatchedException;
import com.drarenor.app.metadata.loader.DWMetadataLoader;
import com.drarenor.app.metadata.loader.DWMetadataLoaderManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DWMetadataContainerTest {

	public static class DWTestMetadata extends DWMetadata<DWField> {
		public DWTestMetadata(String name) {
			super(name);
		}
	}

	public static class DWOtherMetadata extends DWMetadata<DWField> {
		public DWOtherMetadata(String name) {
			super(name);
		}
	}

	/**
	 * Records each name it is asked to load.
	 */
	public static class DWTestLoader extends DWMetadataLoader<DWTestMetadata> {
		/**
		 * Names in the order load was called.
		 */
		final List<String> loaded = new ArrayList<>();

		@Override
		public DWTestMetadata load(String name) {
			loaded.add(name);
			return new DWTestMetadata(name);
		}
	}

	private static final DWTestLoader LOADER = new DWTestLoader();

	@BeforeAll
	public static void register() {
		DWMetadataLoaderManager.registerLoader(LOADER);
	}

	@Test
	public void metadataIsLoadedOnFirstTypedGetOnly() {
		int before = LOADER.loaded.size();
		// An untyped get on an unknown name returns null and does not load it.
		assertNull(DWMetadataContainer.get("dwtest.lazy"));

		// The first typed get loads through the registered loader, and the second returns the same
		// cached object. The loaded list therefore gains exactly one entry.
		DWTestMetadata first = DWMetadataContainer.get("dwtest.lazy", DWTestMetadata.class);
		DWTestMetadata again = DWMetadataContainer.get("dwtest.lazy", DWTestMetadata.class);

		assertSame(first, again);
		assertSame(first, DWMetadataContainer.get("dwtest.lazy"));
		assertEquals(List.of("dwtest.lazy"), LOADER.loaded.subList(before, LOADER.loaded.size()));
	}

	@Test
	public void typesMustMatchTheRequestAndHaveALoader() {
		// DWOtherMetadata is added directly, so a typed get asking for DWTestMetadata fails with
		// code 12001. No loader is registered for DWOtherMetadata, so loading one throws.
		DWMetadataContainer.add(new DWOtherMetadata("dwtest.other"));
		DWMetadataTypeNotMatchedException e = assertThrows(DWMetadataTypeNotMatchedException.class,
				() -> DWMetadataContainer.get("dwtest.other", DWTestMetadata.class));
		assertEquals("12001", e.getErrorCode());

		assertThrows(DWMetadataException.class, () -> DWMetadataLoaderManager.load(DWOtherMetadata.class, "dwtest.none"));
	}

	@Test
	public void aSecondLoaderForTheSameTypeIsRejected() {
		// The second loader is refused, and later loads still go through the first LOADER.
		assertThrows(DWMetadataException.class, () -> DWMetadataLoaderManager.registerLoader(new DWTestLoader()));
		DWMetadataLoaderManager.load(DWTestMetadata.class, "dwtest.kept");
		assertEquals("dwtest.kept", LOADER.loaded.get(LOADER.loaded.size() - 1));
	}
}
