/*
 * Plain holder for one imported sheet row. getExcelValue sets only subscd, paratp and parana, and
 * importSysParam reads only those three; paracd and paraam are never set by this code.
 */
package com.valbetor.funcpub.portal.para;

public class SysParam {

	private String subscd;
	private String paratp;
	private String parana;
	private String paracd;
	private String paraam;

	public String getSubscd() {
		return subscd;
	}

	public void setSubscd(String subscd) {
		this.subscd = subscd;
	}

	public String getParatp() {
		return paratp;
	}

	public void setParatp(String paratp) {
		this.paratp = paratp;
	}

	public String getParana() {
		return parana;
	}

	public void setParana(String parana) {
		this.parana = parana;
	}
	
	public String getParacd() {
		return paracd;
	}

	public void setParacd(String paracd) {
		this.paracd = paracd;
	}

	public String getParaam() {
		return paraam;
	}

	public void setParaam(String paraam) {
		this.paraam = paraam;
	}

}
