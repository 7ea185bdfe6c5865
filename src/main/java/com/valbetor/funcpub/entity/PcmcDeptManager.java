/*
 * Serializable record pairing one department, by code and name, with one managing user, by code
 * and name, under a corpcode and identified by managerId. The names sit beside the codes so
 * callers can show them without a further lookup, but nothing here keeps a name in step with its
 * code.
 */
package com.valbetor.funcpub.entity;

import java.io.Serializable;

/**
 * 部门经理（pcmc_dept_manager）：部门与管理它的用户
 */
public class PcmcDeptManager implements Serializable {

	/**
	 * Explicit, so the serialized form does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;

	private Long managerId;

	private String deptCode;

	private String deptName;

	private String userCode;

	private String userName;

	private String corpcode;

	public Long getManagerId() {
		return managerId;
	}

	public void setManagerId(Long managerId) {
		this.managerId = managerId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}
}
