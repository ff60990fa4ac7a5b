/*
 * Unchecked counterpart of DWException with an optional error code; the no-argument constructor
 * leaves both message and code null.
 */
package com.drarenor.app.container.exceptions;

/**
 * DW 执行期异常
 */
public class DWRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public DWRuntimeException() {
	}

	/**
	 * Delegates with a null cause.
	 */
	public DWRuntimeException(String errorCode, String errorMessage) {
		this(errorCode, errorMessage, null);
	}

	public DWRuntimeException(String errorCode, String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
