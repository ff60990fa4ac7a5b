/*
 * Exception declared by DWValidationAttribute.validate for rejected input; it always reports code
 * 12006, with message text supplied by the caller.
 */
package com.drarenor.app.metadata.exceptions;

/**
 * Metadata 数据验证异常类
 *
 */
public class DWValidationFailedException extends DWMetadataException {

    @Override
    public String getErrorCode() {
        return "12006";
    }

    /**
     * 构造函数
     */
    public DWValidationFailedException() {
    }

    /**
     * 构造函数
     * 
     * @param errorMessage 异常讯息
     */
    public DWValidationFailedException(String errorMessage) {
        super(errorMessage);
    }
}
