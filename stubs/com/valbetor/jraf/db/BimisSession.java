/* Stand-in for the maker's framework (jraf): the current thread's Hibernate session, a JrafSession handing on to the root session. */
package com.valbetor.jraf.db;

import com.valbetor.jraf.services.JrafSession;

import org.hibernate.Session;

public class BimisSession extends JrafSession {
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

	public java.sql.Connection getConnection() { return root.getConnection(); }
	public org.apache.ibatis.session.SqlSession getSqlsession() { return root.getSqlsession(); }
	public void beginTransaction() { root.beginTransaction(); }
	public void commitTransaction() { root.commitTransaction(); }
	public void rollbackTransaction() { root.rollbackTransaction(); }
	public void close() { root.close(); }
}
