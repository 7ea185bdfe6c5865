/* Stand-in for the maker's platform (bimis): the subsystem entity (pcmc_subsys), the module's PcmcSubsys. */
package com.valbetor.bimis.pcmc.db;

public class PcmcSubsys extends com.valbetor.funcpub.entity.PcmcSubsys {
	private static final long serialVersionUID = 1L;
}
