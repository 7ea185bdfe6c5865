/*
 * Holds one role record as plain mutable strings (its name, owning subsystem, department id and
 * name, type and remark), each read and written through a getter and setter with no checks or
 * conversion.
 */
package com.valbetor.funcpub.portal.role;

public class PcmcRole {
	private String rolename;
	private String subsysid;//应用子系统
	private String deptname;//部门
	private String remark;//备注
	private String roletype;//角色类型
	/**
	 * Kept alongside deptname as a separate string; setting one never updates the other.
	 */
	private String deptid;//部门id
	
	
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	public String getSubsysid() {
		return subsysid;
	}
	public void setSubsysid(String subsysid) {
		this.subsysid = subsysid;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRoletype() {
		return roletype;
	}
	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}
	public String getDeptid() {
		return deptid;
	}
	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}
	
}
