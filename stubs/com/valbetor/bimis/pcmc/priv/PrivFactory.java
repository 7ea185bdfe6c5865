/*
 * Stand-in for the maker's platform (bimis): gives the data privilege of a type (BRCH, DOC ...)
 * through the resource manager the program configures (config.xml <privfactory>, by default the
 * module's portal.resource.ResourceManager, whose getDataType(String) builds it).
 */
package com.valbetor.bimis.pcmc.priv;

import com.valbetor.jraf.conf.BimisConf;

public class PrivFactory {
	private static final String DEFAULT_MANAGER = "com.valbetor.funcpub.portal.resource.ResourceManager";

	public static IDataPriv getDataType(String datatype) {
		return manager(new Class<?>[] { String.class }, datatype);
	}

	/** The data privilege of a type within one subsystem. */
	public static IDataPriv getDataType(String datatype, String subsys) {
		return manager(new Class<?>[] { String.class, String.class }, datatype, subsys);
	}

	private static IDataPriv manager(Class<?>[] types, Object... args) {
		String manager = BimisConf.getValue("privfactory");
		try {
			Object rm = Class.forName(manager == null || manager.length() == 0 ? DEFAULT_MANAGER : manager).newInstance();
			return (IDataPriv) rm.getClass().getMethod("getDataType", types).invoke(rm, args);
		} catch (Exception e) {
			throw new IllegalStateException("数据权限类型不可用: " + args[0], e);
		}
	}
}
