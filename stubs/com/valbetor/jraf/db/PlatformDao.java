/*
 * Stand-in for the maker's framework (jraf): runs an SQL text given by the caller, with its bind
 * values in order, on the connection given or else on the current root session's. executeQuerySql
 * answers a Data element: RecordCount, PageInfo, then one Record per row whose children are named by
 * the column labels in lower case.
 */
package com.valbetor.jraf.db;

import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class PlatformDao {
	private Connection conn;
	private boolean given;
	private String sql;
	private List<?> bindValues = new ArrayList<Object>();
	private PreparedStatement statement;

	public PlatformDao() {
	}

	public PlatformDao(Connection conn) {
		this.conn = conn;
		this.given = true;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setBindValues(List<?> bindValues) {
		this.bindValues = bindValues;
	}

	/** One page of the rows (pageSize below 1: every row); pageNo counts from 1. */
	public Element executeQuerySql(int pageSize, int pageNo) throws SQLException {
		if (conn == null) conn = JrafSession.getCurrentRootSession().getConnection();
		closeStatement();
		statement = conn.prepareStatement(sql);
		for (int i = 0; i < bindValues.size(); i++) statement.setObject(i + 1, bindValues.get(i));
		ResultSet rs = statement.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		int first = pageSize < 1 ? 0 : (Math.max(pageNo, 1) - 1) * pageSize;
		List<Element> records = new ArrayList<Element>();
		int count = 0;
		while (rs.next()) {
			if (count++ < first || pageSize > 0 && records.size() >= pageSize) continue;
			Element record = new Element("Record");
			for (int c = 1; c <= md.getColumnCount(); c++) {
				String value = rs.getString(c);
				record.addContent(new Element(md.getColumnLabel(c).toLowerCase()).setText(value == null ? "" : value));
			}
			records.add(record);
		}
		rs.close();
		Element data = new Element("Data");
		data.addContent(new Element("RecordCount").setText(String.valueOf(count)));
		data.addContent(XmlUtil.pageInfo(count, pageSize < 1 ? 0 : pageSize, Math.max(pageNo, 1)));
		data.addContent(records);
		return data;
	}

	public void closeStatement() {
		try {
			if (statement != null) statement.close();
		} catch (SQLException e) {
			// closing is best effort
		}
		statement = null;
	}

	/** Closes the connection the caller gave; the root session's stays open. */
	public void releaseConnection() {
		closeStatement();
		try {
			if (given && conn != null) conn.close();
		} catch (SQLException e) {
			// closing is best effort
		}
		conn = null;
	}
}
