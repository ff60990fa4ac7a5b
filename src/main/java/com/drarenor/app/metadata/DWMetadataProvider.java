package com.drarenor.app.metadata;

import java.util.Collection;

/**
 * DW Metadata 提供者接口
 *
 */
public interface DWMetadataProvider {
    /**
     * 获取Metadata集合
     * 
     * @return Metadata集合
     * 
     * @throws Exception
     */
    Collection<DWMetadata<?>> getMetadatas() throws Exception;
}
