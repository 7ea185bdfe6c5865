package com.valbetor.funcpub.privilege.bean;

import java.io.Serializable;

/**
 * 单个节点<br>
 *
 * 
 */
public class PagePrivilegeNode implements Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable after fields are added; fields missing
	 * from the stream read back as null.
	 */
	private static final long serialVersionUID = 1L;
	private String systemName;/* 系统名称*/
	private String pageName;
	private String systemCode;/* 系统代码*/
	private String pageTitle;/*title*/
	private String moduleCode;
	private String pageNamespace;
	private String nodeType;/* 节点类型*/
	private String privId;/* 权限代码	 */
	private String privDesc;/* 权限描述	*/
	/**
	 * Kept as a plain string and never checked here, so callers must compare exact values rather
	 * than treat it as a boolean.
	 */
	private String privValue;/* 权限值	Y or N或有可能其他值*/
	private String corpcode;/* Corpcode*/
	/**
	 * Not set by the full constructor, so it stays null until setRoleId is called; code reading it
	 * must allow for null.
	 */
	private Long roleId;/* roleId*/
	
	/**
	 * Leaves every field null.
	 */
	public PagePrivilegeNode (){}
	
	/**
	 * Parameter order differs from field order: systemName comes before systemCode, and pageTitle
	 * before pageName. All eleven are Strings, so swapped arguments still compile and land in the
	 * wrong fields.
	 */
	public PagePrivilegeNode(String systemName, String systemCode,
			String pageTitle, String pageName,String moduleCode, String pageNamespace,
			String nodeType, String privId, String privDesc, String privValue, String corpcode) {
		super();
		this.pageName=pageName;
		this.systemCode = systemCode;
		this.systemName = systemName;
		this.pageTitle = pageTitle;
		this.moduleCode=moduleCode;
		this.pageNamespace=pageNamespace;
		this.nodeType = nodeType;
		this.privId = privId;
		this.privDesc = privDesc;
		this.privValue = privValue;
		this.corpcode = corpcode;
	}

    
	/**
	 * @return the pageTitle
	 */
	public String getPageTitle() {
		return pageTitle;
	}

	/**
	 * @param pageTitle the pageTitle to set
	 */
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	/**
	 * @return the moduleCode
	 */
	public String getModuleCode() {
		return moduleCode;
	}

	/**
	 * @param moduleCode the moduleCode to set
	 */
	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	/**
	 * @return the pageNamespace
	 */
	public String getPageNamespace() {
		return pageNamespace;
	}

	/**
	 * @param pageNamespace the pageNamespace to set
	 */
	public void setPageNamespace(String pageNamespace) {
		this.pageNamespace = pageNamespace;
	}

	/**
	 * @return the nodeType
	 */
	public String getNodeType() {
		return nodeType;
	}

	/**
	 * @param nodeType the nodeType to set
	 */
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * @return the privId
	 */
	public String getPrivId() {
		return privId;
	}

	/**
	 * @param privId the privId to set
	 */
	public void setPrivId(String privId) {
		this.privId = privId;
	}

	/**
	 * @return the privDesc
	 */
	public String getPrivDesc() {
		return privDesc;
	}

	/**
	 * @param privDesc the privDesc to set
	 */
	public void setPrivDesc(String privDesc) {
		this.privDesc = privDesc;
	}

	/**
	 * @return the privValue
	 */
	public String getPrivValue() {
		return privValue;
	}

	/**
	 * @param privValue the privValue to set
	 */
	public void setPrivValue(String privValue) {
		this.privValue = privValue;
	}

	/**
	 * @return the systemName
	 */
	public String getSystemName() {
		return systemName;
	}

	/**
	 * @param systemName the systemName to set
	 */
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * @return the systemCode
	 */
	public String getSystemCode() {
		return systemCode;
	}

	/**
	 * @param systemCode the systemCode to set
	 */
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	/**
	 * @return the pageName
	 */
	public String getPageName() {
		return pageName;
	}

	/**
	 * @param pageName the pageName to set
	 */
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * @return the corpcode
	 */
	public String getCorpcode() {
		return corpcode;
	}

	/**
	 * @param corpcode the corpcode to set
	 */
	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

	/**
	 * @return the roleId
	 */
	public Long getRoleId() {
		return roleId;
	}

	/**
	 * @param roleId the roleId to set
	 */
	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	


}
