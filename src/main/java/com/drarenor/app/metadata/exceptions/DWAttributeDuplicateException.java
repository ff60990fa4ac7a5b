package com.drarenor.app.metadata.exceptions;

/**
 * 重复的特性名异常
 * 
 */
@Deprecated
public class DWAttributeDuplicateException extends DWMetadataException {
    /**
     * Carries the default error code from DWMetadataException, since getErrorCode is not
     * overridden here.
     */
    public DWAttributeDuplicateException() {
        super();
    }

    public DWAttributeDuplicateException(String name) {
        super(createMessage(name));
    }

    private static String createMessage(String name) {
        String errorMessage = String.format("this attribute(%s) is already exist!", name);
        return errorMessage;
    }
}
