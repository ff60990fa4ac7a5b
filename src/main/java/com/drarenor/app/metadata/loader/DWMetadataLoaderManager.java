/*
 * Holds one process-wide registry from metadata class to loader and routes load calls through it.
 * Loaders register themselves, then load(type, name) looks up the loader by class and delegates to
 * it, throwing DWMetadataException when none is registered.
 */
package com.drarenor.app.metadata.loader;

import com.drarenor.app.metadata.DWMetadata;
import com.drarenor.app.metadata.exceptions.DWMetadataException;

import java.util.HashMap;
import java.util.Map;

public final class DWMetadataLoaderManager {
	/**
	 * Static, so registrations last for the lifetime of the class; each key is the registering
	 * loader's getMetadataType result.
	 */
	private final static Map<Class<? extends DWMetadata<?>>, DWMetadataLoader<?>> loaders = new HashMap<Class<? extends DWMetadata<?>>, DWMetadataLoader<?>>();
	
	public static synchronized void registerLoader(DWMetadataLoader<?> loader) {
		if(loader == null) {
			throw new IllegalArgumentException("loader is null!");
		}
		
		Class<? extends DWMetadata<?>> metadataType = loader.getMetadataType();
		if(metadataType == null) {
			throw new IllegalArgumentException("metadataType is null!");
		}
		
		// A second loader for the same class is rejected, so creating a second DWRdbMetadataLoader
		// makes its constructor throw.
		if(loaders.containsKey(metadataType)) {
			//相同的metadata type只允許註冊一個loader
			throw new DWMetadataException(String.format("metadata type(%s)'s loader has already been registered!", metadataType.getSimpleName()));
		}
		
		loaders.put(metadataType, loader);
	}
	
	public static DWMetadata<?> load(Class<? extends DWMetadata<?>> metadataType, String name) {
		if(metadataType == null) {
			throw new IllegalArgumentException("metadataType is null!");
		}
		
		if(name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name is null or empty!");
		}
		
		DWMetadataLoader<?> loader = loaders.get(metadataType);
		if(loader == null) {
			//找不到metadata type對應的loader
			throw new DWMetadataException(String.format("metadata type(%s)'s loader not found!", metadataType.getSimpleName()));
		}
		
		return loader.load(name);
	}
}
