/*
 * Holds one party that received a privilege, in a single shape for both users and roles, so one
 * list can show either kind. No field records which of the two a given instance is.
 */
package com.valbetor.funcpub.privilege;

/**
 * 权限被授予者：用户（代码、名称、部门）或角色（ID、名称）
 * 
 */
public class PrivilegeAssignee {
	
	private String assigneeCode;	// 用户代码或角色ID
	
	private String assigneeName;	// 用户名称或角色名称
	
	private String deptName;		// 用户所属部门，角色为空

	public String getAssigneeCode() {
		return assigneeCode;
	}

	public void setAssigneeCode(String assigneeCode) {
		this.assigneeCode = assigneeCode;
	}

	public String getAssigneeName() {
		return assigneeName;
	}

	public void setAssigneeName(String assigneeName) {
		this.assigneeName = assigneeName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
