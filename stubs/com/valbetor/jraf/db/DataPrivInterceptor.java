/*
 * Stand-in for the maker's framework (jraf): the MyBatis plug-in of the data privileges. A statement
 * whose SQL holds a data privilege marker (@datapriv{entity:'..',alais:'..'}@) is handed to the
 * module's PrivaDataPluginService before it is prepared; the service puts the current user's
 * condition in place of the marker. Other statements pass unchanged.
 */
package com.valbetor.jraf.db;

import com.valbetor.funcpub.privilege.mybatis.service.PrivaDataPluginService;

import java.sql.Connection;
import java.util.Properties;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;

@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }))
public class DataPrivInterceptor implements Interceptor {
	private static final String MARKER = "@datapriv";

	/** The SQL with the privilege condition in place of each marker (the database is MariaDB). */
	public static String filter(String sql) {
		if (sql == null || !sql.contains(MARKER)) return sql;
		return PrivaDataPluginService.getPrivFilterSql(sql, MyBatisDialect.Type.MYSQL);
	}

	public Object intercept(Invocation invocation) throws Throwable {
		MetaObject handler = SystemMetaObject.forObject(invocation.getTarget());
		String sql = (String) handler.getValue("delegate.boundSql.sql");
		if (sql != null && sql.contains(MARKER)) handler.setValue("delegate.boundSql.sql", filter(sql));
		return invocation.proceed();
	}

	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	public void setProperties(Properties properties) {
	}
}
