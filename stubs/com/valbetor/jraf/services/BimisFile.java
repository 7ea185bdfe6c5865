/*
 * Stand-in for the maker's framework (jraf): a file the host received from the client, kept in the
 * table sys_file (fileid, filename, fileext, filedata); the request names it by its id.
 */
package com.valbetor.jraf.services;

import com.valbetor.jraf.BimisException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class BimisFile {
	private final String name;
	private final String fileExt;
	private final byte[] data;

	private BimisFile(String name, String fileExt, byte[] data) {
		this.name = name;
		this.fileExt = fileExt;
		this.data = data;
	}

	public static BimisFile getInfo(long fileid) throws BimisException {
		return getInfo(JrafSession.getCurrentRootSession(), fileid);
	}

	public static BimisFile getInfo(JrafSession session, long fileid) throws BimisException {
		try {
			PreparedStatement ps = session.getConnection().prepareStatement("select filename, fileext, filedata from sys_file where fileid = ?");
			try {
				ps.setLong(1, fileid);
				ResultSet rs = ps.executeQuery();
				if (!rs.next()) throw new BimisException("BimisFile", "文件不存在: " + fileid);
				return new BimisFile(rs.getString(1), rs.getString(2), rs.getBytes(3));
			} finally {
				ps.close();
			}
		} catch (java.sql.SQLException e) {
			throw new BimisException("BimisFile", e);
		}
	}

	public String getName() {
		return name;
	}

	/** The file's extension without the dot, such as "xls". */
	public String getFileExt() {
		return fileExt;
	}

	public InputStream getFileDataAsStream() {
		return new ByteArrayInputStream(data);
	}
}
