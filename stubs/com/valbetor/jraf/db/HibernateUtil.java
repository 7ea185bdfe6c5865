/* Stand-in for the maker's framework (jraf): transactions of the current thread's session. */
package com.valbetor.jraf.db;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.JrafSession;

public class HibernateUtil {

	public static void beginTransaction() throws BimisException {
		JrafSession.getCurrentRootSession().beginTransaction();
	}

	public static void commit() throws BimisException {
		JrafSession.getCurrentRootSession().commitTransaction();
	}

	public static void rollback() throws BimisException {
		JrafSession.getCurrentRootSession().rollbackTransaction();
	}
}
