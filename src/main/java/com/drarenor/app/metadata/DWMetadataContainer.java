package com.drarenor.app.metadata;

import com.drarenor.app.metadata.exceptions.DWMetadataTypeNotMatchedException;
import com.drarenor.app.metadata.loader.DWMetadataLoaderManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供对DW Metadata对象的管理的容器
 *
 */
public class DWMetadataContainer {
	/**
	 * Shared across the process, keyed by exact, case-sensitive metadata name; adding a second
	 * metadata with the same name replaces the first.
	 */
	private static Map<String, DWMetadata<?>> metadatas = new HashMap<>();
	
	/**
	 * 添加指定Metadata
	 *
	 * @param metadata Metadata对象
	 */
	public static synchronized void add(DWMetadata<?> metadata){
		if (metadata == null) {
			throw new IllegalArgumentException("metadata is null or empty!");
		}

		metadatas.put(metadata.getName(), metadata);
	}
	
	/**
	 * 获取指定的Metadata定义
	 *
	 * @param name Metadata名称
	 *
	 * @return Metadata定义
	 */
	public static synchronized DWMetadata<?> get(String name) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name is null or empty!");
		}

		// Returns null when the name is unknown rather than loading it.
		return metadatas.get(name);
	}

	/**
	 * 获取指定的Metadata定义
	 *
	 * @param name Metadata名称
	 *
	 * @return Metadata定义
	 */
	public static synchronized <T extends DWMetadata<?>> T get(String name, Class<? extends DWMetadata<?>> metadataType) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name is null or empty!");
		}

		DWMetadata<?> metadata;
		// Lookup and lazy load both happen under the class lock, so one name is loaded once even
		// with concurrent callers.
		if (metadatas.containsKey(name)) {
			metadata = metadatas.get(name);
		}else {
			// 走到这个流程代表指定 key 值的 metadata 尚未存入，此时直接根据 key 增入一个 metadata 进去
			metadata = DWMetadataLoaderManager.load(metadataType, name);
			// The loaded metadata is stored under its own getName(), which may differ from the
			// requested name.
			add(metadata);
		}
		
		// Runs for cached and newly loaded entries alike; a mismatched load stays in the
		// container.
		if (!metadataType.isInstance(metadata)) {
			throw new DWMetadataTypeNotMatchedException(name, metadataType.getName());
		}

		return (T)metadata;
	}
	
	/**
	 * 获取指定的Metadata定义
	 *
	 * @param programNo Metadata名称
	 * @param metadataType Metadata类型
	 * 
	 * @return Metadata定义
	 */
	public static synchronized <T extends DWMetadata<?>> T getUIMetadata(String programNo, Class<? extends DWMetadata<?>> metadataType) {
		return get(programNo, metadataType);
	}
}
