/* Stand-in for the maker's platform (bimis): the role entity (pcmc_role) with its department. */
package com.valbetor.bimis.pcmc.db;

import java.io.Serializable;

public class PcmcRole implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long roleid;
	private String rolename;
	private PcmcDept pcmcDept;

	public Long getRoleid() { return roleid; }
	public void setRoleid(Long roleid) { this.roleid = roleid; }
	public String getRolename() { return rolename; }
	public void setRolename(String rolename) { this.rolename = rolename; }
	public PcmcDept getPcmcDept() { return pcmcDept; }
	public void setPcmcDept(PcmcDept pcmcDept) { this.pcmcDept = pcmcDept; }
}
