/* Stand-in for the maker's platform (bimis): the user entity, the project's PcmcUser with the lock flag and language. */
package com.valbetor.bimis.pcmc.db;

public class PcmcUser extends com.valbetor.funcpub.entity.PcmcUser {
	private static final long serialVersionUID = 1L;
	private String frozen;
	private String i18nCode;

	public String getFrozen() {
		return frozen;
	}

	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}

	public String getI18nCode() {
		return i18nCode;
	}

	public void setI18nCode(String i18nCode) {
		this.i18nCode = i18nCode;
	}
}
