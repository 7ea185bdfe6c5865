/*
 * Keeps every parsed privilege configuration in one static map keyed by the lower-cased subsystem
 * code, "#" and the privilege type. PrivilegeConfigParser writes entries through setConfig while
 * the initializer runs. Readers then fetch either one entry by code and type, or every entry of
 * one subsystem.
 */
package com.valbetor.funcpub.privilege.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrivilegeConfigHandler {
	private static Map<String, PrivilegeConfig> configCache = new HashMap<String, PrivilegeConfig>();
	private static PrivilegeConfigHandler instance = new PrivilegeConfigHandler();
	
	private PrivilegeConfigHandler(){}
	
	public static PrivilegeConfigHandler getInstance(){		
		return instance;
	}
	
	public void setConfig(String subsysCode, String privType, PrivilegeConfig config) {
		PrivilegeConfigHandler.configCache.put(generateKey(subsysCode,privType), config);
	}
	
	public PrivilegeConfig getConfig(String subsysCode,String privType) {
		return PrivilegeConfigHandler.configCache.get(generateKey(subsysCode,privType));
	}
	
	/**
	 * For example, "ABC" becomes "abc" and matches the key "abc#sample" but not "abcd#sample",
	 * because the "#" is part of the prefix; list order follows HashMap iteration.
	 */
	public List<PrivilegeConfig> getAllConfig(String subsysCode) {
		//key中的子系统简称是小写的，这里同样转为小写
		subsysCode = subsysCode.toLowerCase();
		Set<String> keySet = PrivilegeConfigHandler.configCache.keySet();
		
		List<PrivilegeConfig> configList = new ArrayList<PrivilegeConfig>();
		//前缀为subsysCode#的配置都收录进来
		for(String key:keySet) {
			if(key.startsWith(subsysCode + "#")) {
				configList.add(PrivilegeConfigHandler.configCache.get(key));
			}
		}
		return configList;
	}
	
	/**
	 * 系统全局,key=subsysCode#privType
	 *   subsysCode子系统简称
	 *   privType权限模式简称
	 * @param subsysCode
	 * @param privType
	 * @return
	 */
	private String generateKey(String subsysCode,String privType) {
		// Only the subsystem code is lower-cased, so the types "Sample" and "sample" give two
		// different keys.
		return subsysCode.toLowerCase() + "#" +privType;
	}
	
}
