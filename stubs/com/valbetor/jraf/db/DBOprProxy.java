/*
 * Stand-in for the maker's framework (jraf): sequence numbers kept in the table sys_sequence
 * (seqname, seqvalue). Each call takes the next number in a transaction of its own.
 */
package com.valbetor.jraf.db;

import com.valbetor.jraf.BimisException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBOprProxy {

	public static synchronized long getNextSequenceNumber(String name) throws BimisException {
		Connection c = null;
		try {
			c = ConnectionDispenser.getConnection();
			c.setAutoCommit(false);
			PreparedStatement up = c.prepareStatement("update sys_sequence set seqvalue = seqvalue + 1 where seqname = ?");
			up.setString(1, name);
			if (up.executeUpdate() == 0) {
				PreparedStatement in = c.prepareStatement("insert into sys_sequence (seqname, seqvalue) values (?, 1000)");
				in.setString(1, name);
				in.executeUpdate();
			}
			PreparedStatement q = c.prepareStatement("select seqvalue from sys_sequence where seqname = ?");
			q.setString(1, name);
			ResultSet rs = q.executeQuery();
			rs.next();
			long value = rs.getLong(1);
			c.commit();
			return value;
		} catch (Exception e) {
			throw new BimisException("getNextSequenceNumber", "取序号错误: " + name, e);
		} finally {
			try {
				if (c != null) c.close();
			} catch (Exception e) {
				// closing is best effort
			}
		}
	}

	/**
	 * Moves the sequence of a table (seqname = table name) past the largest key of that column, so
	 * the next number does not meet rows copied in with keys of their own.
	 */
	public static synchronized void refreshSeqBlock(String table, String field) throws BimisException {
		if (!table.matches("\\w+") || !field.matches("\\w+")) throw new BimisException("refreshSeqBlock", "非法的表名或字段名: " + table + "." + field);
		Connection c = null;
		try {
			c = ConnectionDispenser.getConnection();
			PreparedStatement max = c.prepareStatement("select coalesce(max(" + field + "), 0) from " + table);
			ResultSet rs = max.executeQuery();
			rs.next();
			long top = rs.getLong(1);
			PreparedStatement up = c.prepareStatement("insert into sys_sequence (seqname, seqvalue) values (?, ?) on duplicate key update seqvalue = greatest(seqvalue, values(seqvalue))");
			up.setString(1, table.toLowerCase());
			up.setLong(2, top);
			up.executeUpdate();
		} catch (Exception e) {
			throw new BimisException("refreshSeqBlock", "刷新序号错误: " + table, e);
		} finally {
			try {
				if (c != null) c.close();
			} catch (Exception e) {
				// closing is best effort
			}
		}
	}
}
