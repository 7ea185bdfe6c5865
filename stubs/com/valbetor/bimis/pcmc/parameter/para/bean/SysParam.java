/* Stand-in for the maker's platform (bimis): a system parameter (table sys_pub_para), beside the project's dictionary bean. */
package com.valbetor.bimis.pcmc.parameter.para.bean;

public class SysParam extends com.valbetor.funcpub.portal.para.SysParam {
	private String paraCode;
	private String paraName;
	private String paraValue;

	public String getParaCode() { return paraCode; }
	public void setParaCode(String paraCode) { this.paraCode = paraCode; }
	public String getParaName() { return paraName; }
	public void setParaName(String paraName) { this.paraName = paraName; }
	public String getParaValue() { return paraValue; }
	public void setParaValue(String paraValue) { this.paraValue = paraValue; }
}
