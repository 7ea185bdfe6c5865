/* Stand-in for the maker's platform (bimis): one data privilege item, an object's id and name; equal by id. */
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

	public boolean equals(Object o) {
		return o instanceof PrivDataBean && String.valueOf(objtid).equals(String.valueOf(((PrivDataBean) o).objtid));
	}

	public int hashCode() {
		return String.valueOf(objtid).hashCode();
	}
}
