/* Stand-in for the maker's platform (bimis): the system parameters (sys_pub_para) that ParameterService serves. */
package com.valbetor.bimis.pcmc.factory;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.services.AbstractParameter;

public class ParaParameter extends AbstractParameter {
	public void refresh() {
		ParameterService.refreshPara();
	}
}
