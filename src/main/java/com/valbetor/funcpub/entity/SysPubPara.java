package com.valbetor.funcpub.entity;

/**
 * 系统参数（表 sys_pub_para），PublicUtil 的参数缓存
 */
public class SysPubPara {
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
