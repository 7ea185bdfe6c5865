/*
 * On invoke, reinitializes the role permission tables through RoleInterceptInitializer, passing
 * the useredis element from the configuration. initParam copies the initializer's three tables
 * into static fields.
 */
package com.valbetor.funcpub.roleintercept;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.util.PkgUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoleInterceptHandler extends BasicHandler {
	private static final long serialVersionUID = -4000108678109561067L;
	private static Map<String, Set<String>> passMap = null;
	private static Map<String, List<Map<String, Object>>> failMap = null;
	private static Set<String> adminSet = null;
	
	@Override
	public void invoke(PkgUtil msgContext, Map parameters)
			throws BimisException {
		//按useredis配置初始化角色权限
		RoleInterceptInitializer.getInstance().onInit(BimisConf.getElement("/config/bimisconfig/useredis"));
	}
	
	/**
	 * Each table is copied only while null, so repeated calls keep the first tables fetched.
	 */
	public static void initParam(){
		if (null == passMap) {
			passMap = RoleInterceptInitializer.getRolePassMap();
		}
		if (null == failMap) {
			failMap = RoleInterceptInitializer.getRoleFailMap();
		}
		if(null == adminSet){
			adminSet = RoleInterceptInitializer.getAdminSet();
		}
	}

}
