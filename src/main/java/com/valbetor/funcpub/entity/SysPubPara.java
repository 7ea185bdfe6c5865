/*
 * Serializable key-value pair for one system parameter, with paracode as the key and paravalue as
 * its text value.
 */
package com.valbetor.funcpub.entity;

import java.io.Serializable;

/**
 * 系统参数（sys_pub_para），PublicUtil按参数代码缓存
 */
public class SysPubPara implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key the parameter is looked up by; both fields are plain strings.
	 */
	private String paracode;
	private String paravalue;

	public String getParacode() {
		return paracode;
	}

	public void setParacode(String paracode) {
		this.paracode = paracode;
	}

	public String getParavalue() {
		return paravalue;
	}

	public void setParavalue(String paravalue) {
		this.paravalue = paravalue;
	}
}
