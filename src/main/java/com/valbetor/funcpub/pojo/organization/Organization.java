package com.valbetor.funcpub.pojo.organization;

import java.io.Serializable;

/**
 * Plain data holder for an organization. No field is validated, so any of them may be null.
 */
public class Organization implements Serializable{

	/**
	 * Keep this value fixed while the fields stay compatible. Changing it makes previously
	 * serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7837863708064819224L;
	private String orgcode;
	private String orgname;
	private String corpcode;
	private String disable;
	private String remark;
	private String orgType;
	/**
	 * Boxed so that an unset sort order stays null instead of defaulting to 0.
	 */
	private Integer sortNum;
	
	public String getOrgType() {
		return orgType;
	}
	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}
	/**
	 * 缺省构造函数
	 */
	public Organization() {

	}

	/**
	 * 带参数的构造函数
	 * @param orgcode
	 * @param orgname
	 * @param corpcode
	 * @param disable
	 * @param remark
	 * @param orgType
	 * @param sortNum
	 */
	public Organization(String orgcode, String orgname, String corpcode,
			String disable, String remark, String orgType, Integer sortNum) {
		// All seven arguments are stored as given, with no checks, trimming or defaults.
		this.orgcode = orgcode;
		this.orgname = orgname;
		this.corpcode = corpcode;
		this.disable = disable;
		this.remark = remark;
		this.orgType = orgType;
		this.sortNum = sortNum;
	}

	/**
	 * @return the orgcode
	 */
	public String getOrgcode() {
		return orgcode;
	}

	/**
	 * @param orgcode the orgcode to set
	 */
	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	/**
	 * @return the orgname
	 */
	public String getOrgname() {
		return orgname;
	}

	/**
	 * @param orgname the orgname to set
	 */
	public void setOrgname(String orgname) {
		this.orgname = orgname;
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
	 * @return the disable
	 */
	public String getDisable() {
		return disable;
	}

	/**
	 * @param disable the disable to set
	 */
	public void setDisable(String disable) {
		this.disable = disable;
	}

	/**
	 * @return the sortNum
	 */
	public Integer getSortNum() {
		return sortNum;
	}

	/**
	 * @param sortNum the sortNum to set
	 */
	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
