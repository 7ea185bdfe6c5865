/*
 * Drives the sysFuncRelationship actions that attach pages t.b and t.c as sub pages of t.a, list
 * them, and detach them one at a time or in bulk. codes joins one field of every returned record
 * with a trailing space, and the unrelated list is read again after each change to show which
 * pages can still be attached.
 */
package com.valbetor.funcpub.func;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SysFuncRelationshipActorTest {

	@Before
	public void setUp() throws Exception {
		start();
		tearDown();
		execute("insert into sys_func_page (func_code, func_name, func_url) values ('t.a', '甲', '/t/a.jsp'), ('t.b', '乙', '/t/b.jsp'), ('t.c', '丙', '/t/c.jsp')");
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		execute("delete from sys_func_page where func_code like 't.%'");
		execute("delete from sys_func_relationship where func_code like 't.%'");
	}

	private static String codes(PkgUtil rsp, String field) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText(field)).append(' ');
		return s.toString();
	}

	@Test
	public void addQueryAndDeleteSubPages() throws Exception {
		// The unrelated list for t.a, filtered by the code prefix t., leaves out t.a itself and
		// gives t.b and t.c.
		assertEquals("t.b t.c ", codes(post("pcmc", "sysFuncRelationship", "queryUnRelationPages", "funcSuperCode", "t.a", "funcCode", "t."), "funcCode"));
		assertEquals("200", post("pcmc", "sysFuncRelationship", "addSysFuncRelationship", "funcSuperCode", "t.a", "paramp", "t.b", "paramp", "t.c")
				.getRspDataStr("retCode"));
		PkgUtil subs = post("pcmc", "sysFuncRelationship", "querySysFuncRelationship", "funcSuperCode", "t.a");
		assertEquals("t.b t.c ", codes(subs, "funcSubCode"));
		assertEquals("乙 丙 ", codes(subs, "funcSubName"));
		// funcName filters on the sub page's name, so 丙 keeps only t.c.
		assertEquals("t.c ", codes(post("pcmc", "sysFuncRelationship", "querySysFuncRelationship", "funcSuperCode", "t.a", "funcName", "丙"), "funcSubCode"));
		assertEquals("", codes(post("pcmc", "sysFuncRelationship", "queryUnRelationPages", "funcSuperCode", "t.a", "funcCode", "t."), "funcCode"));

		String idB = value("select func_id from sys_func_relationship where func_sub_code = 't.b'");
		assertEquals("200", post("pcmc", "sysFuncRelationship", "deleteSysFuncRelationship", "funcId", idB).getRspDataStr("retCode"));
		assertEquals("t.b ", codes(post("pcmc", "sysFuncRelationship", "queryUnRelationPages", "funcSuperCode", "t.a", "funcCode", "t."), "funcCode"));
		String idC = value("select func_id from sys_func_relationship where func_sub_code = 't.c'");
		// t1 hangs t.c under t.b, another parent, and the bulk delete by func_id removes it along
		// with t.a's row.
		execute("insert into sys_func_relationship (func_id, func_code, func_sub_code) values ('t1', 't.b', 't.c')");
		assertEquals("200", post("pcmc", "sysFuncRelationship", "deleteSysFuncRelationships", "paramp", idC, "paramp", "t1").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_func_relationship where func_code like 't.%'"));
	}
}
