/*
 * Base runtime exception for metadata errors. Each constructor that takes a message passes its
 * code through fixErrorCode, which supplies a category default when no code is given.
 */
package com.drarenor.app.metadata.exceptions;

import com.drarenor.app.container.exceptions.DWRuntimeException;

/**
 * 有关于DW Metadata的一般性异常
 *
 */
public class DWMetadataException extends DWRuntimeException {

	/**
     * Metadata Primary Error Code Category Prefix
     */
    public static String EC_PRIMARY_CATEGORY = "12";
				
	public DWMetadataException() {
	}

	public DWMetadataException(String errorCode, String errorMessage) {
        super(fixErrorCode(errorCode), errorMessage);
    }

    public DWMetadataException(String errorCode, String errorMessage, Throwable cause) {
        super(fixErrorCode(errorCode), errorMessage, cause);
	}
	
	public DWMetadataException(String errorMessage) {
        super(fixErrorCode(null), errorMessage);
	}
	
	public DWMetadataException(String errorMessage, Throwable cause) {
        super(fixErrorCode(null), errorMessage, cause);
	}
	
    /**
     * For example, null gives "12" + "000" = "12000", and any non-null code is kept unchanged.
     * EC_PRIMARY_CATEGORY is read at call time and is not final, so reassigning it changes later
     * defaults.
     */
    static String fixErrorCode(String errorCode) {
		if (errorCode == null) {
			return EC_PRIMARY_CATEGORY + "000";
		} else {
			return errorCode;
		}
	}
}
