/*
 * Loads a properties file from the class path and lets same-named system properties replace its
 * values.
 */
package com.drarenor.app.module.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * 读取 classpath 上的 properties; 同名的系统属性优先
 */
public class DWResourceUtils {

	public static Properties getProperties(String fileName) {
		Properties properties = new Properties();
		try (InputStream stream = DWResourceUtils.class.getClassLoader().getResourceAsStream(fileName)) {
			// A file that cannot be found yields empty Properties rather than an error.
			if (stream != null) {
				properties.load(stream);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String key : properties.stringPropertyNames()) {
			// Only keys present in the file are checked, so system properties add no new keys. For
			// example, a file with a=1 and -Da=2 gives a=2.
			properties.setProperty(key, System.getProperty(key, properties.getProperty(key)));
		}
		return properties;
	}
}
