/*
 * Wraps one PrivilegeConfig and exposes its resource and assignment table settings as flat
 * getters. Each getter reads through the nested object, so that part must be present; the parser
 * attaches it only for the default class.
 */
package com.valbetor.funcpub.privilege.conf;

/**
 * 配置辅助类
 */
public class PrivilegeConfigHelper {
	private PrivilegeConfig config;
	
	public PrivilegeConfigHelper(PrivilegeConfig config) {
		this.config = config;
	}

	public String getResourceTable() {
		return config.getResource().getTableName();
	}
	
	public String getResourceCode() {
		return config.getResource().getResourceCode();
	}
	
	public String getResourceName() {
		return config.getResource().getResourceName();
	}
	
	public String getAssignmentTable() {
		return config.getAssignment().getTableName();
	}
	
	public String getAssigmentResource() {
		return config.getAssignment().getResource();
	}
	
	public String getAssigmentAssignee() {
		return config.getAssignment().getAssignee();
	}
	
	/**
	 * Gives FALSE rather than null when the constraint attribute was blank, because the parser
	 * sets that default.
	 */
	public Boolean getAssigmentConstraint() {
		return config.getAssignment().getConstraint();
	}
	
	
}
