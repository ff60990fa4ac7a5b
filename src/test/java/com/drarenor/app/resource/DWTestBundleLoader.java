package com.drarenor.app.resource;

import java.net.URL;

/**
 * Serves the bundle baseName from the test resources named file (with the same locale suffix),
 * without asking its parent for that bundle; every other resource comes from the parent.
 */
public class DWTestBundleLoader extends ClassLoader {

	private final String baseName;

	private final String file;

	public DWTestBundleLoader(ClassLoader parent, String baseName, String file) {
		super(parent);
		this.baseName = baseName;
		this.file = file;
	}

	@Override
	public URL getResource(String name) {
		if (name.startsWith(baseName) && name.endsWith(".properties")) {
			return DWTestBundleLoader.class.getClassLoader().getResource(file + name.substring(baseName.length()));
		}
		return super.getResource(name);
	}
}
