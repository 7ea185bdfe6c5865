/*
 * Drives the pcmc notice actions end to end through posted requests. The administrator publishes
 * three notices: one to everyone with an attachment, one to a single user, and one to a department
 * together with the department below it. A plain user then reads them and sets one aside, and the
 * administrator updates and deletes them. setUp calls reset first, so rows left by an aborted run
 * are cleared, then seeds upload 9901 and departments N1 and N2. reset also runs after each test
 * and removes the stored attachment file. Every added notice uses the window from start to end,
 * which runs from one day before to one day after the database clock.
 */
package com.valbetor.funcpub.notice;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SysInfoActorTest {
	/**
	 * Lower bound of every added notice's window, formatted by the database as yyyy-mm-dd hh:mm:ss
	 * so it follows the database clock.
	 */
	private String start;
	private String end;

	@Before
	public void setUp() throws Exception {
		start();
		// reset is the @After method too; calling it here before login removes leftovers of a run
		// that stopped early.
		reset();
		resetUsers();
		upload(9901, "notice.txt", "txt", "附件内容".getBytes("UTF-8"));
		// N2 has N1 as parent and an orgseq that extends N1's, so a notice sent to N1 with
		// traversal reaches both codes.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, orgseq) values (901, '0000', 'N1', '一部', 1, '.0001.N1.'), (902, '0000', 'N2', '二部', 901, '.0001.N1.N2.')");
		start = value("select date_format(date_sub(now(), interval 1 day), '%Y-%m-%d %H:%i:%s')");
		end = value("select date_format(date_add(now(), interval 1 day), '%Y-%m-%d %H:%i:%s')");
		login("admin", "admin123");
	}

	@After
	public void reset() throws Exception {
		for (String t : new String[] { "sys_info", "sys_info_priv", "sys_info_desc" }) execute("delete from " + t);
		execute("delete from sys_file where fileid = 9901");
		execute("delete from pcmc_dept where deptid in (901, 902)");
		// The test reads the stored attachment from this path, so the file is removed to keep a
		// later run from passing on a stale copy.
		new File(FileUtil.getHomePath() + "data" + File.separator + "notice.txt").delete();
	}

	/**
	 * Posts addPcmcInfo with a fixed base form: subsystem pcmc, content 内容 plus the title, the
	 * shared window and two sndmod values sent as repeated keys; the extra arguments follow the
	 * base ones.
	 */
	private PkgUtil add(String title, Object... more) throws Exception {
		Object[] fields = { "subsys", "pcmc", "title", title, "content", "内容" + title, "startdt", start, "enddt", end, "sndmod", "SMS", "sndmod", "EMAIL" };
		// The base array has 14 entries, so with more = {"usercd", "user01"} the posted array has
		// 16, the extras last.
		Object[] all = new Object[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return post("pcmc", "sysinfo", "addPcmcInfo", all);
	}

	/**
	 * Looks the notice up by title; the test expects null when nothing was stored, as for the
	 * refused 公告D.
	 */
	private static String id(String title) throws Exception {
		return value("select infoid from sys_info where title = ?", title);
	}

	/**
	 * Counts the Record children of the response data, one per listed row.
	 */
	private static int records(PkgUtil rsp) {
		return rsp.getRspData().getChildren("Record").size();
	}

	@Test
	public void noticesArePublishedReadAndManaged() throws Exception {
		// An Element among the extras carries the attachment as fileid and name attributes.
		assertEquals("200", add("公告A", new Element("filename").setAttribute("fileid", "9901").setAttribute("name", "notice.txt")).getRspDataStr("retCode"));
		add("公告B", "usercd", "user01");
		add("公告C", "deptcode", "N1", "isTraversal", "1");
		// Without usercd or deptcode the notice is stored with ispriv 0, and the two sndmod values
		// are joined by a comma.
		assertEquals("0 SMS,EMAIL 9901", value("select concat(ispriv, ' ', sndmod, ' ', fileid) from sys_info where title = '公告A'"));
		assertEquals("附件内容", new String(FileUtil.getBytes(new java.io.FileInputStream(FileUtil.getHomePath() + "data/notice.txt")), "UTF-8"));
		assertEquals("1 user01", value("select concat(privtp, ' ', privcd) from sys_info_priv where infoid = ?", id("公告B")));
		// privtp 2 rows hold department codes; isTraversal 1 adds N2, the department below N1.
		assertEquals("N1,N2", value("select group_concat(privcd order by privcd) from sys_info_priv where privtp = '2' and infoid = ?", id("公告C")));
		// an attachment name leading out of the data folder is refused, nothing is stored
		assertEquals("300", add("公告D", new Element("filename").setAttribute("fileid", "9901").setAttribute("name", "../x.txt")).getRspDataStr("retCode"));
		assertNull(id("公告D"));

		// title and username match parts: all three stored notices contain 公告, and 管理员 is part of
		// the administrator's name.
		assertEquals(3, records(post("pcmc", "sysinfo", "queryPcmcInfoByManager", "title", "公告", "username", "管理员")));
		// substring(0, 10) keeps the yyyy-mm-dd part of end, one day ahead; no notice is expected
		// for that start date.
		assertEquals(0, records(post("pcmc", "sysinfo", "queryPcmcInfoByManager", "startdate", end.substring(0, 10))));

		// user01 sees the notice for everyone and the one for him, not the departments' one
		login("user01", "user123");
		assertEquals("2", post("pcmc", "news", "getUnReadMsgCount").getRspDataStr("count"));
		assertEquals(2, records(post("pcmc", "sysinfo", "getUserSysInfolistPage")));
		// Reading writes a sys_info_desc row with isread 1 for the reader, which lowers the unread
		// count from 2 to 1.
		PkgUtil read = post("pcmc", "sysinfo", "readPcmcInfo", "infoid", id("公告A"));
		assertEquals("notice.txt", read.getRspData().getChild("Record").getChildText("filename"));
		assertEquals("1", value("select isread from sys_info_desc where usercd = 'user01' and infoid = ?", id("公告A")));
		assertEquals("1", post("pcmc", "news", "getUnReadMsgCount").getRspDataStr("count"));
		assertEquals("200", post("pcmc", "sysinfo", "markNoCare", "infoid", id("公告B")).getRspDataStr("retCode"));
		// A second markNoCare on the same notice also returns 200; afterwards 公告B is gone from the
		// user's list.
		assertEquals("200", post("pcmc", "sysinfo", "markNoCare", "infoid", id("公告B")).getRspDataStr("retCode"));
		PkgUtil mine = post("pcmc", "sysinfo", "getUserSysInfolistPage");
		assertEquals(1, records(mine));
		assertEquals("公告A", mine.getRspData().getChild("Record").getChildText("title"));
		// A blank infoid is refused with retCode -1.
		assertEquals("-1", post("pcmc", "sysinfo", "readPcmcInfo", "infoid", " ").getRspDataStr("retCode"));

		// an update makes the notice unread again
		login("admin", "admin123");
		assertEquals("200", post("pcmc", "sysinfo", "updatePcmcInfo", "infoid", id("公告A"), "title", "公告A2", "content", "新内容",
				"subsys", "pcmc", "startdt", start, "enddt", end).getRspDataStr("retCode"));
		// Looked up by the new title, since id() searches by title; the update removed every read
		// row of the notice.
		assertEquals("0", value("select count(*) from sys_info_desc where infoid = ?", id("公告A2")));
		assertEquals("新内容", post("pcmc", "sysinfo", "getPcmcInfoById", "infoid", id("公告A2")).getRspData().getChild("Record").getChildText("content"));
		assertEquals("-1", post("pcmc", "sysinfo", "getPcmcInfoById", "infoid", "").getRspDataStr("retCode"));

		// deletePcmcInfo takes one repeated info key per notice id.
		assertEquals("200", post("pcmc", "sysinfo", "deletePcmcInfo", "info", id("公告A2"), "info", id("公告B"), "info", id("公告C")).getRspDataStr("retCode"));
		// One sum checks that the notice, privilege and read tables are all empty.
		assertEquals("0", value("select (select count(*) from sys_info) + (select count(*) from sys_info_priv) + (select count(*) from sys_info_desc)"));
		// Deleting 公告A2 also removed the sys_file row of its attachment.
		assertNull(value("select fileid from sys_file where fileid = 9901"));
	}
}
