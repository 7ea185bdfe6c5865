/* Stand-in for the maker's platform (bimis): a kind of data privilege (departments, files ...) of the current user. */
package com.valbetor.bimis.pcmc.priv;

import java.util.List;

public interface IDataPriv {
	/** The items the user may see; idtype "ID" or "CODE" names what objtid holds. */
	List<PrivDataBean> getDataPriv();

	List<PrivDataBean> getDataPriv(String idtype);

	List<PrivDataBean> getDataPriv(String subsys, String idtype);

	/** Whether the privilege restricts the current user at all. */
	boolean hasDataStart();
}
