package com.valbetor.funcpub.entity;

import java.io.Serializable;

/**
 * 系统参数（sys_pub_para）
 */
public class SysPubPara implements Serializable {

	private static final long serialVersionUID = 1L;

	private String paracode;

	private String paraname;

	private String paravalue;

	public String getParacode() {
		return paracode;
	}

	public void setParacode(String paracode) {
		this.paracode = paracode;
	}

	public String getParaname() {
		return paraname;
	}

	public void setParaname(String paraname) {
		this.paraname = paraname;
	}

	public String getParavalue() {
		return paravalue;
	}

	public void setParavalue(String paravalue) {
		this.paravalue = paravalue;
	}
}
