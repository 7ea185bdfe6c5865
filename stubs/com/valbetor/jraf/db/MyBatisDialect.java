/* Stand-in for the maker's framework (jraf): the database kinds MyBatis statements are written for. */
package com.valbetor.jraf.db;

public class MyBatisDialect {
	public enum Type {
		ORACLE, MYSQL, MSSQL, DB2
	}
}
