/*
 * Reports that DWMetadata.getField found no field under the given name, with error code 12004.
 */
package com.drarenor.app.metadata.exceptions;

/**
 * 找不到字段的异常
 *
 */
public class DWFieldNotFoundException extends DWMetadataException {

    @Override
    public String getErrorCode() {
        return "12004";
    }

    /**
     * 构造函数
     */
    public DWFieldNotFoundException() {
    }

    /**
     * 构造函数
     *
     * @param name 字段名
     */
    public DWFieldNotFoundException(String name) {
        super(createMessage(name));
    }

    /**
     * 产生异常讯息
     *
     * @param name 字段名
     * 
     * @return 异常讯息
     */
    private static String createMessage(String name) {
        // The name appears exactly as passed to getField, before tryGetField lowercases it, so the
        // message keeps the caller's casing.
        return String.format("Can't find this field(%s) in Metadata!", name);
    }
}
