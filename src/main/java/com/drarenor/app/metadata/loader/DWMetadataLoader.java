/*
 * Base for metadata loaders: subclasses build metadata by name in load, and getMetadataType lazily
 * reads and caches the metadata class they declare.
 */
package com.drarenor.app.metadata.loader;

import com.drarenor.app.metadata.DWMetadata;

import java.lang.reflect.ParameterizedType;

public abstract class DWMetadataLoader<T extends DWMetadata<?>> {
	private Class<T> metadataType;

	@SuppressWarnings("unchecked")
	public Class<? extends DWMetadata<?>> getMetadataType() {
		if(this.metadataType == null) {
			// Reads the direct superclass's type argument, e.g. DWRdbmsMetadata for
			// DWRdbMetadataLoader.
			this.metadataType = (Class<T>)((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}
		return this.metadataType;
	}
	
	public abstract T load(String name);
}
