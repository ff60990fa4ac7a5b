package com.drarenor.app.metadata.exceptions;

/**
 * 重复的特性名异常
 * 
 */
@Deprecated
public class DWAttributeDuplicateException extends DWMetadataException {
    /**
     * getErrorCode is not overridden here, so this form carries no code (null) and the message
     * form carries the DWMetadataException default.
     */
    public DWAttributeDuplicateException() {
        super();
    }

    public DWAttributeDuplicateException(String name) {
        super(createMessage(name));
    }

    private static String createMessage(String name) {
        return String.format("this attribute(%s) is already exist!", name);
    }
}
