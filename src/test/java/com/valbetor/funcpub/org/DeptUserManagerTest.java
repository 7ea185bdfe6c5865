/*
 * Tests the deptusermanager actions as the administrator: departments, users, their ext and
 * history rows, roles, resources and passwords. Each test posts actions and then checks both the
 * response fields and the rows written, read back with value and the codes helper. clean runs
 * before and after each test. It removes departments coded T0 and users coded tu, together with
 * their manager, history and department-link rows. It also removes log-in rows whose user no
 * longer exists and empties both ext tables. The resource and role test adds rows that clean does
 * not cover and removes them itself in a finally block.
 */
package com.valbetor.funcpub.org;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeptUserManagerTest {

	@Before
	public void setUp() throws Exception {
		start();
		clean();
		login("admin", "admin123");
	}

	@After
	public void clean() throws Exception {
		execute("delete from pcmc_user where usercode like 'tu%'");
		execute("delete from pcmc_dept where deptcode like 'T0%'");
		execute("delete from pcmc_dept_manager where deptcode like 'T0%' or usercode like 'tu%'");
		execute("delete from pcmc_dept_h where deptcode like 'T0%'");
		execute("delete from pcmc_user_h where usercode like 'tu%'");
		execute("delete from pcmc_user_dept where usercode like 'tu%'");
		// Log-in rows hold only a userid, so they are removed by a missing user instead of by
		// code.
		execute("delete from pcmc_user_login where userid not in (select userid from pcmc_user)");
		execute("delete from pcmc_dept_ext");
		// Both ext tables are emptied whole, which lets the checks count every row of
		// pcmc_user_ext.
		execute("delete from pcmc_user_ext");
	}

	/**
	 * Posts a department below parent, whose level and orgseq are passed in; areano 110000 and
	 * attr01 a1 are read back later as area 北京 and as the ext value.
	 */
	private PkgUtil addDept(String parent, String levelp, String orgseq, String code, String manager) throws Exception {
		return post("pcmc", "deptusermanager", "addDept", "deptid", parent, "levelp", levelp, "orgseq", orgseq, "deptcode", code,
				"deptname", "部门" + code, "orgcode", "0001", "username", "", "manager_usercode", manager, "areano", "110000",
				"attr01", "a1");
	}

	private String id(String deptcode) throws Exception {
		return value("select deptid from pcmc_dept where deptcode = ?", deptcode);
	}

	@Test
	public void departmentsAreAddedReadMovedAndDeleted() throws Exception {
		// Parent 1 has level 1 and orgseq .0001.; the new department's level is one more and its
		// orgseq appends its code, giving 2 and .0001.T01..
		assertEquals("200", addDept("1", "1", ".0001.", "T01", "user01").getRspDataStr("retCode"));
		assertEquals(".0001.T01.", value("select orgseq from pcmc_dept where deptcode = 'T01'"));
		assertEquals("2", value("select levelp from pcmc_dept where deptcode = 'T01'"));
		// The manager code becomes a pcmc_dept_manager row, and attr01 goes to pcmc_dept_ext keyed
		// by the new deptid.
		assertEquals("user01", value("select usercode from pcmc_dept_manager where deptcode = 'T01'"));
		assertEquals("a1", value("select attr01 from pcmc_dept_ext where deptid = ?", id("T01")));
		// Adding writes one history row to pcmc_dept_h.
		assertEquals("1", value("select count(*) from pcmc_dept_h where deptcode = 'T01'"));
		assertEquals("200", addDept(id("T01"), "2", ".0001.T01.", "T02", "").getRspDataStr("retCode"));
		assertEquals(".0001.T01.T02.", value("select orgseq from pcmc_dept where deptcode = 'T02'"));
		// a fourth level; all = 1 reads every department below
		assertEquals("200", addDept(id("T02"), "3", ".0001.T01.T02.", "T030101", "").getRspDataStr("retCode"));
		// Without all only direct children come back, as the later check on T01 shows; with all 1
		// both T02 and the grandchild T030101 are listed.
		assertEquals("T02 T030101", codes(post("pcmc", "deptusermanager", "getChildDept", "pdeptid", id("T01"), "all", "1"), "deptcode"));
		// a code in use, and a form without the organization, are refused
		assertEquals("机构[T01]已存在", addDept("1", "1", ".0001.", "T01", "").getRspDataStr("retMessage"));
		// The second refusal is seen as retCode 300 and as T09 missing from the table.
		assertEquals("300", post("pcmc", "deptusermanager", "addDept", "deptid", "1", "deptcode", "T09").getRspDataStr("retCode"));
		assertNull(id("T09"));

		String tree = post("pcmc", "deptusermanager", "getDeptUserData", "id", "1", "level", "1").getRspDataStr("deptusertree");
		// Level 1 below id 1 lists the departments and users directly under department 1, so T01
		// and admin appear but T02, one level lower, does not.
		assertTrue(tree, tree.contains("[T01]部门T01") && tree.contains("[admin]系统管理员") && !tree.contains("T02"));
		PkgUtil dept = post("pcmc", "deptusermanager", "getDeptById", "deptid", id("T01"));
		Element rec = dept.getRspData().getChild("Record");
		assertEquals("T01", rec.getChildText("deptcode"));
		// pdeptname is the parent's name, 总行 for department 1.
		assertEquals("总行", rec.getChildText("pdeptname"));
		assertEquals("user01", rec.getChildText("manager_usercode"));
		assertEquals("普通用户", rec.getChildText("manager_username"));
		// The area name comes in a second result set, Results1, looked up from areano 110000.
		assertEquals("北京", dept.getRspData().getChild("Results1").getChild("Record").getChildText("areaname"));
		assertEquals("user01", post("pcmc", "deptusermanager", "getDeptByCode", "deptcode", "T01").getRspData().getChild("Record")
				.getChildText("manager_usercode"));

		// the parent may not be the department itself or one below it; moving re-numbers those below
		PkgUtil loop = post("pcmc", "deptusermanager", "updateDept", "deptid", id("T01"), "deptcode", "T01", "oldpdeptid", "1",
				"pdeptid", id("T02"), "orgcode", "0001");
		// This refusal comes in msg, not retCode.
		assertEquals("上级机构不能是本机构或下级机构!", loop.getRspDataStr("msg"));
		// The history row is moved back to an earlier start date before the update; afterwards
		// pcmc_dept_h holds both the old name and the new one.
		execute("update pcmc_dept_h set startdate = '2020-01-01' where deptcode = 'T01'");
		// An empty pdeptid makes T01 a top department, and the manager list is replaced by admin
		// alone.
		assertEquals("success", post("pcmc", "deptusermanager", "updateDept", "deptid", id("T01"), "deptcode", "T01",
				"deptname", "新名", "oldpdeptid", "1", "pdeptid", "", "orgcode", "0001", "manager_usercode", "admin").getRspDataStr("msg"));
		// A top department gets pdeptid -1, level 1 and an orgseq of its own code only.
		assertEquals(".T01.|1|-1|新名", value("select concat(orgseq, '|', levelp, '|', pdeptid, '|', deptname) from pcmc_dept where deptcode = 'T01'"));
		assertEquals("部门T01 新名", value("select group_concat(deptname order by id separator ' ') from pcmc_dept_h where deptcode = 'T01'"));
		// T02's orgseq follows its parent and loses the .0001. prefix.
		assertEquals(".T01.T02.", value("select orgseq from pcmc_dept where deptcode = 'T02'"));
		assertEquals("admin", value("select group_concat(usercode) from pcmc_dept_manager where deptcode = 'T01'"));
		// Without all only the direct child T02 is returned, not T030101.
		assertEquals(1, post("pcmc", "deptusermanager", "getChildDept", "pdeptid", id("T01")).getRspData().getChildren("Record").size());

		// deleting disables the department and those below it and moves their users to the parent
		execute("update pcmc_user set deptid = ? where usercode = 'user01'", id("T02"));
		assertEquals("success", post("pcmc", "deptusermanager", "deleteDept", "deptcds", "T02").getRspDataStr("msg"));
		assertEquals("1", value("select disable from pcmc_dept where deptcode = 'T02'"));
		// user01 now belongs to T01, the parent of the deleted T02.
		assertEquals(id("T01"), value("select deptid from pcmc_user where usercode = 'user01'"));
		execute("update pcmc_user set deptid = 1 where usercode = 'user01'");
	}

	@Test
	public void usersAreAddedReadMovedUpdatedAndDeleted() throws Exception {
		// T01 is inserted directly as id 9001 to serve as the move target.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp, orgseq, disable) values (9001, '0000', 'T01', '部门T01', 1, '2', '.0001.T01.', '0')");
		// deptid 1 with manager 1 gives the user a link row and a manager row for 0001, the code
		// of department 1.
		PkgUtil added = post("pcmc", "deptusermanager", "addUser", "usercode", "tu01", "username", "测试", "deptid", "1",
				"jraf_password", "pw", "manager", "1");
		assertEquals("200", added.getRspDataStr("retCode"));
		assertEquals(com.valbetor.jraf.util.Crypto.jrafEncodeMD5Salt("tu01", "pw"), value("select userpwd from pcmc_user where usercode = 'tu01'"));
		assertEquals("0001", value("select deptcode from pcmc_user_dept where usercode = 'tu01'"));
		assertEquals("0001", value("select deptcode from pcmc_dept_manager where usercode = 'tu01'"));
		// A user code in use is refused with a message naming it.
		assertEquals("已存在用户编号：tu01", post("pcmc", "deptusermanager", "addUser", "usercode", "tu01", "jraf_password", "x")
				.getRspDataStr("retMessage"));
		PkgUtil users = post("pcmc", "deptusermanager", "getUserByDeptid", "deptid", "1");
		// Department 1 then holds three users, tu01 among them.
		assertEquals(3, users.getRspData().getChildren("Record").size());
		// looks.usercodeOrName matches part of the code or name; 测 finds only tu01, counted in
		// PageInfo's RecordCount.
		assertEquals("1", post("pcmc", "deptusermanager", "getUserByDeptid", "deptid", "1", "looks.usercodeOrName", "测")
				.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		String tu01 = value("select userid from pcmc_user where usercode = 'tu01'");

		// moving the user replaces its department row of today; manager 0 ends its management of the new department
		PkgUtil moved = post("pcmc", "deptusermanager", "updateUserByDialog", "userid", tu01, "usercode", "tu01", "username", "改名",
				"deptid", "9001", "olddeptid", "1", "deptcode", "T01", "manager", "0");
		assertEquals("200", moved.getRspDataStr("retCode"));
		assertEquals("改名|9001", value("select concat(username, '|', deptid) from pcmc_user where usercode = 'tu01'"));
		// tu01 is left with only the T01 link row.
		assertEquals("T01", value("select group_concat(deptcode) from pcmc_user_dept where usercode = 'tu01'"));
		// Manager 0 leaves the old 0001 manager row in place and adds none for T01.
		assertEquals("0001", value("select group_concat(deptcode) from pcmc_dept_manager where usercode = 'tu01'"));
		// olddeptid equal to deptid means no move; phone goes to pcmc_user and attr02 to
		// pcmc_user_ext.
		assertEquals("success", post("pcmc", "deptusermanager", "updateUser", "userid", tu01, "usercode", "tu01", "deptid", "9001",
				"olddeptid", "9001", "phone", "123", "attr02", "b").getRspDataStr("msg"));
		assertEquals("123|b", value("select concat(u.phone, '|', e.attr02) from pcmc_user u join pcmc_user_ext e on e.userid = u.userid where u.usercode = 'tu01'"));

		// a new user through updateUser: the passwords must match; the admin may not be disabled
		assertEquals("用户密码和重复密码不一致！", post("pcmc", "deptusermanager", "updateUser", "userid", "", "usercode", "tu02",
				"jraf_password", "a", "jraf_password_re", "b").getRspDataStr("msg"));
		PkgUtil tu02added = post("pcmc", "deptusermanager", "updateUser", "userid", "", "usercode", "tu02", "username", "二",
				"deptid", "1", "olddeptid", "1", "jraf_password", "a", "jraf_password_re", "a");
		// getResult is 0 on success, while the text is in msg.
		assertEquals("success|0", tu02added.getRspDataStr("msg") + "|" + tu02added.getResult());
		// Adding through updateUser writes one history row.
		assertEquals("1", value("select count(*) from pcmc_user_h where usercode = 'tu02'"));
		// a changed user writes history; the administrator's update unlocks the user's last log-in
		String tu02 = value("select userid from pcmc_user where usercode = 'tu02'");
		// A log-in row with erorno 2 is seeded so the unlock done by the update can be seen.
		execute("insert into pcmc_user_login (userid, logntp, logndt, lognst, erorno) values (?, '0', now(), '0', 2)", tu02);
		assertEquals("0", post("pcmc", "deptusermanager", "updateUser", "userid", tu02, "usercode", "tu02", "username", "三",
				"deptid", "1", "olddeptid", "1").getResult());
		// The history of tu02 now holds only the new name 三.
		assertEquals("三", value("select group_concat(username) from pcmc_user_h where usercode = 'tu02'"));
		// After the update the log-in row has logntp 1, erorno 0 and ulokid 1.
		assertEquals("1|0|1", value("select concat(logntp, '|', erorno, '|', ulokid) from pcmc_user_login where userid = ?", tu02));
		// userid 1 is admin, and disable 1 on it is refused.
		assertEquals("管理员不能被禁用！", post("pcmc", "deptusermanager", "updateUser", "userid", "1", "usercode", "admin",
				"disable", "1").getRspDataStr("msg"));

		// the logged-in user's own data
		assertEquals("admin", post("pcmc", "deptusermanager", "getPersonById").getRspData().getChild("Record").getChildText("usercode"));
		assertEquals("success", post("pcmc", "deptusermanager", "updatePersonInfo", "phone", "555").getRspDataStr("msg"));
		assertEquals("555", value("select phone from pcmc_user where usercode = 'admin'"));
		// The administrator's phone is cleared again, as clean does not cover it.
		execute("update pcmc_user set phone = null where usercode = 'admin'");

		// userids takes a comma list of ids.
		assertEquals("success", post("pcmc", "deptusermanager", "deleteUser", "userids", tu01 + "," + tu02).getRspDataStr("msg"));
		assertEquals("0", value("select count(*) from pcmc_user where usercode like 'tu%'"));
		// Deleting the users also removes their ext rows; the whole table is counted, which clean
		// emptied first.
		assertEquals("0", value("select count(*) from pcmc_user_ext"));
		// No link row of tu01 is left open with the end date 2099-12-31.
		assertEquals("0", value("select count(*) from pcmc_user_dept where usercode = 'tu01' and enddate = '2099-12-31'"));

		// a plain user's own data names no other user, and no department one does not manage, as its manager
		login("user01", "user123");
		assertEquals("success", post("pcmc", "deptusermanager", "updatePersonInfo", "deptid", "1", "usercode", "tu01", "manager", "1").getRspDataStr("msg"));
		// No manager row for 0001 exists afterwards, although deptid 1 and manager 1 were sent.
		assertEquals("0", value("select count(*) from pcmc_dept_manager where deptcode = '0001'"));
	}

	@Test
	public void disabledDepartmentsOrderingLookupsAndExtensions() throws Exception {
		// T01 starts disabled, and both rows carry orgseq values that freshDeptOrgseq later
		// replaces.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp, orgseq, disable) values (9001, '0000', 'T01', '停用部', 1, '2', 'x', '1'), (9002, '0000', 'T02', '下级', 9001, '3', 'y', '0')");
		execute("insert into pcmc_dept_ext (deptid, attr03) values (9001, 'c3')");
		// qName matches part of the name of a disabled department; only T01 is found.
		PkgUtil disabled = post("pcmc", "deptusermanager", "queryDisalbedDept", "qName", "停用");
		assertEquals(1, disabled.getRspData().getChildren("Record").size());
		assertEquals("T01", disabled.getRspData().getChild("Record").getChildText("deptcode"));
		// enableDept sets disable back to 0.
		assertEquals("200", post("pcmc", "deptusermanager", "enableDept", "deptid", "9001").getRspDataStr("retCode"));
		assertEquals("0", value("select disable from pcmc_dept where deptid = 9001"));

		// the tree's orgseq is rebuilt from the department codes, top down
		assertEquals("success", post("pcmc", "deptusermanager", "freshDeptOrgseq").getRspDataStr("msg"));
		// T02's orgseq is built from the codes from the root down: 0001, T01, T02.
		assertEquals(".0001.T01.T02.", value("select orgseq from pcmc_dept where deptid = 9002"));

		assertEquals("T01 T02", codes(post("pcmc", "deptusermanager", "getPcmcDeptList", "lookupname", "q", "q", "T0"), "deptcode"));
		// suggestname names the parameter, s, that carries the text; 普通 finds user01 through its
		// name 普通用户.
		assertTrue(post("pcmc", "deptusermanager", "getJsonPcmcUserLike", "suggestname", "s", "s", "普通").getRspDataStr("jsonDataStr")
				.contains("user01"));
		// Users whose department name contains 总 are admin and user01, both in 总行.
		assertEquals("admin user01", codes(post("pcmc", "deptusermanager", "getPcmcUserDeptList", "lookupdeptname", "d", "d", "总"), "usercode"));
		assertEquals("c3", post("pcmc", "deptusermanager", "queryDeptExt", "deptid", "9001").getRspData().getChild("Record").getChildText("attr03"));
		// ROOTDEPTID comes back as -1 with this data.
		assertEquals("-1", post("pcmc", "deptusermanager", "getDeptUserConfig").getRspDataStr("ROOTDEPTID"));
		assertTrue(post("pcmc", "deptusermanager", "getDeptUserDataNew").getRspDataStr("deptusertree").contains("组织机构"));
	}

	@Test
	public void rolesResourcesAndPasswordOfAUser() throws Exception {
		// tu01 is inserted as userid 9001 in department 1.
		execute("insert into pcmc_user (userid, usercode, username, corpcode, deptid, disable) values (9001, 'tu01', '测试', '0000', 1, '0')");
		// R1 is of resource type 1 and R2 of type 2.
		execute("insert into sys_base_resc (rescid, resctp, subsys, resccd, rescna) values (9101, '1', 1, 'R1', '资源一'), (9102, '2', 1, 'R2', '资源二')");
		execute("insert into sys_base_rsgp (rsgpid, rsgpna, resctp, subsys) values (9201, '组一', '2', 1)");
		execute("insert into sys_base_rsgr (rsgpid, rescid) values (9201, 9102)");
		// Group 9201 holds R2; rspr 9301 grants R2 itself (scgptp 1) and 9302 grants the group
		// (scgptp 2), both with privtp 2 to rlusid 2, role 2.
		execute("insert into sys_base_rspr (rsprid, scgptp, scgpid, privtp, rlusid) values (9301, '1', 9102, '2', 2), (9302, '2', 9201, '2', 2)");
		try {
			// the roles given replace the user's roles; the user is read with them
			assertEquals("success", post("pcmc", "deptusermanager", "updateUser", "userid", "9001", "usercode", "tu01", "deptid", "1",
					"olddeptid", "1", "roleids", "2,").getRspDataStr("msg"));
			PkgUtil user = post("pcmc", "deptusermanager", "getUserById", "userid", "9001");
			// manager is 0, as tu01 manages no department.
			assertEquals("tu01|0", user.getRspData().getChild("Record").getChildText("usercode") + "|"
					+ user.getRspData().getChild("Record").getChildText("manager"));
			// Results1 holds the user's roles; role 2 is 普通用户.
			assertEquals("普通用户", user.getRspData().getChild("Results1").getChild("Record").getChildText("rolename"));

			// grant a resource and a group to the user; what is left to grant shrinks
			assertEquals("R1 R2", codes(post("pcmc", "deptusermanager", "getResource", "looks.scgptp", "1", "looks.userid", "9001", "looks.resccd", "R"), "resccd"));
			// scgptp 1 grants resources by id, and scgptp 2 grants groups.
			assertEquals("success", post("pcmc", "deptusermanager", "userResourceGrant", "looks.userid", "9001", "looks.scgptp", "1", "rescids", "9101").getRspDataStr("msg"));
			assertEquals("success", post("pcmc", "deptusermanager", "userResourceGrant", "looks.userid", "9001", "looks.scgptp", "2", "rescids", "9201").getRspDataStr("msg"));
			// R1 is now granted, leaving only R2.
			assertEquals("R2", codes(post("pcmc", "deptusermanager", "getResource", "looks.scgptp", "1", "looks.userid", "9001", "looks.resccd", "R"), "resccd"));
			// The only group, 9201, is granted, so no group is left.
			assertEquals(0, post("pcmc", "deptusermanager", "getResource", "looks.scgptp", "2", "looks.userid", "9001").getRspData().getChildren("Record").size());

			// the user's resources: 1 granted to him, 2 through his role, 3 his group, 4 his role's group, none: all
			String[] byType = { "R1", "R2", "R2", "R2" };
			for (int tp = 1; tp <= 4; tp++)
				assertEquals(byType[tp - 1], codes(post("pcmc", "deptusermanager", "getUserResource", "looks.userid", "9001", "looks.grantTp", tp), "resccd"));
			// Without grantTp all four kinds come back, one row each, ordered by kind.
			assertEquals("1 2 3 4", codes(post("pcmc", "deptusermanager", "getUserResource", "user_id", "9001"), "granttp"));
			// The user's own grant of R1 is the rspr row that points at 9101.
			String rsprid = value("select rsprid from sys_base_rspr where scgpid = 9101");
			assertEquals("200", post("pcmc", "deptusermanager", "delUserResource", "rsprids", rsprid).getRspDataStr("retCode"));
			// Deleting that row removes kind 1 only.
			assertEquals("2 3 4", codes(post("pcmc", "deptusermanager", "getUserResource", "user_id", "9001"), "granttp"));

			// a password reset stores the salted hash; a missing user is refused
			assertEquals("200", post("pcmc", "deptusermanager", "resetUserPwd", "userid", "9001", "userPwd", "pw").getRspDataStr("retCode"));
			assertEquals(com.valbetor.jraf.util.Crypto.jrafEncodeMD5Salt("tu01", "pw"), value("select userpwd from pcmc_user where userid = 9001"));
			// An empty userid is refused with retCode 300.
			assertEquals("300", post("pcmc", "deptusermanager", "resetUserPwd", "userid", "").getRspDataStr("retCode"));
		} finally {
			// The finally block removes every row this test seeded, as clean does not cover them.
			execute("delete from pcmc_user_role where userid = 9001");
			execute("delete from sys_base_rspr where scgpid in (9101, 9102, 9201)");
			execute("delete from sys_base_rsgr where rsgpid = 9201");
			execute("delete from sys_base_rsgp where rsgpid = 9201");
			execute("delete from sys_base_resc where rescid in (9101, 9102)");
		}
	}

	/**
	 * Joins the given field of every Record with single spaces, in response order; an empty list
	 * gives an empty string.
	 */
	private static String codes(PkgUtil rsp, String field) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText(field)).append(' ');
		return s.toString().trim();
	}
}
