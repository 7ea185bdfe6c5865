/*
 * Stand-in for the maker's framework (jraf): the MyBatis session CommonDao hands out. As on the
 * host, its selectList answers a plain List (the module casts it to the row type it expects);
 * every call goes to the MyBatis session of the JrafSession.
 */
package com.valbetor.jraf.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;

@SuppressWarnings("rawtypes")
public interface JrafSqlSession extends SqlSession {
	List selectList(String statement);

	List selectList(String statement, Object parameter);

	List selectList(String statement, Object parameter, RowBounds rowBounds);

	static JrafSqlSession wrap(final SqlSession session) {
		return (JrafSqlSession) Proxy.newProxyInstance(JrafSqlSession.class.getClassLoader(),
				new Class<?>[] { JrafSqlSession.class }, (proxy, method, args) -> {
					try {
						Method m = method.getDeclaringClass() == JrafSqlSession.class
								? SqlSession.class.getMethod(method.getName(), method.getParameterTypes()) : method;
						return m.invoke(session, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
