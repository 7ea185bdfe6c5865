package com.valbetor.funcpub.portal.resource;

import java.util.List;
import java.util.Map;

/**
 * 用户授权管理器
 *
 */
public interface SysGrantManager {
	 
	/**
	 * 获取tree
	 * @param resourcetypes 获取的树中包含的资源
	 */
	public Map<String, List<Map>> getResources(String[] resourcetypes);

	/**
	 * 获取tree
	 * @param resourcetype 获取的树中包含的资源之一
	 */
	public List<Map> getResources(String resourcetype);
	
	/**
	 * 获取有该资源权限的用户列表
	 * @param resourceCode
	 */
	public List<Long> getGrantUsers(String resourceCode);
	 
	/**
	 * This form names the resource code; the three-argument form below takes none.
	 */
	public Boolean checkUserIsGranted(String resccd,String userid, String subsys,String resctp);
	
	public Boolean checkUserIsGranted(String userid,String subsys, String resctp);
}
