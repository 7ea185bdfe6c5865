package com.valbetor.funcpub.corp;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.funcpub.corpinitconfig.service.CorpInitConfigService;
import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitLog;
import com.valbetor.funcpub.service.corpinit.CorpInitDefaultImpl;
import com.valbetor.funcpub.service.corpinit.CorpInitService;
import com.valbetor.funcpub.service.corpinitlog.CorpInitLogService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

/** The corp subsystem's calls: initialise a new corp from the copy corp, the log, the configuration, the corp itself. */
public class CorpInitTest {

	@After
	public void reset() throws Exception {
		JrafSession.closeCurrentRootSession();
		execute("delete from pcmc_user where corpcode = '0099'");
		execute("delete from pcmc_dept where deptid = 9901");
		execute("delete from pcmc_dept where corpcode = '0099'");
		execute("delete from sys_init_log where corpcode = '0099'");
		execute("delete from sys_init_function where functionid > 2");
		execute("delete from sys_temp_sequence");
		execute("update pcmc_corp set corp_indexlogo = null where corpcode = '0000'");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static CorpInitExecutionStatus initAndLog(SysInitFunction f) throws Exception {
		CorpInitExecutionStatus status = new CorpInitDefaultImpl(null).init(f, "0099", "0000", PkgUtil.buildPlainPkg());
		CorpInitLog log = new CorpInitLog();
		log.setFunctionId(f.getFunctionId());
		log.setCorpcode("0099");
		log.setExecutionStatus(status.name());
		new CorpInitLogService().insertOrUpdateCorpInitLog(log);
		return status;
	}

	@Test
	public void aNewCorpGetsTheCopyCorpsRowsWithNewKeysAndReferences() throws Exception {
		start();
		CorpInitService service = new CorpInitService();
		List<SysInitFunction> functions = service.queryCorpInitStatusList(map("corpcode", "0099"));
		assertEquals(2, functions.size());
		assertNull(functions.get(0).getExecutionStatus());
		// users first, then departments: the department keys are renewed in the users too
		assertEquals(CorpInitExecutionStatus.SUCC, initAndLog(service.getInitFunctionById(2L)));
		assertEquals(CorpInitExecutionStatus.SUCC, initAndLog(service.getInitFunctionById(1L)));
		String deptid = value("select deptid from pcmc_dept where corpcode = '0099' and deptcode = '0001'");
		assertNotEquals("1", deptid);
		assertEquals("2", value("select count(*) from pcmc_user where corpcode = '0099' and deptid = ?", deptid));
		assertEquals("0", value("select count(*) from pcmc_user where corpcode = '0099' and userid in (1, 2)"));
		assertTrue(Long.parseLong(value("select seqvalue from sys_sequence where seqname = 'pcmc_dept'")) >= Long.parseLong(deptid));
		// a second run replaces the rows and the log line
		assertEquals(CorpInitExecutionStatus.SUCC, initAndLog(service.getInitFunctionById(1L)));
		assertEquals("1", value("select count(*) from pcmc_dept where corpcode = '0099'"));
		assertEquals("2", value("select count(*) from sys_init_log where corpcode = '0099'"));
		assertEquals("SUCC", service.queryCorpInitStatusList(map("corpcode", "0099")).get(1).getExecutionStatus());
		assertEquals("SUCC", service.queryCorpInitConfig(map("corpcode", "0099")).getChild("Record").getChildText("executionStatus"));
	}

	@Test
	public void repairClassesTransactionsAndExecutionByAction() throws Exception {
		start();
		SysInitFunction f = new CorpInitService().getInitFunctionById(1L);
		f.setClassName("com.valbetor.funcpub.service.corpinit.RefreshKnpParam");
		assertEquals(CorpInitExecutionStatus.SUCC, initAndLog(f));
		SysInitFunction users = new CorpInitService().getInitFunctionById(2L);
		users.setClassName("com.valbetor.funcpub.service.corpinit.RepairUserData");
		execute("update pcmc_user set defaultrole = 5 where userid = 1");
		assertEquals(CorpInitExecutionStatus.SUCC, initAndLog(users));
		assertEquals("0", value("select count(*) from pcmc_user where corpcode = '0099' and defaultrole is not null"));
		execute("update pcmc_user set defaultrole = null where userid = 1");
		// a department whose parent was not copied becomes a top department
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid) values (9901, '0000', '0002', '分行', 9900)");
		f.setClassName("com.valbetor.funcpub.service.corpinit.RepairDeptData");
		login("admin", "admin123"); // the department tree refreshed is the user's corp
		assertEquals(CorpInitExecutionStatus.SUCC, initAndLog(f));
		assertEquals("-1", value("select pdeptid from pcmc_dept where corpcode = '0099' and deptcode = '0002'"));
		execute("delete from pcmc_dept where deptid = 9901");
		com.valbetor.jraf.security.Authenticator.setAuthenticator(null);
		f.setClassName("java.lang.String");
		assertEquals(CorpInitExecutionStatus.FAILD, initAndLog(f));
		// a failing step rolls the copy back
		f.setClassName(null);
		f.setRefTables("pcmc_dept,no_such_table");
		assertEquals(CorpInitExecutionStatus.FAILD, initAndLog(f));
		assertEquals("1", value("select count(*) from pcmc_dept where corpcode = '0099'"));
		assertEquals("FAILD", value("select executionstatus from sys_init_log where corpcode = '0099' and functionid = 1"));
		// a function executed by an action succeeds only when the action answers status SUCC
		SysInitFunction byAction = new SysInitFunction();
		byAction.setFunctionId(9L);
		byAction.setExecutionSysname("pcmc");
		byAction.setExecutionOprid("theme");
		byAction.setExecutionActions("queryTheme");
		assertEquals(CorpInitExecutionStatus.FAILD, initAndLog(byAction));
	}

