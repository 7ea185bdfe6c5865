/*
 * Builds and changes a tree of function pages through the funcPage actions: adding, updating,
 * querying, deleting, moving pages and placing pages and methods under a menu. page_seq holds the
 * path of codes from the top page down, and page_isleaf tracks whether anything sits below a page.
 * Cleanup uses FuncMethodActorTest's tearDown, so both classes remove the same T_ rows. setUp
 * inserts the leaf root page T_R.
 */
package com.valbetor.funcpub.func;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FuncPageActorTest {

	@Before
	public void setUp() throws Exception {
		start();
		tearDown();
		execute("insert into pcmc_func_page (corpcode, page_code, page_name, page_pcode, page_seq, page_isleaf, page_menuid) values ('0000', 'T_R', '根页', 'root', '.T_R.', '1', '900')");
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		// The same delete of T_ pages and methods serves both test classes.
		new FuncMethodActorTest().tearDown();
	}

	private PkgUtil add(String code, String name, String parent) throws Exception {
		return post("pcmc", "funcPage", "addFuncPage", "pageCode", code, "pageName", name, "pageLinkUrl", "/pcmc/func/funcList.jsp",
				"pType", "page", "pPagecode", parent);
	}

	@Test
	public void addUpdateQueryGetAndDeletePagesUnderAPage() throws Exception {
		assertEquals("200", add("T_A", "甲页", "T_R").getRspDataStr("retCode"));
		assertEquals("200", add("T_B", "乙页", "T_A").getRspDataStr("retCode"));
		// A duplicate page code is refused with its own message.
		assertEquals("页面编码已存在！", add("T_A", "again", "T_R").getRspDataStr("retMessage"));
		// the sequence runs from the top page down; a parent becomes a non-leaf
		assertEquals(".T_R.T_A.T_B.", value("select page_seq from pcmc_func_page where page_code = 'T_B'"));
		assertEquals("0", value("select page_isleaf from pcmc_func_page where page_code = 'T_A'"));

		assertEquals("200", post("pcmc", "funcPage", "updateFuncPage", "pageCode", "T_B", "pageName", "乙页改", "pType", "page",
				"pPagecode", "T_R").getRspDataStr("retCode"));
		// Moving T_B under T_R rebuilds its sequence to ".T_R.T_B.".
		assertEquals(".T_R.T_B.", value("select page_seq from pcmc_func_page where page_code = 'T_B'"));
		// The name search matches part of a name; "页改" hits only 乙页改.
		PkgUtil list = post("pcmc", "funcPage", "queryFuncPage", "qName", "页改");
		assertEquals("1", list.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		assertEquals("T_B", list.getRspData().getChild("Record").getChildText("pageCode"));
		assertEquals("T_R", post("pcmc", "funcPage", "getFuncPage", "pageCode", "T_B").getRspData().getChild("Record").getChildText("pagePcode"));

		// deleting a page takes the pages below it (by sequence) and their methods
		execute("update pcmc_func_page set page_pcode = 'T_A', page_seq = '.T_R.T_A.T_B.' where page_code = 'T_B'");
		execute("insert into pcmc_func_method (corpcode, method_code, method_page_code, method_type) values ('0000', 'T_M', 'T_B', 'page')");
		assertEquals("200", post("pcmc", "funcPage", "deleteFuncPage", "pageCode", "T_A", "pType", "page", "pCode", "T_R").getRspDataStr("retCode"));
		// Only T_R is left, so T_A, T_B and T_B's method are all gone.
		assertEquals("T_R", value("select group_concat(page_code) from pcmc_func_page where page_code like 'T\\_%'"));
		assertEquals("1", value("select page_isleaf from pcmc_func_page where page_code = 'T_R'"));
		assertEquals("0", value("select count(*) from pcmc_func_method where method_code = 'T_M'"));
		// Without pType and pCode the delete is refused with 300.
		assertEquals("300", post("pcmc", "funcPage", "deleteFuncPage", "pageCode", "T_R").getRspDataStr("retCode"));
	}

	@Test
	public void movingAPageCarriesThePagesBelowAndSetsTheParentsLeafFlags() throws Exception {
		// T_S is a second root and becomes the move target.
		execute("insert into pcmc_func_page (corpcode, page_code, page_name, page_pcode, page_seq, page_isleaf, page_menuid) values ('0000', 'T_S', '另一根页', 'root', '.T_S.', '1', '900')");
		add("T_A", "甲页", "T_R");
		add("T_B", "乙页", "T_A");
		assertEquals("200", post("pcmc", "funcPage", "updateFuncPage", "pageCode", "T_A", "pageName", "甲页", "pType", "page", "pPagecode", "T_S")
				.getRspDataStr("retCode"));
		// The move rewrites the child's sequence as well: ".T_R.T_A.T_B." becomes ".T_S.T_A.T_B.".
		assertEquals(".T_S.T_A.T_B.", value("select page_seq from pcmc_func_page where page_code = 'T_B'"));
		// T_R has lost its only child and is a leaf again (1), while T_S now has one (0).
		assertEquals("T_R 1 T_S 0", value("select group_concat(page_code, ' ', page_isleaf order by page_code separator ' ') from pcmc_func_page where page_code in ('T_R', 'T_S')"));
		// a page cannot move below itself
		assertEquals("300", post("pcmc", "funcPage", "updateFuncPage", "pageCode", "T_A", "pageName", "甲页", "pType", "page", "pPagecode", "T_B")
				.getRspDataStr("retCode"));
		// The refused move leaves T_A's sequence unchanged.
		assertEquals(".T_S.T_A.", value("select page_seq from pcmc_func_page where page_code = 'T_A'"));
	}

	@Test
	public void pagesAndMethodsUnderAMenu() throws Exception {
		// The test menu starts as a leaf.
		execute("insert into pcmc_menu (menuid, corpcode, subsysid, pmenuid, levelp, menuname, isleaf, menuseq) values (9101, '0000', 1, 1, 2, '测试菜单', '1', '.1.9101.')");
		try {
			assertEquals("200", post("pcmc", "funcPage", "addFuncPage", "pageCode", "T_MP", "pageName", "菜单页", "pType", "menu", "pmenuid", "9101")
					.getRspDataStr("retCode"));
			// A page under a menu gets page_pcode root, a sequence of its own code only and the
			// menu's id.
			assertEquals("root|.T_MP.|9101", value("select concat(page_pcode, '|', page_seq, '|', page_menuid) from pcmc_func_page where page_code = 'T_MP'"));
			assertEquals("0", value("select isleaf from pcmc_menu where menuid = 9101"));
			assertEquals("200", post("pcmc", "funcMethod", "addFuncMethod", "methodCode", "T_MM", "methodName", "菜单方法", "pType", "menu", "pmenuid", "9101")
					.getRspDataStr("retCode"));
			// A method under a menu stores type menu and the menu id, with no page code.
			assertEquals("menu|9101", value("select concat(method_type, '|', method_menuid) from pcmc_func_method where method_code = 'T_MM' and method_page_code is null"));
			assertEquals("T_MP", post("pcmc", "funcPage", "queryFuncPage", "menuId", "9101").getRspData().getChild("Record").getChildText("pageCode"));
			assertEquals("T_MM", post("pcmc", "funcMethod", "queryFuncMethod", "menuId", "9101").getRspData().getChild("Record").getChildText("methodCode"));
			assertEquals("200", post("pcmc", "funcMethod", "updateFuncMethod", "methodCode", "T_MM", "methodName", "改名", "pType", "menu", "pmenuid", "9101")
					.getRspDataStr("retCode"));
			assertEquals("改名|9101", value("select concat(method_name, '|', method_menuid) from pcmc_func_method where method_code = 'T_MM'"));

			assertEquals("200", post("pcmc", "funcMethod", "deleteFuncMethod", "methodCode", "T_MM", "pType", "menu", "pCode", "9101").getRspDataStr("retCode"));
			// The menu still holds T_MP, so it stays a non-leaf.
			assertEquals("0", value("select isleaf from pcmc_menu where menuid = 9101"));
			assertEquals("200", post("pcmc", "funcPage", "deleteFuncPage", "pageCode", "T_MP", "pType", "menu", "pCode", "9101").getRspDataStr("retCode"));
			// With both the page and the method gone, the menu becomes a leaf again.
			assertEquals("1", value("select isleaf from pcmc_menu where menuid = 9101"));
			assertEquals("0", value("select count(*) from pcmc_func_page where page_code = 'T_MP'"));
			assertEquals("0", value("select count(*) from pcmc_func_method where method_code = 'T_MM'"));
			// a menu id that is no number fails the deletion
			execute("insert into pcmc_func_method (corpcode, method_code, method_type, method_menuid) values ('0000', 'T_MX', 'menu', 9101)");
			// pCode "x" is no number, so the service returns 300 and keeps the method.
			assertEquals("300", post("pcmc", "funcMethod", "deleteFuncMethod", "methodCode", "T_MX", "pType", "menu", "pCode", "x").getRspDataStr("retCode"));
			assertEquals("1", value("select count(*) from pcmc_func_method where method_code = 'T_MX'"));
		} finally {
			// The menu row is outside tearDown's filters, so finally removes it even when an
			// assert fails.
			execute("delete from pcmc_menu where menuid = 9101");
		}
	}
}
