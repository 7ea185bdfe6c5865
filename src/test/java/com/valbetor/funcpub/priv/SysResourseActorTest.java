/*
 * Tests the system-resource actions: adding, paging, updating and deleting resources, resolving a
 * resource through ResourceFactory, and refreshing resources from departments or files. codes is
 * the helper that joins one field of every response record, and the other test classes in this
 * package import it. reset runs after each test and deletes resources with T9 codes and every
 * resource of types 1 and 18, the rows the refresh tests create.
 */
package com.valbetor.funcpub.priv;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.crypto.MD5;
import com.valbetor.funcpub.portal.resource.ResParam;
import com.valbetor.funcpub.portal.resource.ResourceFactory;
import com.valbetor.funcpub.portal.resource.ShetResource;
import com.valbetor.jraf.util.PkgUtil;

import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class SysResourseActorTest {

	@After
	public void reset() throws Exception {
		execute("delete from sys_base_resc where resccd like 'T9%' or resctp in ('1', '18')");
	}

	/**
	 * Joins the field of each Record child with single spaces and trims the end, so one record
	 * gives "a" and none gives the empty string. A record lacking the field adds the text null,
	 * since JDOM's getChildText returns null for a missing child.
	 */
	static String codes(PkgUtil rsp, String field) {
		StringBuilder b = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) b.append(((Element) r).getChildText(field)).append(' ');
		return b.toString().trim();
	}

	@Test
	public void addQueryUpdateAndDeleteResources() throws Exception {
		start();
		login("admin", "admin123");
		PkgUtil add = post("pcmc", "sysresourse", "addSysResourse", "resctp", "2", "subsys", "2", "resccd", "T9A", "rescna", "报表甲", "begndt", "2024-01-01");
		assertEquals("200", add.getRspDataStr("retCode"));
		post("pcmc", "sysresourse", "addSysResourse", "resctp", "2", "subsys", "2", "resccd", "T9B", "rescna", "报表乙");
		PkgUtil page = post("pcmc", "sysresourse", "querySysResourseWithPage", "looks.resctp", "2", "looks.resccd", "T9");
		assertEquals("T9A T9B", codes(page, "resccd"));
		assertEquals("数据服务", ((Element) page.getRspData().getChildren("Record").get(0)).getChildText("cnname"));
		// PageInfo carries the total count of matching rows, which is two here.
		assertEquals("2", page.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		String a = value("select rescid from sys_base_resc where resccd = 'T9A'");
		String b = value("select rescid from sys_base_resc where resccd = 'T9B'");

		PkgUtil upd = post("pcmc", "sysresourse", "updateSysResourse", "rescid", a, "resctp", "2", "subsys", "2", "resccd", "T9A", "rescna", "报表丙", "begndt", "2024-02-01");
		assertEquals("200", upd.getRspDataStr("retCode"));
		assertEquals("报表丙", codes(post("pcmc", "sysresourse", "querySysResourseById", "rescid", a), "rescna"));
		assertEquals("T9B", codes(post("pcmc", "sysresourse", "querySysResourseForList", "resccd", "T9B"), "resccd"));
		// an unknown resource updates nothing
		assertEquals("300", post("pcmc", "sysresourse", "updateSysResourse", "rescid", "-1", "resccd", "T9X").getRspDataStr("retCode"));

		// rescid is repeated so that several resources are deleted in one request.
		PkgUtil del = post("pcmc", "sysresourse", "deleteSysResourse", "rescid", a, "rescid", b);
		assertEquals("200", del.getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_base_resc where resccd like 'T9%'"));
	}

	@Test
	public void parametersBuiltMeanwhileForAnotherSubsystemDoNotChangeTheResource() throws Exception {
		start();
		login("admin", "admin123");
		// The fsss parameters are built and dropped between creating pcmc's parameters and
		// resolving them, yet pcmc's parameters must still resolve to a ShetResource.
		ResParam pcmc = new ResParam("shet", "pcmc");
		new ResParam("shet", "fsss");
		assertTrue(new ResourceFactory().getResource(pcmc) instanceof ShetResource);
	}

	@Test
	public void aFailedDocumentRefreshIsRolledBackAndTheRequestLogged() throws Exception {
		start();
		login("admin", "admin123");
		execute("update knp_para set parbch = '0' where paratp = 'resctp' and paracd = '5'");
		// The two bdss files are the source rows that the type 5 refresh turns into resources, and
		// the log configuration makes RefreshResc requests get logged.
		execute("insert into bdss_base_file (fileid, subsys, filena, filseq, dirflg) values (9071, 1, 'a', '/pcmc/a', '1'), (9072, 1, 'b', '/pcmc/b', '1')");
		post("pcmc", "logconfigmanage", "updateLogConfig", "syscd", "pcmc", "sysoperid", "sysresourse", "sysaction", "RefreshResc", "islog", "1");
		// the second file's resource row meets a row holding its number
		execute("insert into sys_base_resc (rescid, resctp, subsys, resccd, rescna) values ((select coalesce(max(seqvalue), 999) + 2 from sys_sequence where seqname = 'sys_base_resc'), '2', 1, 'T9X', 'X')");
		// The row above takes the id two past the current sequence value, or 1001 when no value is
		// recorded, so the refresh's second new row clashes on its key.
		try {
			post("pcmc", "sysresourse", "RefreshResc", "resctp", "5", "subsys", "1");
			// The request is logged once even though the refresh failed and no row from either
			// file was kept.
			assertEquals("1", value("select count(*) from pub_log where sysaction = 'RefreshResc'"));
			assertEquals("0", value("select count(*) from sys_base_resc where resctp = '5' and resccd in ('9071', '9072')"));
		} finally {
			execute("update knp_para set parbch = '1' where paratp = 'resctp' and paracd = '5'");
			execute("delete from bdss_base_file where fileid in (9071, 9072)");
			execute("delete from pub_log_config where sysaction = 'RefreshResc'");
			execute("delete from pub_log where sysaction = 'RefreshResc'");
		}
	}

	@Test
	public void refreshAddsOneResourcePerDepartmentOnce() throws Exception {
		start();
		login("admin", "admin123");
		// A second department joins the seeded one, so a type 1 refresh yields two resources.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid) values (9001, '0000', '0901', '分行', 1)");
		try {
			// departments as resources of type 1 (code = department id) through BrchResource
			assertEquals("success", post("pcmc", "sysresourse", "RefreshResc", "resctp", "1", "subsys", "1").getRspDataStr("msg"));
			// Type 1 codes are department ids, so the result is 1 and 9001, ordered as text.
			assertEquals("1,9001", value("select group_concat(resccd order by resccd) from sys_base_resc where resctp = '1'"));
			// type 18: code = department code, added once however often it is refreshed
			post("pcmc", "sysresourse", "RefreshResc", "resctp", "18", "subsys", "1");
			post("pcmc", "sysresourse", "RefreshResc", "resctp", "18", "subsys", "1");
			assertEquals("0001,0901", value("select group_concat(resccd order by resccd) from sys_base_resc where resctp = '18'"));
			// The paged query agrees with the table, showing the two type 18 records and no
			// duplicates.
			List<?> recs = post("pcmc", "sysresourse", "querySysResourseWithPage", "looks.resctp", "18").getRspData().getChildren("Record");
			assertEquals(2, recs.size());
			// a user of the branch whose code merely ends in "admin" sees his own department only
			MD5 md5 = new MD5();
			execute("insert into pcmc_user (userid, usercode, username, userpwd, corpcode, deptid, disable, frozen, lastuppsdate) values (9011, 'brchadmin', '分行', ?, '0000', 9001, '0', '0', now())",
					md5.encrypt("brchadmin" + md5.encrypt("brch123")));
			login("brchadmin", "brch123");
			// The branch user sees only 9001, his own department, and not the root department 1.
			assertEquals("9001", codes(post("pcmc", "sysresourse", "querySysResourseWithPage", "looks.resctp", "1"), "resccd"));
		} finally {
			execute("delete from pcmc_dept where deptid = 9001");
			execute("delete from pcmc_user where userid = 9011");
			execute("delete from pcmc_user_login where userid = 9011");
		}
	}
}
