/* Stand-in for the maker's platform (bimis): one data privilege, the id and name of the object it grants. */
package com.valbetor.bimis.pcmc.priv;

import java.io.Serializable;

public class PrivDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objtid;
	private String objtna;

	public String getObjtid() {
		return objtid;
	}

	public void setObjtid(String objtid) {
		this.objtid = objtid;
	}

	public String getObjtna() {
		return objtna;
	}

	public void setObjtna(String objtna) {
		this.objtna = objtna;
	}
}
