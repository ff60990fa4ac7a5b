/*
 * Tests that DWI18NExceptionUtils builds DWException, DWBusinessException and DWArgumentException
 * from the default resource bundle with formatted arguments, and that a missing key fails with
 * MissingResourceException. Each test swaps the thread's context class loader so the default
 * bundle is read from the dwtest test file. The original loader is restored afterwards.
 */
package com.drarenor.app.container.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertThrowsExactly;

import com.drarenor.app.resource.DWResourceBundle;
import com.drarenor.app.resource.DWTestBundleLoader;

import java.util.MissingResourceException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DWI18NExceptionUtilsTest {

	/**
	 * The loader that was current before the test. Without restoring it, later tests on the same
	 * thread would keep reading the dwtest bundle.
	 */
	private ClassLoader previous;

	/**
	 * The default bundle is read from the test bundle dwtest.
	 */
	@BeforeEach
	public void useTestBundle() {
		previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new DWTestBundleLoader(previous, DWResourceBundle.DEFAULT_BASE_NAME, "dwtest"));
	}

	@AfterEach
	public void restore() {
		Thread.currentThread().setContextClassLoader(previous);
	}

	@Test
	public void eachKindCarriesTheFormattedMessageAndItsCode() {
		Throwable cause = new IllegalStateException();
		// The key dwtest.err with argument "disk" formats to "Failure of disk". The key also
		// becomes the error code, and the cause is kept as the same object.
		DWException dw = assertThrowsExactly(DWException.class, () -> DWI18NExceptionUtils.throwDWException(cause, "dwtest.err", "disk"));
		assertEquals("Failure of disk", dw.getMessage());
		assertEquals("dwtest.err", dw.getErrorCode());
		assertSame(cause, dw.getCause());

		DWBusinessException business = assertThrows(DWBusinessException.class, () -> DWI18NExceptionUtils.throwDWBusinessException("dwtest.err", "order"));
		assertEquals("Failure of order", business.getMessage());
		assertEquals("dwtest.err", business.getErrorCode());

		// The first argument becomes the focus target and -1 is formatted into the message. This
		// kind carries no error code.
		DWArgumentException argument = assertThrows(DWArgumentException.class, () -> DWI18NExceptionUtils.throwDWArgumentException("amount", "dwtest.arg", -1));
		assertEquals("Bad value -1", argument.getMessage());
		assertEquals("amount", argument.getFocusTarget());
		assertNull(argument.getErrorCode());
	}

	@Test
	public void aMissingKeyEscapesAsMissingResourceException() {
		// A missing key is not wrapped in a DW exception.
		assertThrows(MissingResourceException.class, () -> DWI18NExceptionUtils.throwDWException("dwtest.none"));
	}
}
