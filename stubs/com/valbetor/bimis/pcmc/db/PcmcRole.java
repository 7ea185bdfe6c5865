/* Stand-in for the maker's platform (bimis): the role entity, the project's PcmcRole with its id, corp and department. */
package com.valbetor.bimis.pcmc.db;

public class PcmcRole extends com.valbetor.funcpub.portal.role.PcmcRole {
	private Long roleid;
	private String corpcode;
	private PcmcDept pcmcDept;

	public PcmcDept getPcmcDept() {
		return pcmcDept;
	}

	public void setPcmcDept(PcmcDept pcmcDept) {
		this.pcmcDept = pcmcDept;
	}

	public Long getRoleid() {
		return roleid;
	}

	public void setRoleid(Long roleid) {
		this.roleid = roleid;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}
}
