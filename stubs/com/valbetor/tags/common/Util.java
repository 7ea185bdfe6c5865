/*
 * Stand-in for the maker's platform (tags): helpers of the page tags. getParamDetails reads a
 * dictionary ("dict", "subsys,type": key to name) or a parameter ("para", code: code to value)
 * through ParameterService; null where it has no entry.
 */
package com.valbetor.tags.common;

import com.valbetor.bimis.pcmc.util.ParameterService;

import java.util.HashMap;
import java.util.Map;

public class Util {

	public static Map<String, String> getParamDetails(String type, String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		if ("dict".equals(type)) {
			map.putAll(ParameterService.getDictDataOptions(name));
		} else if (ParameterService.getParaDataValue(name) != null) {
			map.put(name, ParameterService.getParaDataValue(name));
		}
		return map.isEmpty() ? null : map;
	}
}
