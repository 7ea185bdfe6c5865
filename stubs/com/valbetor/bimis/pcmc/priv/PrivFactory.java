/*
 * Stand-in for the maker's platform (bimis): gives the data privileges of a resource type. The
 * platform hands this to the module's resource manager (portal.resource.ResourceManager); while that
 * is not in the build, or gives nothing for the type, no data privilege is switched on for it.
 */
package com.valbetor.bimis.pcmc.priv;

import java.util.ArrayList;
import java.util.List;

public class PrivFactory {
	private static final String MANAGER = "com.valbetor.funcpub.portal.resource.ResourceManager";

	public static IDataPriv getDataType(String datatype) {
		return manager(new Class<?>[] { String.class }, datatype);
	}

	public static IDataPriv getDataType(String datatype, String subsys) {
		return manager(new Class<?>[] { String.class, String.class }, datatype, subsys);
	}

	private static IDataPriv manager(Class<?>[] types, Object... args) {
		IDataPriv priv = null;
		try {
			Class<?> c = Class.forName(MANAGER);
			priv = (IDataPriv) c.getMethod("getDataType", types).invoke(c.newInstance(), args);
		} catch (ClassNotFoundException e) {
			// the resource manager is not built: no data privileges
		} catch (Exception e) {
			throw new RuntimeException("PrivFactory.getDataType " + args[0], e);
		}
		return priv != null ? priv : new IDataPriv() {
			public boolean hasDataStart() {
				return false;
			}

			public List<PrivDataBean> getDataPriv(String idtype) {
				return new ArrayList<PrivDataBean>();
			}

			public List<PrivDataBean> getDataPriv(String subsys, String idtype) {
				return new ArrayList<PrivDataBean>();
			}
		};
	}
}
