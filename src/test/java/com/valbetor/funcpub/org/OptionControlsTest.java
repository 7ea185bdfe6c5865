/*
 * Checks the optioncontrols and autocomplete actions that feed choice widgets: department and user
 * trees, a user table, KPI lists and their selected entries. setUp clears leftovers, then seeds
 * department T11 with user tu11, role 91 given to user 1, and KPIs K1 to K3, all linked to role
 * 91, before logging in as the administrator. clean removes these rows and the resource grant that
 * the test adds. JSON answers are read through json, which turns double quotes into single ones so
 * the checks can use plain strings.
 */
package com.valbetor.funcpub.org;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OptionControlsTest {

	@Before
	public void setUp() throws Exception {
		start();
		clean();
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp, orgseq, disable) values (9101, '0000', 'T11', '分部', 1, '2', '.0001.T11.', '0')");
		execute("insert into pcmc_user (userid, usercode, username, corpcode, deptid, disable) values (9101, 'tu11', '测试员', '0000', 9101, '0')");
		// a user's roles are loaded with him at log-in: role 91 must exist
		execute("insert into pcmc_role (roleid, rolename, subsysid, deptid, roletp, corpcode) values (91, 'T11角色', 1, 1, '0', '0000')");
		execute("insert into pcmc_user_role (userid, roleid) values (1, 91)");
		// The fourth value is the KPI's type and the fifth its area code, empty for K1; the KPI
		// filters below work on these.
		execute("insert into sys_pub_kpi values ('K1', '存款', 'B', '1', ''), ('K2', '贷款', 'C', '2', '110000'), ('K3', '利润', 'B', '3', '120000')");
		execute("insert into sys_pub_kpi_role values ('K1', 91), ('K2', 91), ('K3', 91)");
		login("admin", "admin123");
	}

	@After
	public void clean() throws Exception {
		execute("delete from pcmc_user where userid = 9101");
		execute("delete from pcmc_dept where deptid = 9101");
		execute("delete from pcmc_user_role where roleid = 91");
		execute("delete from pcmc_role where roleid = 91");
		execute("delete from sys_pub_kpi");
		execute("delete from sys_pub_kpi_role");
		execute("delete from sys_base_resc where rescid = 9101");
		execute("delete from sys_base_rspr where rsprid = 9101");
	}

	/**
	 * Returns the named response string with every double quote turned into a single quote.
	 */
	private static String json(PkgUtil rsp, String name) {
		return rsp.getRspDataStr(name).replace("\"", "'");
	}

	@Test
	public void departmentUserAndKpiChoices() throws Exception {
		// selected T11 returns the whole tree in treeObj, plus only T11 in selectedObj.
		PkgUtil depts = post("pcmc", "optioncontrols", "getDeptTreeOptionData", "selected", "T11");
		assertTrue(json(depts, "treeObj"), json(depts, "treeObj").contains("[0001]总行") && json(depts, "treeObj").contains("[T11]分部"));
		assertTrue(json(depts, "selectedObj").contains("[T11]分部") && !json(depts, "selectedObj").contains("总行"));
		// b: the user's own department only
		PkgUtil own = post("pcmc", "optioncontrols", "getDeptTreeOptionData", "agb", "b");
		// With b the tree keeps to 0001, the administrator's department, so T11 is left out.
		assertTrue(json(own, "treeObj").contains("[0001]") && !json(own, "treeObj").contains("T11"));
		// g: the departments granted to the user as department resources (resctp 1, code = deptid)
		execute("insert into sys_base_resc (rescid, resctp, subsys, resccd, rescna) values (9101, '1', 1, '9101', '分部')");
		// Resource 9101 has type 1 and code 9101, the deptid of T11, and rspr 9101 grants it with
		// privtp 1 to rlusid 1.
		execute("insert into sys_base_rspr (rsprid, scgptp, scgpid, privtp, rlusid) values (9101, '1', 9101, '1', 1)");
		PkgUtil rule = post("pcmc", "optioncontrols", "getDeptTreeOptionData", "agb", "g");
		// With g only T11 is offered, not the root.
		assertTrue(json(rule, "treeObj"), json(rule, "treeObj").contains("[T11]") && !json(rule, "treeObj").contains("[0001]"));

		// ba: the users of the departments of the user's area
		PkgUtil users = post("pcmc", "optioncontrols", "getUserTreeOptionData", "agb", "ba", "selected", "user01");
		// tu11 of T11 is left out, while user01 is in.
		assertTrue(json(users, "treeObj").contains("[user01]") && !json(users, "treeObj").contains("tu11"));
		assertTrue(json(users, "selectedObj").contains("[user01]") && !json(users, "selectedObj").contains("admin"));
		// userName matches part of the name: 测 finds only tu11.
		PkgUtil table = post("pcmc", "optioncontrols", "getUserTableOptionData", "userName", "测");
		assertEquals(1, table.getRspData().getChildren("Record").size());
		assertEquals("tu11", table.getRspData().getChild("Record").getChildText("userCode"));
		// selected is a comma list of user codes, and only those users come back.
		String chosen = json(post("pcmc", "optioncontrols", "getSelectedUserForUserTableOption", "selected", "admin,tu11"), "selectedUser");
		assertTrue(chosen.contains("[admin]") && chosen.contains("[tu11]") && !chosen.contains("user01"));
		// With no selection the answer is the empty JSON array.
		assertEquals("[]", post("pcmc", "optioncontrols", "getSelectedUserForUserTableOption").getRspDataStr("selectedUser"));

		// KPIs the user's roles may see: use 1 gives types 1 and 3, area all; the user's own area
		PkgUtil kpis = post("pcmc", "optioncontrols", "getKpiOptionData", "applyType", "1", "area", "all");
		// Type 1 with all areas gives K1 and K3, of types 1 and 3.
		assertEquals(2, kpis.getRspData().getChildren("Record").size());
		// Area 110000 gives only K2.
		assertEquals("K2", post("pcmc", "optioncontrols", "getKpiOptionData", "area", "110000").getRspData().getChild("Record")
				.getChildText("kpiCode"));
		assertTrue(json(post("pcmc", "optioncontrols", "getSelectedKpiForKpiOption", "selected", "K3"), "selectedKpi").contains("[K3]利润"));

		String auto = json(post("pcmc", "autocomplete", "getDeptData", "agb", "b"), "jsonDataStr");
		assertTrue(auto, auto.contains("[0001]总行") && !auto.contains("T11"));
		// Each entry contains the text iterm, so the number of pieces minus one counts entries;
		// pageSize 1 leaves one.
		assertEquals(1, post("pcmc", "autocomplete", "getDeptData", "pageSize", "1").getRspDataStr("jsonDataStr").split("iterm").length - 1);
	}
}
