/*
 * Department extension row holding a deptId and ten free-form string attributes. Only deptId has a
 * setter, so the attributes can be filled only through the all-arguments constructor.
 */
package com.valbetor.funcpub.pojo.deptext;

/**
 * 部门扩展信息（pcmc_dept_ext）
 */
public class PcmcDeptExt {

	/** 部门id */
	private Integer deptId;

	/** 扩展属性1 */
	private String attr01;

	/** 扩展属性2 */
	private String attr02;

	/** 扩展属性3 */
	private String attr03;

	/** 扩展属性4 */
	private String attr04;

	/** 扩展属性5 */
	private String attr05;

	/** 扩展属性6 */
	private String attr06;

	/** 扩展属性7 */
	private String attr07;

	/** 扩展属性8 */
	private String attr08;

	/** 扩展属性9 */
	private String attr09;

	/** 扩展属性10 */
	private String attr10;

	/**
	 * Leaves every field null; after this, only deptId can be set.
	 */
	public PcmcDeptExt() {
	}

	/**
	 * Arguments map in attr01 to attr10 order, and all ten are Strings, so a swapped argument
	 * compiles and silently lands in the wrong attribute.
	 */
	public PcmcDeptExt(Integer deptId, String attr01, String attr02, String attr03, String attr04, String attr05, String attr06, String attr07, String attr08, String attr09, String attr10) {
		this.deptId = deptId;
		this.attr01 = attr01;
		this.attr02 = attr02;
		this.attr03 = attr03;
		this.attr04 = attr04;
		this.attr05 = attr05;
		this.attr06 = attr06;
		this.attr07 = attr07;
		this.attr08 = attr08;
		this.attr09 = attr09;
		this.attr10 = attr10;
	}

	public Integer getDeptId() {
		return deptId;
	}

	/**
	 * The only field that can change after construction.
	 */
	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getAttr01() {
		return attr01;
	}

	public String getAttr02() {
		return attr02;
	}

	public String getAttr03() {
		return attr03;
	}

	public String getAttr04() {
		return attr04;
	}

	public String getAttr05() {
		return attr05;
	}

	public String getAttr06() {
		return attr06;
	}

	public String getAttr07() {
		return attr07;
	}

	public String getAttr08() {
		return attr08;
	}

	public String getAttr09() {
		return attr09;
	}

	public String getAttr10() {
		return attr10;
	}
}
