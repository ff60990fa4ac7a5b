/*
 * Checked exception naming the offending input; DWContainerContext uses "service" and "method" as
 * targets.
 */
package com.drarenor.app.container.exceptions;

/**
 * 参数异常, focusTarget 为出错的参数名称
 */
public class DWArgumentException extends DWException {

	private static final long serialVersionUID = 1L;

	private String focusTarget;

	public DWArgumentException(String focusTarget, String errorMessage) {
		this(focusTarget, errorMessage, null);
	}

	public DWArgumentException(String focusTarget, String errorMessage, Throwable cause) {
		// The error code is always null here; only the message and cause reach DWException.
		super(null, errorMessage, cause);
		this.focusTarget = focusTarget;
	}

	public String getFocusTarget() {
		return focusTarget;
	}
}
