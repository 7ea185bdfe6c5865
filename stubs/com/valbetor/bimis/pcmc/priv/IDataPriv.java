/* Stand-in for the maker's platform (bimis): the data privileges of one resource type for the current user. */
package com.valbetor.bimis.pcmc.priv;

import java.util.List;

public interface IDataPriv {
	/** Whether data privileges of this type are switched on; when off every object is visible. */
	boolean hasDataStart();

	List<PrivDataBean> getDataPriv(String idtype);

	List<PrivDataBean> getDataPriv(String subsys, String idtype);
}
