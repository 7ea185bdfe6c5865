/*
 * One execution record of a corporation initialization function, filled by CorpInitActor.initCorp
 * with the function id, the target corpcode, the status name, the caller's IP, the user code and
 * the time, then saved through an insert-or-update call.
 */
package com.valbetor.funcpub.pojo.corpinitlog;

import java.util.Date;

/**
 * 法人初始化执行日志（表 sys_init_log）
 */
public class CorpInitLog {
	/**
	 * Not set by initCorp, so it is still null when the log is handed to the service.
	 */
	private Long logId;
	private Long functionId;
	private String corpcode;
	/**
	 * Holds CorpInitExecutionStatus.name(), SUCC or FAILD, as plain text.
	 */
	private String executionStatus;
	private String executionIp;
	private String executionUsercode;
	private Date executionTime;

	public Long getLogId() {
		return logId;
	}

	public void setLogId(Long logId) {
		this.logId = logId;
	}

	public Long getFunctionId() {
		return functionId;
	}

	public void setFunctionId(Long functionId) {
		this.functionId = functionId;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

	public String getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}

	public String getExecutionIp() {
		return executionIp;
	}

	public void setExecutionIp(String executionIp) {
		this.executionIp = executionIp;
	}

	public String getExecutionUsercode() {
		return executionUsercode;
	}

	public void setExecutionUsercode(String executionUsercode) {
		this.executionUsercode = executionUsercode;
	}

	public Date getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Date executionTime) {
		this.executionTime = executionTime;
	}
}
