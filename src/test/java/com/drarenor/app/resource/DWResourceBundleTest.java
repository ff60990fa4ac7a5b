/*
 * Tests DWResourceBundle against the dwtest bundle. It covers the locale taken from the profile,
 * fallback from a child loader's bundle to its parent's, defaults for missing or empty keys, and
 * argument formatting. The profile is cleared after each test so a locale doesn't carry over.
 */
package com.drarenor.app.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.app.service.DWServiceContext;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class DWResourceBundleTest {

	private static final String BASE = "dwtest";

	@AfterEach
	public void clearProfile() {
		DWServiceContext.getContext().setProfile(null);
	}

	@Test
	public void localeComesFromTheProfileOrTheDefault() {
		// "zh_TW" becomes language zh and country TW, and the text comes from the zh_TW variant of
		// the bundle.
		DWServiceContext.getContext().setProfile(Map.of(DWResourceBundle.KEY_LOCALE, "zh_TW"));
		assertEquals(new Locale("zh", "TW"), DWResourceBundle.getCurrentLocale());
		assertEquals("hello zh_TW", DWResourceBundle.getString(BASE, "greeting"));

		// An empty locale string and a missing profile both fall back to Locale.getDefault().
		DWServiceContext.getContext().setProfile(Map.of(DWResourceBundle.KEY_LOCALE, ""));
		assertEquals(Locale.getDefault(), DWResourceBundle.getCurrentLocale());
		DWServiceContext.getContext().setProfile(null);
		assertEquals(Locale.getDefault(), DWResourceBundle.getCurrentLocale());
	}

	@Test
	public void aKeyMissingInTheContextLoaderIsFoundInItsParent() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader parent = thread.getContextClassLoader();
		// The child loader serves the dwtest bundle from dwtest_child files. Keys the child lacks
		// are found in the parent's bundle, and a key in neither throws.
		thread.setContextClassLoader(new DWTestBundleLoader(parent, BASE, "dwtest_child"));
		try {
			assertEquals("hello child", DWResourceBundle.getString(BASE, "greeting"));
			assertEquals("from parent", DWResourceBundle.getString(BASE, "parent.only"));
			assertThrows(MissingResourceException.class, () -> DWResourceBundle.getString(BASE, "no.such.key"));
		} finally {
			thread.setContextClassLoader(parent);
		}
	}

	@Test
	public void getStringOrDefaultFallsBackOnMissingOrEmptyKey() {
		assertEquals("hello", DWResourceBundle.getStringOrDefault(BASE, Locale.ROOT, "greeting", "dflt"));
		assertEquals("dflt", DWResourceBundle.getStringOrDefault(BASE, Locale.ROOT, "no.such.key", "dflt"));
		// An empty value is treated like a missing key.
		assertEquals("dflt", DWResourceBundle.getStringOrDefault(BASE, Locale.ROOT, "empty.key", "dflt"));
	}

	@Test
	public void argumentsAreFormattedIntoTextAndDefault() {
		assertEquals("Hello Ann, 3 items", DWResourceBundle.getString(BASE, "pattern", "Ann", 3));
		// The default is formatted too, so "%s left" with 2 gives "2 left".
		assertEquals("2 left", DWResourceBundle.getStringOrDefault(BASE, "no.such.key", "%s left", 2));
	}
}
