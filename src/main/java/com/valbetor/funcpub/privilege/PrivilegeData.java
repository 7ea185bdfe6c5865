/*
 * Describes one operation-permission item by subsystem, type and code, with an optional display
 * name. getPrivDataUri joins the three identifying fields into one key, while equals and hashCode
 * compare all four fields, including the name.
 */
package com.valbetor.funcpub.privilege;

/**操作权限数据
 *
 *
 */
public class PrivilegeData {
	
	private String subsysCode;	// 子系统
	private String privType;	// 权限类型，按业务系统约定
	private String privCode;	// 权限数据定义
	
	private String privName;	// 权限数据说明，可以不设置
	
	/**
	 * The no-arg form leaves every field null until the setters are called; getPrivDataUri then
	 * yields "null:null:null".
	 */
	public PrivilegeData() {
		
	}
	

	/**构造方法
	 * @param subsysCode	子系统标识
	 * @param privType		权限类型
	 * @param privCode		权限数据码
	 */
	public PrivilegeData(String subsysCode,String privType,String privCode) {
		this.subsysCode = subsysCode;
		this.privType = privType;
		this.privCode = privCode;
	}
	
	

	/*------- Getters and Setters ---------*/
	public String getSubsysCode() {
		return subsysCode;
	}

	public void setSubsysCode(String subsysCode) {
		this.subsysCode = subsysCode;
	}
	
	public String getPrivType() {
		return privType;
	}

	public void setPrivType(String privType) {
		this.privType = privType;
	}

	public String getPrivCode() {
		return privCode;
	}

	public void setPrivCode(String privCode) {
		this.privCode = privCode;
	}
	
	public String getPrivName() {
		return privName;
	}

	public void setPrivName(String privName) {
		this.privName = privName;
	}


	/*------- Object ---------*/
	
	/**获取权限数据唯一标识，以于查询权限数据
	 *	@return "子系统标识:数据子类:数据码"
	 */
	public String getPrivDataUri() {
		StringBuilder sb =new StringBuilder();
		// Null fields are appended as the text null; e.g. subsysCode "pm", privType "menu" and
		// privCode "A01" give "pm:menu:A01".
		sb.append(subsysCode).append(":").append(privType).append(":").append(privCode);
		return sb.toString();
	}


	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Every field is mutable and hashed, so an instance must not be changed while it is held
		// in a hash-based set or used as a map key, or it can no longer be found.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((privCode == null) ? 0 : privCode.hashCode());
		// privName takes part in the hash, so two items with the same key but different names
		// usually hash differently and are never equal.
		result = prime * result + ((privName == null) ? 0 : privName.hashCode());
		result = prime * result + ((privType == null) ? 0 : privType.hashCode());
		result = prime * result + ((subsysCode == null) ? 0 : subsysCode.hashCode());
		return result;
	}


	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PrivilegeData other = (PrivilegeData) obj;
		if (subsysCode == null) {
			if (other.subsysCode != null)
				return false;
		} else if (!subsysCode.equals(other.subsysCode))
			return false;
		if (privType == null) {
			if (other.privType != null)
				return false;
		} else if (!privType.equals(other.privType))
			return false;
		if (privCode == null) {
			if (other.privCode != null)
				return false;
		} else if (!privCode.equals(other.privCode))
			return false;
		// Names compare like the other fields: both null matches, and only one null does not.
		if (privName == null) {
			if (other.privName != null)
				return false;
		} else if (!privName.equals(other.privName))
			return false;
		return true;
	}
	
}
