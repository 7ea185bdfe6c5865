/*
 * Checks that each grant call for role 990 toggles a page or method grant, and that the page tree
 * under menu 990 marks granted nodes as checked. The pages and the method are inserted directly,
 * the grant services share one CommonDao, and tearDown deletes role 990's grant rows.
 */
package com.valbetor.funcpub.func;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.portal.func.method.service.FuncMethodPrivService;
import com.valbetor.funcpub.portal.func.page.service.FuncPagePrivService;
import com.valbetor.funcpub.portal.func.page.service.FuncPageService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;

import org.junit.After;
import org.junit.Test;

/** The role grants of pages and methods (called by the role actor) and the grant tree they show in. */
public class FuncPrivTest {

	@After
	public void tearDown() throws Exception {
		JrafSession.closeCurrentRootSession();
		new FuncMethodActorTest().tearDown();
		execute("delete from pcmc_func_page_priv where roleid = 990");
		execute("delete from pcmc_func_method_priv where roleid = 990");
	}

	@Test
	public void eachGrantTogglesAndTheTreeMarksTheGrantedNodes() throws Exception {
		start();
		// Run once up front too, so rows left by an interrupted earlier run cannot skew the
		// group_concat results.
		tearDown();
		login("admin", "admin123");
		execute("insert into pcmc_func_page (corpcode, page_code, page_name, page_pcode, page_seq, page_isleaf, page_menuid) values "
				+ "('0000', 'T_A', '甲', 'root', '.T_A.', '0', '990'), ('0000', 'T_B', '乙', 'T_A', '.T_A.T_B.', '1', null)");
		execute("insert into pcmc_func_method (corpcode, method_code, method_name, method_page_code, method_type) values ('0000', 'T_M', '存', 'T_A', 'page')");
		CommonDao dao = new CommonDao();
		// T_A is granted here and again below, so it ends ungranted while T_B stays granted; T_M,
		// named three times in one call, ends with a single row.
		new FuncPagePrivService(dao).grantFuncPagePrivByRoleId("T_A,T_B", 990);
		new FuncPagePrivService(dao).grantFuncPagePrivByRoleId("T_A", 990);
		new FuncMethodPrivService(dao).grantFuncMethodPrivByRoleId("T_M,T_M,T_M", 990);
		assertEquals("T_B", value("select group_concat(page_code) from pcmc_func_page_priv where roleid = 990"));
		assertEquals("T_M", value("select group_concat(method_code) from pcmc_func_method_priv where roleid = 990"));

		StringBuilder tree = new StringBuilder();
		// Pages get ids prefixed fp- and methods fm-; the top page hangs under menu id 990 and the
		// method under its page, each node written as id<parent with + when checked.
		for (ZTree node : new FuncPageService(dao).getFuncPagesByMenuId(990, 1, 990)) {
			tree.append(node.getId()).append('<').append(node.getPId()).append(node.getChecked() ? "+ " : " ");
		}
		assertEquals("fp-T_A<990 fp-T_B<fp-T_A+ fm-T_M<fp-T_A+ ", tree.toString());
	}
}
