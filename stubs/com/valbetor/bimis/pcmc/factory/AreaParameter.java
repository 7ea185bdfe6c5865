/* Stand-in for the maker's platform (bimis): the areas (sys_pub_area) that ParameterService serves. */
package com.valbetor.bimis.pcmc.factory;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.services.AbstractParameter;

public class AreaParameter extends AbstractParameter {
	public void refresh() {
		ParameterService.refreshArea();
	}
}
