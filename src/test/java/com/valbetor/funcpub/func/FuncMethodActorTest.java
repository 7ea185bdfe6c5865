/*
 * Adds, updates, queries, gets and deletes function methods under a test page through the
 * funcMethod actions, checking the rows and the page's leaf flag. setUp calls tearDown first to
 * remove leftovers, then inserts the leaf page T_P. tearDown removes every page and method whose
 * code starts with T_. FuncPageActorTest reuses the same tearDown.
 */
package com.valbetor.funcpub.func;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FuncMethodActorTest {

	@Before
	public void setUp() throws Exception {
		start();
		tearDown();
		execute("insert into pcmc_func_page (corpcode, page_code, page_name, page_pcode, page_seq, page_isleaf, page_menuid) values ('0000', 'T_P', '测试页', 'root', '.T_P.', '1', '900')");
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		// In SQL the pattern is T\_%, because a bare _ in LIKE matches any single character and
		// would also delete codes such as TX1.
		execute("delete from pcmc_func_page where page_code like 'T\\_%'");
		execute("delete from pcmc_func_method where method_code like 'T\\_%'");
	}

	private PkgUtil add(String code, String name) throws Exception {
		// Each method is added under page T_P.
		return post("pcmc", "funcMethod", "addFuncMethod", "methodCode", code, "methodName", name, "pType", "page", "pPagecode", "T_P");
	}

	@Test
	public void addUpdateQueryGetAndDeleteMethodsOfAPage() throws Exception {
		assertEquals("200", add("T_M1", "保存").getRspDataStr("retCode"));
		assertEquals("200", add("T_M2", "删除").getRspDataStr("retCode"));
		assertEquals("功能编码已存在！", add("T_M1", "again").getRspDataStr("retMessage"));
		assertEquals("page", value("select method_type from pcmc_func_method where method_code = 'T_M1'"));
		// Adding a method turns the page into a non-leaf (0).
		assertEquals("0", value("select page_isleaf from pcmc_func_page where page_code = 'T_P'"));

		assertEquals("200", post("pcmc", "funcMethod", "updateFuncMethod", "methodCode", "T_M2", "methodName", "作废", "pType", "page",
				"pPagecode", "T_P").getRspDataStr("retCode"));
		PkgUtil list = post("pcmc", "funcMethod", "queryFuncMethod", "methodPageCode", "T_P");
		StringBuilder names = new StringBuilder();
		for (Object r : list.getRspData().getChildren("Record")) names.append(((Element) r).getChildText("methodName")).append(' ');
		// The names come back in the order saved, and T_M2 shows its updated name.
		assertEquals("保存 作废 ", names.toString());
		assertEquals("2", list.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		assertEquals("T_P", post("pcmc", "funcMethod", "getFuncMethod", "methodCode", "T_M1").getRspData().getChild("Record").getChildText("methodPageCode"));

		assertEquals("200", post("pcmc", "funcMethod", "deleteFuncMethod", "methodCode", "T_M1", "pType", "page", "pCode", "T_P").getRspDataStr("retCode"));
		assertEquals("1", value("select count(*) from pcmc_func_method where method_code like 'T\\_%'"));
		// no parent given: the service fails and the method stays
		assertEquals("300", post("pcmc", "funcMethod", "deleteFuncMethod", "methodCode", "T_M2").getRspDataStr("retCode"));
		assertEquals("1", value("select count(*) from pcmc_func_method where method_code = 'T_M2'"));
		// The page keeps a method, so it stays a non-leaf.
		assertEquals("0", value("select page_isleaf from pcmc_func_page where page_code = 'T_P'"));
		// its last method gone, the page is a leaf again
		post("pcmc", "funcMethod", "deleteFuncMethod", "methodCode", "T_M2", "pType", "page", "pCode", "T_P");
		assertEquals("1", value("select page_isleaf from pcmc_func_page where page_code = 'T_P'"));
	}
}
