/*
 * Lazily builds one SysGrantManager by reflection from a fixed class name and caches it in a
 * static field; getInstance is synchronized. On failure the error is logged and null is returned,
 * and the next call tries again.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.jraf.util.Log;

/**
 * 权限资源管理实例工厂
 * 
 */
public abstract class AbstractGrantManagerFactory {
	/**
	 * 授权管理实现类名
	 */
	private static String classname= "com.valbetor.funcpub.portal.resource.GrantManagerBean";
	/**
	 * 授权管理实例
	 */
	private static SysGrantManager instance = null;
	/**
	 * 日志输出类
	 */
	private static Log log = new Log(GrantManagerBean.class.getName());
	
	/**
	 * 授权管理实例生产工厂
	 * @return SysGrantManager 授权管理实例
	 */
	public static synchronized SysGrantManager getInstance() {
		try {
			if (instance != null) {
				return instance;
			} else {
				instance = (GrantManagerBean) Class.forName(classname).newInstance();
			}
		} catch (Exception e) {
			log.logError(e);
		}
		return instance;
	}
}
