/*
 * Exercises the deptusermanagerpublic actions. The first test adds a department with managers,
 * refuses a duplicate code and an unknown contact, and reads the department back through the tree
 * and by id. It then adds, lists and deletes a user and disables the department. The second test
 * seeds three departments and two users and grants role 2 the department P02. As user01 it then
 * checks that the filtered lookups, trees and user lists keep to the granted departments, while
 * the Unfilter variants do not. clean runs before and after each test and deletes rows by the tp
 * and P0 code prefixes.
 */
package com.valbetor.funcpub.org;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeptUserManagerPublicTest {

	@Before
	public void setUp() throws Exception {
		start();
		clean();
		login("admin", "admin123");
	}

	@After
	public void clean() throws Exception {
		// Rows are deleted by code prefix, so every code these tests create must start with tp or
		// P0.
		execute("delete from pcmc_user where usercode like 'tp%'");
		execute("delete from pcmc_dept where deptcode like 'P0%'");
		execute("delete from pcmc_dept_manager where deptcode like 'P0%' or usercode like 'tp%'");
	}

	@Test
	public void departmentsAndUsersThroughThePublicOperation() throws Exception {
		// deptid, levelp and orgseq describe the parent, department 1; username names the contact
		// by name, and manager_usercode gives the managers as a comma list.
		PkgUtil added = post("pcmc", "deptusermanagerpublic", "addDept", "deptid", "1", "orgseq", ".0001.", "levelp", "2",
				"deptcode", "P01", "deptname", "公共", "username", "普通用户", "manager_usercode", "user01,admin");
		assertEquals("200", added.getRspDataStr("retCode"));
		// The contact name 普通用户 is turned into its user code user01 and stored as linkman, and
		// orgseq is the parent's plus P01.
		assertEquals(".0001.P01.|user01", value("select concat(orgseq, '|', linkman) from pcmc_dept where deptcode = 'P01'"));
		// Each code of manager_usercode gets its own pcmc_dept_manager row.
		assertEquals("admin,user01", value("select group_concat(usercode order by usercode) from pcmc_dept_manager where deptcode = 'P01'"));
		// A second P01 is refused with a message naming the code.
		assertEquals("已存在机构代码：P01", post("pcmc", "deptusermanagerpublic", "addDept", "deptid", "1", "deptcode", "P01")
				.getRspDataStr("retMessage"));
		// An unknown contact is refused with a message naming the given name.
		assertEquals("找不到联系人：无此人", post("pcmc", "deptusermanagerpublic", "addDept", "deptid", "1", "deptcode", "P02",
				"username", "无此人").getRspDataStr("retMessage"));
		String p01 = value("select deptid from pcmc_dept where deptcode = 'P01'");
		// Tree nodes are labelled [code]name.
		assertTrue(post("pcmc", "deptusermanagerpublic", "getDeptUserData", "id", "1", "level", "1").getRspDataStr("deptusertree")
				.contains("[P01]公共"));
		// The managers come back as one comma list in the order given, user01 first, while the
		// query above sorts them.
		assertEquals("user01,admin", post("pcmc", "deptusermanagerpublic", "getDeptById", "deptid", p01).getRspData()
				.getChild("Record").getChildText("manager_usercode"));

		// manager 1 makes the new user a manager of its department, as the check after the delete
		// shows.
		assertEquals("200", post("pcmc", "deptusermanagerpublic", "addUser", "usercode", "tp01", "username", "公", "deptid", p01,
				"jraf_password", "pw", "manager", "1").getRspDataStr("retCode"));
		String tp01 = value("select userid from pcmc_user where usercode = 'tp01'");
		// The stored password is the salted MD5 of user code and password, computed here with the
		// same Crypto helper.
		assertEquals(com.valbetor.jraf.util.Crypto.jrafEncodeMD5Salt("tp01", "pw"), value("select userpwd from pcmc_user where userid = ?", tp01));
		assertEquals(1, post("pcmc", "deptusermanagerpublic", "getUserByDeptid", "deptid", p01).getRspData().getChildren("Record").size());
		// Deleting the user also removes its manager row.
		assertEquals("success", post("pcmc", "deptusermanagerpublic", "deleteUser", "userids", tp01).getRspDataStr("msg"));
		assertNull(value("select usercode from pcmc_dept_manager where usercode = 'tp01'"));
		// deleteDept takes department codes and disables the row instead of removing it.
		assertEquals("success", post("pcmc", "deptusermanagerpublic", "deleteDept", "deptcds", "P01").getRspDataStr("msg"));
		assertEquals("1", value("select disable from pcmc_dept where deptcode = 'P01'"));
	}

	@Test
	public void lookUpsKeepToTheGrantedDepartments() throws Exception {
		// P02 lies below P01, and P03 lies beside P01 under department 1.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp, orgseq, disable) values "
				+ "(9001, '0000', 'P01', '甲部', 1, '2', '.0001.P01.', '0'), (9002, '0000', 'P02', '乙部', 9001, '3', '.0001.P01.P02.', '0'), "
				+ "(9003, '0000', 'P03', '丙部', 1, '2', '.0001.P03.', '0')");
		// tp01 belongs to P02, inside the grant; tp02 belongs to P03, outside it.
		execute("insert into pcmc_user (userid, usercode, username, corpcode, deptid, disable) values (9001, 'tp01', '甲', '0000', 9002, '0'), (9002, 'tp02', '乙', '0000', 9003, '0')");
		// clean does not touch sys_role_priv, so the finally block removes this grant.
		execute("insert into sys_role_priv (privcd, roleid, corpcode, subsys_code, priv_type) values ('P02', 2, '0000', 'pcmc', 'dept')");
		try {
			login("user01", "user123");
			// user01 (role 2) is granted 0001 and P02: neither P01 nor P03 is offered
			assertEquals("P02", codes(post("pcmc", "deptusermanagerpublic", "getPcmcDeptList", "lookupname", "q", "q", "P0"), "deptcode"));
			// The Unfilter lookup returns P03 although it is not granted.
			assertEquals("P03", codes(post("pcmc", "deptusermanagerpublic", "getPcmcDeptListUnfilter", "lookupname", "q", "q", "P03"), "deptcode"));
			// Only tp01 matches, because its department P02 is granted.
			assertEquals("tp01", codes(post("pcmc", "deptusermanagerpublic", "getPcmcUserDeptList", "lookupname", "q", "q", "tp"), "usercode"));
			String tree = post("pcmc", "deptusermanagerpublic", "getDeptTree").getRspDataStr("treeObj");
			// P02 appears although its parent P01 is left out of the tree.
			assertTrue(tree, tree.contains("[0001]总行") && tree.contains("[P02]乙部") && !tree.contains("P01") && !tree.contains("P03"));
			// With async true the tree starts at the top, and its root id is the granted 0001.
			PkgUtil top = post("pcmc", "deptusermanagerpublic", "getDeptTree", "async", "true");
			assertEquals("0001", top.getRspDataStr("firstRootId"));
			// The unfiltered tree below department 1 includes P03.
			assertTrue(post("pcmc", "deptusermanagerpublic", "getDeptTreeUnFilter", "id", "1").getRspDataStr("treeObj").contains("[P03]丙部"));

			// users at and under the granted top department (-1), or of one department, by code or name
			String users = post("pcmc", "deptusermanagerpublic", "queryUserByDeptCode", "deptcode", "-1", "pageNo", "1", "pageSize", "10").getRspDataStr("userList");
			assertTrue(users, users.contains("user01") && users.contains("tp01") && !users.contains("tp02"));
			users = post("pcmc", "deptusermanagerpublic", "queryUserByDeptCode", "deptcode", "P03", "pageNo", "1", "pageSize", "10").getRspDataStr("userList");
			// P03 is not granted, so its user tp02 is left out.
			assertFalse(users, users.contains("tp02"));
			users = post("pcmc", "deptusermanagerpublic", "queryUserByDeptCodeUnFilter", "deptcode", "P03").getRspDataStr("userList");
			assertTrue(users, users.contains("tp02") && !users.contains("tp01"));
			assertEquals("普通用户", post("pcmc", "deptusermanagerpublic", "getPcmcRoleList", "rolename", "普通").getRspData().getChild("Record").getChildText("rolename"));
			// one's own data names no other user, and no department one does not manage, as its manager
			assertEquals("success", post("pcmc", "deptusermanagerpublic", "updatePersonInfo", "deptid", "9003", "usercode", "tp02",
					"manager", "1").getRspDataStr("msg"));
			// updatePersonInfo reports success but writes no manager row for P03.
			assertEquals("0", value("select count(*) from pcmc_dept_manager where deptcode = 'P03'"));
		} finally {
			execute("delete from sys_role_priv where privcd = 'P02'");
		}
	}

	/**
	 * Joins the given field of every Record with single spaces, in response order; an empty list
	 * gives an empty string.
	 */
	private static String codes(PkgUtil rsp, String field) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((org.jdom.Element) r).getChildText(field)).append(' ');
		return s.toString().trim();
	}
}
