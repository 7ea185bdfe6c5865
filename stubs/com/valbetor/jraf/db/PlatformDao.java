/*
 * Stand-in for the maker's framework (jraf): runs SQL text with bound values on a JDBC connection
 * and gives the rows as a Data element of Record elements (column labels in lower case).
 */
package com.valbetor.jraf.db;

import com.valbetor.jraf.util.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class PlatformDao {
	private Connection conn;
	private String sql;
	private List<Object> bindValues = new ArrayList<Object>();
	private PreparedStatement statement;

	public PlatformDao(Connection conn) {
		this.conn = conn;
	}

	public void setSql(String sql) {
		this.sql = sql;
		this.bindValues = new ArrayList<Object>();
	}

	public void setBindValues(List<Object> bindValues) {
		this.bindValues = bindValues;
	}

	/** The rows of page pageNo (from 1) of pageSize rows; pageSize below 1 reads every row. */
	public Element executeQuerySql(int pageNo, int pageSize) throws Exception {
		closeStatement();
		statement = conn.prepareStatement(sql);
		for (int i = 0; i < bindValues.size(); i++) {
			statement.setObject(i + 1, bindValues.get(i));
		}
		ResultSet rs = statement.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int skip = pageSize > 0 && pageNo > 1 ? (pageNo - 1) * pageSize : 0;
		for (int n = 0; rs.next(); n++) {
			if (n < skip) continue;
			if (pageSize > 0 && rows.size() >= pageSize) break;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int c = 1; c <= md.getColumnCount(); c++) {
				row.put(md.getColumnLabel(c).toLowerCase(), rs.getObject(c));
			}
			rows.add(row);
		}
		rs.close();
		return XmlUtil.createDataObjectElement(rows);
	}

	public void closeStatement() throws SQLException {
		if (statement != null) {
			statement.close();
			statement = null;
		}
	}

	public void releaseConnection() throws SQLException {
		closeStatement();
		if (conn != null) {
			conn.close();
			conn = null;
		}
	}
}
