/*
 * Reports that a name lookup in DWAttributeCollection found no attribute, with a message that
 * names the requested attribute.
 */
package com.drarenor.app.metadata.exceptions;

/**
 * 找不到特性的异常
 *
 */
public class DWAttributeNotFoundException extends DWMetadataException {

    @Override
    public String getErrorCode() {
        // This code is returned whichever constructor ran, including the no-argument one that
        // carries no message.
        return "12005";
    }

    /**
     * 构造函数
     */
    public DWAttributeNotFoundException() {
    }

    /**
     * 构造函数
     *
     * @param name 特性名称
     */
    public DWAttributeNotFoundException(String name) {
        super(createMessage(name));
    }

    /**
     * 产生异常讯息
     *
     * @param name 特性名称
     * 
     * @return 异常讯息
     */
    private static String createMessage(String name) {
        return String.format("Can't find this attribute(%s)!", name);
    }
}
