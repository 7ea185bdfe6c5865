/* Stand-in for the maker's platform (bimis): finds users through the current Hibernate session. */
package com.valbetor.bimis.pcmc.db;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.BimisSession;

import java.util.Iterator;

public class PcmcUserHome {

	public static PcmcUser findById(Long userid) throws BimisException {
		return (PcmcUser) BimisSession.getCurrentSession().getSession().get(PcmcUser.class, userid);
	}

	@SuppressWarnings("unchecked")
	public static Iterator<PcmcUser> findByCode(String usercode, String corpcode) throws BimisException {
		return BimisSession.getCurrentSession().getSession()
				.createQuery("from PcmcUser u where u.usercode = ? and u.corpcode = ?")
				.setString(0, usercode).setString(1, corpcode).list().iterator();
	}
}
