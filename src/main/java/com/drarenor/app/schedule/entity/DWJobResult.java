/*
 * Holds one job run's outcome. The schedule context copies all three fields into a record row, and
 * on an exception sets executeStatus to failed with the exception's message.
 */
package com.drarenor.app.schedule.entity;

/**
 * 工作的执行结果
 */
public class DWJobResult {

	private String message;

	private String messageDetail;

	private String executeStatus;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageDetail() {
		return messageDetail;
	}

	public void setMessageDetail(String messageDetail) {
		this.messageDetail = messageDetail;
	}

	public String getExecuteStatus() {
		return executeStatus;
	}

	public void setExecuteStatus(String executeStatus) {
		this.executeStatus = executeStatus;
	}
}
