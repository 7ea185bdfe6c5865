/*
 * Holds one area record as seven mutable properties, with plain getters and setters and no
 * validation. SysPubArea fills instances from spreadsheet rows during import, then copies each
 * property into the insert parameters under the same key name.
 */
package com.valbetor.funcpub.portal.para.area;

import java.math.BigDecimal;

public class Area {
	private String areaNo;
	private String areaName;
	/**
	 * Kept as a BigDecimal; import sets it from the integer part of the sheet's sort column, so
	 * "5.0" becomes 5.
	 */
	private BigDecimal sortNum;
	private String hoFlag;
	private String hqFlag;
	private String tabSpace;
	private String orgStr;
	public String getAreaNo() {
		return areaNo;
	}
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public BigDecimal getSortNum() {
		return sortNum;
	}
	public void setSortNum(BigDecimal sortNum) {
		this.sortNum = sortNum;
	}
	public String getHoFlag() {
		return hoFlag;
	}
	public void setHoFlag(String hoFlag) {
		this.hoFlag = hoFlag;
	}
	public String getHqFlag() {
		return hqFlag;
	}
	public void setHqFlag(String hqFlag) {
		this.hqFlag = hqFlag;
	}
	public String getTabSpace() {
		return tabSpace;
	}
	public void setTabSpace(String tabSpace) {
		this.tabSpace = tabSpace;
	}
	public String getOrgStr() {
		return orgStr;
	}
	public void setOrgStr(String orgStr) {
		this.orgStr = orgStr;
	}
	
}
