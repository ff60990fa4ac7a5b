/*
 * Passes only an error message to DWException. This constructor sets no error code.
 */
package com.drarenor.app.data.exceptions;

import com.drarenor.app.container.exceptions.DWException;

/**
 * 乐观锁异常: 数据行的版本与数据库不符
 */
public class DWDataOptimisticLockingException extends DWException {

	private static final long serialVersionUID = 1L;

	public DWDataOptimisticLockingException(String errorMessage) {
		super(errorMessage);
	}
}
