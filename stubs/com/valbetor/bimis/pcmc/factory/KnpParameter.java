/*
 * Stand-in for the maker's platform (bimis): the dictionaries (knp_para, keyed "subsys,type")
 * that ParameterService serves, with every column of an entry.
 */
package com.valbetor.bimis.pcmc.factory;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.services.AbstractParameter;

import java.util.HashMap;
import java.util.Map;

public class KnpParameter extends AbstractParameter {
	public void refresh() {
		ParameterService.refreshDict();
	}

	/** The columns of one entry (lower-case names), or an empty map when there is none. */
	public Map<String, Object> getDataMap(String dict, String key) {
		Map<String, Object> row = ParameterService.getDictDataRow(dict, key);
		return row == null ? new HashMap<String, Object>() : row;
	}
}
