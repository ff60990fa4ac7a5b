package com.drarenor.app.metadata.exceptions;

/**
 * 重复 Metadata 名称的异常
 *
 *
 */
public class DWMetadataDuplicateException extends DWMetadataException {

    /**
     * Fixed code returned regardless of the code given to the base constructor.
     */
    @Override
    public String getErrorCode() {
        return "12002";
    }

    /**
     * 构造函数
     */
    public DWMetadataDuplicateException() {
    }

    /**
     * 构造函数
     *
     * @param name Metadata名称
     */
    public DWMetadataDuplicateException(String name) {
        // A null name yields "this metadata(null) is already exist!".
        super(createMessage(name));
    }

    /**
     * 产生异常讯息
     *
     * @param name Metadata名称
     * 
     * @return 异常讯息
     */
    private static String createMessage(String name) {
        return String.format("this metadata(%s) is already exist!", name);
    }
}
