/*
 * Holds one page element record as nine string properties, each with a plain getter and setter and
 * no checks. The service fills funcId from a sequence before passing an instance to the DAO's add
 * statement. Its map-based writes use keys that match these property names.
 */
package com.valbetor.funcpub.portal.func.element.bean;

public class SysFuncElement {
	/**
	 * Empty or null before SysFuncElementService.add, which then assigns the next sys_func_element
	 * sequence number as text.
	 */
	private String funcId;
	private String funcPageCode;
	private String funcInputId;
	private String funcInputCode;
	private String funcInputName;
	private String funcInputDesc;
	private String funcInputPriv;
	private String funcInputType;
	/**
	 * Kept as a String, not a boolean, so whatever text the caller supplies is stored as is;
	 * nothing here restricts its values.
	 */
	private String funcInputIsPriv;
	
	
	public String getFuncId() {
		return funcId;
	}
	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}
	public String getFuncInputId() {
		return funcInputId;
	}
	public void setFuncInputId(String funcInputId) {
		this.funcInputId = funcInputId;
	}
	public String getFuncPageCode() {
		return funcPageCode;
	}
	public void setFuncPageCode(String funcPageCode) {
		this.funcPageCode = funcPageCode;
	}
	public String getFuncInputCode() {
		return funcInputCode;
	}
	public void setFuncInputCode(String funcInputCode) {
		this.funcInputCode = funcInputCode;
	}
	public String getFuncInputName() {
		return funcInputName;
	}
	public void setFuncInputName(String funcInputName) {
		this.funcInputName = funcInputName;
	}
	public String getFuncInputDesc() {
		return funcInputDesc;
	}
	public void setFuncInputDesc(String funcInputDesc) {
		this.funcInputDesc = funcInputDesc;
	}
	public String getFuncInputPriv() {
		return funcInputPriv;
	}
	public void setFuncInputPriv(String funcInputPriv) {
		this.funcInputPriv = funcInputPriv;
	}
	public String getFuncInputType() {
		return funcInputType;
	}
	public void setFuncInputType(String funcInputType) {
		this.funcInputType = funcInputType;
	}
	public String getFuncInputIsPriv() {
		return funcInputIsPriv;
	}
	public void setFuncInputIsPriv(String funcInputIsPriv) {
		this.funcInputIsPriv = funcInputIsPriv;
	}
}
