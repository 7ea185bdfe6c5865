/*
 * Stand-in for the maker's framework (jraf): the program's database. Holds the JDBC settings of the
 * program configuration, the MyBatis SqlSessionFactory (mybatis-config.xml) and the Hibernate
 * SessionFactory (hibernate.cfg.xml) that every JrafSession opens its sessions from. Every mapper
 * file in the class-path folder mybatis/ and every mapping in hibernate/ is loaded.
 */
package com.valbetor.jraf.db;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.hibernate.SessionFactory;
import org.jdom.Element;

public class ConnectionDispenser {
	private static String url;
	private static String user;
	private static String password;
	private static SqlSessionFactory sqlSessionFactory;
	private static SessionFactory sessionFactory;

	/** Reads <database url user password/> and builds the MyBatis and Hibernate factories. */
	public static synchronized void init(Element database) throws Exception {
		url = System.getProperty("jraf.db.url", database.getAttributeValue("url"));
		user = System.getProperty("jraf.db.user", database.getAttributeValue("user"));
		password = System.getProperty("jraf.db.password", database.getAttributeValue("password"));
		Properties props = new Properties();
		props.setProperty("url", url);
		props.setProperty("user", user);
		props.setProperty("password", password);
		InputStream in = Resources.getResourceAsStream("mybatis-config.xml");
		try {
			sqlSessionFactory = new SqlSessionFactoryBuilder().build(in, props);
		} finally {
			in.close();
		}
		Configuration conf = sqlSessionFactory.getConfiguration();
		conf.addInterceptor(new DataPrivInterceptor());
		conf.setEnvironment(new Environment("jraf", new JdbcTransactionFactory(),
				new UnpooledDataSource("org.mariadb.jdbc.Driver", url, user, password)));
		for (String mapper : resources("mybatis", ".xml")) {
			InputStream m = Resources.getResourceAsStream(mapper);
			try {
				new XMLMapperBuilder(m, conf, mapper, conf.getSqlFragments()).parse();
			} finally {
				m.close();
			}
		}
		org.hibernate.cfg.Configuration hconf = new org.hibernate.cfg.Configuration().configure("/hibernate.cfg.xml");
		for (String mapping : resources("hibernate", ".hbm.xml")) hconf.addResource(mapping);
		hconf.setProperty("hibernate.connection.url", url);
		hconf.setProperty("hibernate.connection.username", user);
		hconf.setProperty("hibernate.connection.password", password);
		sessionFactory = hconf.buildSessionFactory();
	}

	/** The names of the class-path resources in a folder with that ending, sorted. */
	private static List<String> resources(String folder, String ending) throws Exception {
		List<String> names = new ArrayList<String>();
		String[] files = new File(Resources.getResourceURL(folder).toURI()).list();
		for (String f : files == null ? new String[0] : files) {
			if (f.endsWith(ending)) names.add(folder + "/" + f);
		}
		Collections.sort(names);
		return names;
	}

	public static Connection getConnection() throws SQLException {
		if (url == null) throw new SQLException("数据库未配置");
		return DriverManager.getConnection(url, user, password);
	}

	/** A new connection to the named data source (null: the program's database). */
	public static Connection getConnection(String name, boolean autoCommit) throws SQLException {
		Connection conn = getConnection();
		conn.setAutoCommit(autoCommit);
		return conn;
	}

	public static SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}
}
