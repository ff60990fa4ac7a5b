/*
 * Base checked exception carrying an optional error code beside the message and cause.
 */
package com.drarenor.app.container.exceptions;

/**
 * DW 一般性异常
 */
public class DWException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless the three-argument constructor is used.
	 */
	private String errorCode;

	public DWException() {
	}

	public DWException(String errorMessage) {
		super(errorMessage);
	}

	public DWException(String errorCode, String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
