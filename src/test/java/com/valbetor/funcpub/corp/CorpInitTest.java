/*
 * Exercises corp initialisation, which copies the rows of corp 0000 into a new corp 0099 table by
 * table, gives the copies fresh keys from the sequence table and rewrites the columns that refer
 * to them. An initialisation function is either preset or saved through saveInitConfig, which
 * names a table, its key, the tables and columns holding references and an optional repair class,
 * or names another action to call. init() runs one function and returns SUCC or FAILD, and each
 * run writes a log line for the corp. reset() deletes what the copies, saved functions and tests
 * left behind, keeping the two preset functions.
 */
package com.valbetor.funcpub.corp;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

/** Corp initialisation through its packages (pcmc/corpInit): a new corp initialised from the copy corp, the log, the configuration; the corp itself. */
public class CorpInitTest {

	@After
	public void reset() throws Exception {
		// Closes the session the service calls left open before the cleanup statements run.
		JrafSession.closeCurrentRootSession();
		execute("delete from pcmc_user where corpcode = '0099'");
		// Department 9901 belongs to corp 0000, so the corpcode delete after it would not catch
		// it.
		execute("delete from pcmc_dept where deptid = 9901");
		execute("delete from pcmc_dept where corpcode = '0099'");
		execute("delete from sys_init_log where corpcode = '0099'");
		// Functions 1 and 2 are the presets the first test counts; each function saved by a test
		// gets a larger id.
		execute("delete from sys_init_function where functionid > 2");
		execute("delete from sys_temp_sequence");
		execute("update pcmc_corp set corp_indexlogo = null where corpcode = '0000'");
		execute("update pcmc_user set defaultrole = null where userid = 1");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Reads key, value pairs; an odd count of arguments makes kv[i + 1] run past the end.
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Runs the function for the new corp 0099 from corp 0000; the status answered. */
	private static String init(Object functionId) throws Exception {
		return post("pcmc", "corpInit", "initCorp", "functionId", functionId, "newCorpcode", "0099", "copyCorpcode", "0000").getRspDataStr("status");
	}

	/** Saves a function copying the table by its key, with a repair class; its id. */
	private static String save(String table, String key, String refTables, String className) throws Exception {
		// Reference columns are sent only together with reference tables: pdeptid and deptid, the
		// columns that point at a department.
		return post("pcmc", "corpInit", "saveInitConfig", "functionName", "修复" + table, "functionTable", table, "sequenceField", key, "corporationField", "corpcode",
				"refTables", refTables, "refColumns", refTables.isEmpty() ? "" : "pdeptid,deptid", "className", className).getRspDataStr("functionId");
	}

	private static List<Element> records(String action) throws Exception {
		return post("pcmc", "corpInit", action, "corpcode", "0099").getRspData().getChildren("Record");
	}

	@Test
	public void aNewCorpGetsTheCopyCorpsRowsWithNewKeysAndReferences() throws Exception {
		start();
		login("admin", "admin123");
		// There is one status record per preset function, and none of them has run for 0099 yet.
		assertEquals(2, records("queryCorpInitStatus").size());
		assertEquals("", records("queryCorpInitStatus").get(0).getChildText("executionStatus"));
		// users first, then departments: the department keys are renewed in the users too
		assertEquals("SUCC", init(2));
		assertEquals("SUCC", init(1));
		String deptid = value("select deptid from pcmc_dept where corpcode = '0099' and deptcode = '0001'");
		// The copied department got a new key instead of reusing the copy corp's department 1.
		assertNotEquals("1", deptid);
		// Both copied users point at the new department, because the department run rewrote their
		// deptid.
		assertEquals("2", value("select count(*) from pcmc_user where corpcode = '0099' and deptid = ?", deptid));
		// The users got new keys as well, so ids 1 and 2 stay with corp 0000.
		assertEquals("0", value("select count(*) from pcmc_user where corpcode = '0099' and userid in (1, 2)"));
		// The sequence has been advanced at least as far as the key it handed out.
		assertTrue(Long.parseLong(value("select seqvalue from sys_sequence where seqname = 'pcmc_dept'")) >= Long.parseLong(deptid));
		// a second run replaces the rows and the log line
		assertEquals("SUCC", init(1));
		// There is still one department, so the second run removed the first copy before copying
		// again.
		assertEquals("1", value("select count(*) from pcmc_dept where corpcode = '0099'"));
		assertEquals("admin 127.0.0.1", value("select concat(executionusercode, ' ', executionip) from sys_init_log where corpcode = '0099' and functionid = 1"));
		// There is one log line per function, because the rerun replaced its own line.
		assertEquals(2, records("queryCorpInitLog").size());
		assertEquals("SUCC", records("queryCorpInitStatus").get(1).getChildText("executionStatus"));
	}

	@Test
	public void configuredFunctionsRepairFailAndExecuteByAction() throws Exception {
		start();
		login("admin", "admin123"); // the department tree refreshed is the user's corp
		assertEquals("SUCC", init(save("pcmc_dept", "deptid", "pcmc_dept,pcmc_user", "com.valbetor.funcpub.service.corpinit.RefreshKnpParam")));
		// Gives the source user a default role, which the repair must not carry into the copy.
		execute("update pcmc_user set defaultrole = 5 where userid = 1");
		assertEquals("SUCC", init(save("pcmc_user", "userid", "", "com.valbetor.funcpub.service.corpinit.RepairUserData")));
		assertEquals("0", value("select count(*) from pcmc_user where corpcode = '0099' and defaultrole is not null"));
		// a department whose parent was not copied becomes a top department
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid) values (9901, '0000', '0002', '分行', 9900)");
		assertEquals("SUCC", init(save("pcmc_dept", "deptid", "pcmc_dept,pcmc_user", "com.valbetor.funcpub.service.corpinit.RepairDeptData")));
		// Parent 9900 has no copy in 0099, so the repair sets pdeptid to -1.
		assertEquals("-1", value("select pdeptid from pcmc_dept where corpcode = '0099' and deptcode = '0002'"));
		execute("delete from pcmc_dept where deptid = 9901");
		// A class name that is not a repair class makes the run fail.
		assertEquals("FAILD", init(save("pcmc_dept", "deptid", "pcmc_dept,pcmc_user", "java.lang.String")));
		// a failing step rolls the copy back
		String failing = save("pcmc_dept", "deptid", "pcmc_dept,no_such_table", "");
		assertEquals("FAILD", init(failing));
		// The department copied earlier is still the only one, so the failed run's changes were
		// undone.
		assertEquals("1", value("select count(*) from pcmc_dept where corpcode = '0099'"));
		assertEquals("FAILD", value("select executionstatus from sys_init_log where corpcode = '0099' and functionid = ?", failing));
		// a function executed by an action succeeds only when the action answers status SUCC
		String byAction = post("pcmc", "corpInit", "saveInitConfig", "functionName", "主题", "executionSysname", "pcmc", "executionOprid", "theme",
				"executionActions", "queryTheme").getRspDataStr("functionId");
		assertEquals("FAILD", init(byAction));
		// the configuration: updated, found by name, deleted
		post("pcmc", "corpInit", "saveInitConfig", "functionId", byAction, "functionName", "主题2");
		assertEquals(1, post("pcmc", "corpInit", "queryInitConfig", "functionName", "题2").getRspData().getChildren("Record").size());
		post("pcmc", "corpInit", "delInitConfig", "functionId", byAction, "functionId", failing);
		// Eight functions existed, the two presets and the six saved in this test; deleting two
		// leaves 6.
		assertEquals("6", value("select count(*) from sys_init_function"));
	}

	@Test
	public void corpQueryAndIndexLogo() throws Exception {
		start();
		CorpService corps = new CorpService();
		// With neither a corp code nor a disable flag, the query returns null.
		assertNull(corps.queryCorpration(map()));
		assertEquals("默认法人", corps.queryCorpration(map("corpCode", "0000", "disable", "0")).get(0).get("corpName"));
		// The result is an empty string while the corp has no index logo.
		assertEquals("", corps.saveIndexLogoToFile("0000"));
		JrafSession.closeCurrentRootSession();
		execute("update pcmc_corp set corp_indexlogo = ? where corpcode = '0000'", new byte[] { 1, 2, 3 });
		// Once the column holds bytes, they are written under the web context and the relative
		// path is returned; the file length of 3 matches the three bytes.
		assertEquals("/corpImages/0000/indexlogo.jpg", corps.saveIndexLogoToFile("0000"));
		File logo = new File(FileUtil.getContextRealPath() + "/corpImages/0000/indexlogo.jpg");
		assertEquals(3, logo.length());
		logo.delete();
	}
}
