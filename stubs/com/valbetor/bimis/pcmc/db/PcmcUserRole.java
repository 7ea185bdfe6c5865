/* Stand-in for the maker's platform (bimis): a user's role (a row of pcmc_user_role); equal by role. */
package com.valbetor.bimis.pcmc.db;

import java.io.Serializable;

public class PcmcUserRole implements Serializable {
	private static final long serialVersionUID = 1L;
	private PcmcRole pcmcRole;

	public PcmcRole getPcmcRole() { return pcmcRole; }
	public void setPcmcRole(PcmcRole pcmcRole) { this.pcmcRole = pcmcRole; }

	private Long roleid() {
		return pcmcRole == null ? null : pcmcRole.getRoleid();
	}

	public boolean equals(Object o) {
		return o instanceof PcmcUserRole && String.valueOf(roleid()).equals(String.valueOf(((PcmcUserRole) o).roleid()));
	}

	public int hashCode() {
		return String.valueOf(roleid()).hashCode();
	}
}
