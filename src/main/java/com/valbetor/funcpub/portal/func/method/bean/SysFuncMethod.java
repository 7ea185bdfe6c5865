/*
 * Plain holder for one function method row: code, system id, name, description, owning page code,
 * type and owning menu id. FuncMethodDao.queryFuncMethodByParam returns lists of it.
 */
package com.valbetor.funcpub.portal.func.method.bean;

public class SysFuncMethod {
	private String methodCode;
	/**
	 * These are primitive ints, so an unset system id or menu id reads as 0 rather than null.
	 */
	private int methodSystemid;
	private String methodName;
	private String methodDesc;
	/**
	 * The service fills map keys of the same names. methodPageCode stays null under a menu parent,
	 * and methodMenuid is copied from pmenuid only under a menu parent.
	 */
	private String methodPageCode;
	private String methodType;
	private int methodMenuid;
	
	public int getMethodMenuid() {
		return methodMenuid;
	}
	public void setMethodMenuid(int methodMenuid) {
		this.methodMenuid = methodMenuid;
	}
	public String getMethodCode() {
		return methodCode;
	}
	public void setMethodCode(String methodCode) {
		this.methodCode = methodCode;
	}
	public int getMethodSystemid() {
		return methodSystemid;
	}
	public void setMethodSystemid(int methodSystemid) {
		this.methodSystemid = methodSystemid;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public String getMethodDesc() {
		return methodDesc;
	}
	public void setMethodDesc(String methodDesc) {
		this.methodDesc = methodDesc;
	}
	public String getMethodPageCode() {
		return methodPageCode;
	}
	public void setMethodPageCode(String methodPageCode) {
		this.methodPageCode = methodPageCode;
	}
	public String getMethodType() {
		return methodType;
	}
	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}	
}
