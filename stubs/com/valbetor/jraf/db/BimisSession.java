/* Stand-in for the maker's framework (jraf): the current thread's Hibernate session. */
package com.valbetor.jraf.db;

import com.valbetor.jraf.services.JrafSession;

import org.hibernate.Session;

public class BimisSession {
	private final JrafSession root;

	private BimisSession(JrafSession root) {
		this.root = root;
	}

	public static BimisSession getCurrentSession() {
		return new BimisSession(JrafSession.getCurrentRootSession());
	}

	public Session getSession() {
		return root.getSession();
	}
}
