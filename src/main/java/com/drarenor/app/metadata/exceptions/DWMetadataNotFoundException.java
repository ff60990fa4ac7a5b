package com.drarenor.app.metadata.exceptions;

/**
 * 找不到 Metadata 的异常
 *
 */
public class DWMetadataNotFoundException extends DWMetadataException {

    /**
     * Overrides whatever code the base constructor stored; always 12003.
     */
    @Override
    public String getErrorCode() {
        return "12003";
    }

    /**
     * 构造函数
     */
    public DWMetadataNotFoundException() {
    }

    /**
     * 构造函数
     *
     * @param name Metadata名称
     */
    public DWMetadataNotFoundException(String name) {
        // The message embeds the name verbatim, so a null name prints "null".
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
        return String.format("Can't find this Metadata(%s)!", name);
    }
}
