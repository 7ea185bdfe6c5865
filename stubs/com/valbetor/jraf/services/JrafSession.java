/*
 * Stand-in for the maker's framework (jraf): a database session. One JDBC connection shared by a
 * MyBatis SqlSession and a Hibernate Session, with nested transactions (only the outermost commit
 * commits). Each thread has a current root session, opened on first use and closed by
 * closeCurrentRootSession.
 */
package com.valbetor.jraf.services;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.ConnectionDispenser;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.ibatis.session.SqlSession;
import org.hibernate.Session;

public class JrafSession {
	private static final ThreadLocal<JrafSession> CURRENT = new ThreadLocal<JrafSession>();

	private Connection connection;
	private SqlSession sqlSession;
	private Session session;
	private int depth;

	public static JrafSession getCurrentRootSession() {
		JrafSession s = CURRENT.get();
		if (s == null) {
			s = new JrafSession();
			CURRENT.set(s);
		}
		return s;
	}

	public static boolean hasCurrentRootSession() {
		return CURRENT.get() != null;
	}

	public static void closeCurrentRootSession() {
		JrafSession s = CURRENT.get();
		CURRENT.remove();
		if (s != null) s.close();
	}

	/** One database serves every subsystem, so a sub-session is this session. */
	public JrafSession getSubSession(String name) {
		return this;
	}

	public Connection getConnection() {
		if (connection == null) {
			try {
				connection = ConnectionDispenser.getConnection();
			} catch (SQLException e) {
				throw new BimisException("JRAF000003", "数据库连接失败: " + e.getMessage(), e);
			}
		}
		return connection;
	}

	public SqlSession getSqlsession() {
		if (sqlSession == null) sqlSession = ConnectionDispenser.getSqlSessionFactory().openSession(getConnection());
		return sqlSession;
	}

	public Session getSession() {
		if (session == null) session = ConnectionDispenser.getSessionFactory().openSession(getConnection());
		return session;
	}

	public void beginTransaction() throws BimisException {
		try {
			if (depth++ == 0) getConnection().setAutoCommit(false);
		} catch (SQLException e) {
			throw new BimisException("beginTransaction", e);
		}
	}

	public void commitTransaction() throws BimisException {
		if (depth == 0 || --depth > 0) return;
		try {
			if (session != null) session.flush();
			connection.commit();
			connection.setAutoCommit(true);
		} catch (Exception e) {
			throw new BimisException("commitTransaction", e);
		}
	}

	public void rollbackTransaction() throws BimisException {
		if (depth == 0) return;
		depth = 0;
		try {
			if (session != null) session.clear();
			connection.rollback();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			throw new BimisException("rollbackTransaction", e);
		}
	}

	public void close() {
		try {
			if (depth > 0) rollbackTransaction();
			if (session != null) session.close();
			if (connection != null) connection.close();
		} catch (Exception e) {
			// closing is best effort
		}
		session = null;
		sqlSession = null;
		connection = null;
	}
}
