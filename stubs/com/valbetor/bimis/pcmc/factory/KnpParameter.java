/*
 * Stand-in for the maker's platform (bimis): the dictionary (knp_para) cache of ParameterService;
 * refresh drops it so the next read loads the table again.
 */
package com.valbetor.bimis.pcmc.factory;

import com.valbetor.bimis.pcmc.util.ParameterService;

public class KnpParameter {

	public void refresh() {
		ParameterService.refreshDict();
	}
}