	@Test
	public void initLogAndConfiguration() throws Exception {
		start();
		CorpInitLogService logs = new CorpInitLogService();
		try {
			logs.insertCorpInitLog(map("functionId", "1", "corpcode", "0099"));
			fail();
		} catch (BimisException e) {
			assertEquals("初始化执行状态不能为空！", e.getErrmsg());
		}
		logs.insertCorpInitLog(map("functionId", "1", "corpcode", "0099", "executionStatus", "SUCC"));
		assertEquals("sysadmin", value("select executionusercode from sys_init_log where corpcode = '0099'"));
		assertTrue(logs.existCorpInitLog(map("corpcode", "0099", "functionId", 1L)));
		assertFalse(logs.existCorpInitLog(map("corpcode", "0099", "functionId", 2L)));
		assertEquals(1, logs.queryCorpInitLog(map("corpcode", "0099"), null).getChildren("Record").size());

		CorpInitConfigService config = new CorpInitConfigService();
		config.saveOrUpdateInitConfig(map("functionName", "角色", "functionTable", "pcmc_role", "sequenceField", "roleid"));
		config.saveOrUpdateInitConfig(map("functionName", "菜单", "functionTable", "pcmc_menu"));
		String id = value("select functionid from sys_init_function where functionname = '角色'");
		config.saveOrUpdateInitConfig(map("functionId", id, "functionName", "角色2", "functionTable", "pcmc_role"));
		assertEquals("角色2", config.getCorpInitConfig(Long.valueOf(id)).getChild("Record").getChildText("functionName"));
		Element page = new Element("PageInfo").addContent(new Element("PageSize").setText("2"));
		Element list = config.queryInitConfigListPage(map(), page);
		assertEquals(2, list.getChildren("Record").size());
		assertEquals("4", list.getChild("PageInfo").getChildText("RecordCount"));
		assertEquals(1, config.queryInitConfigListPage(map("functionName", "菜"), null).getChildren("Record").size());
		config.delInitConfig(Arrays.asList(id));
		assertEquals("3", value("select count(*) from sys_init_function"));
	}

	@Test
	public void corpQueryAndIndexLogo() throws Exception {
		start();
		CorpService corps = new CorpService();
		assertNull(corps.queryCorpration(map()));
		assertEquals("默认法人", corps.queryCorpration(map("corpCode", "0000", "disable", "0")).get(0).get("corpName"));
		assertEquals("", corps.saveIndexLogoToFile("0000"));
		JrafSession.closeCurrentRootSession();
		execute("update pcmc_corp set corp_indexlogo = ? where corpcode = '0000'", new byte[] { 1, 2, 3 });
		assertEquals("/corpImages/0000/indexlogo.jpg", corps.saveIndexLogoToFile("0000"));
		File logo = new File(FileUtil.getContextRealPath() + "/corpImages/0000/indexlogo.jpg");
		assertEquals(3, logo.length());
		logo.delete();
	}
}
