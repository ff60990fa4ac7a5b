/*
 * Checked exception for business-rule failures; the one-argument form leaves the error code null.
 */
package com.drarenor.app.container.exceptions;

/**
 * 业务逻辑异常
 */
public class DWBusinessException extends DWException {

	private static final long serialVersionUID = 1L;

	public DWBusinessException(String errorMessage) {
		super(errorMessage);
	}

	public DWBusinessException(String errorCode, String errorMessage, Throwable cause) {
		super(errorCode, errorMessage, cause);
	}
}
