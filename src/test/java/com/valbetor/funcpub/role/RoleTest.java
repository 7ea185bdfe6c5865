/*
 * Drives the role service (pcmc/role) through post calls and checks both its responses and the
 * rows it leaves in pcmc_role, pcmc_user_role, pcmc_role_menu and sys_file. Every test starts as
 * admin, after setUp runs start, resetUsers and login in that order. tearDown deletes whatever
 * rows a test may have added and re-inserts the seed grants and role-menu row, so each test sees
 * only the two seed roles. Most assertions compare the output of records, which flattens the
 * Record children of a response into one string.
 */
package com.valbetor.funcpub.role;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Roles (PcmcRoleActor): seed roles 1 系统管理员 (admin) and 2 普通用户 (user01, may see role 2 and dept 0001). */
public class RoleTest {

	@Before
	public void setUp() throws Exception {
		start();
		resetUsers();
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		// Keeps only grants between seed users 1 and 2 and seed roles 1 and 2, and drops user01's
		// hold on role 1. The insert ignore after it restores either seed grant a test removed,
		// and skips a grant that is still there instead of failing on the duplicate.
		execute("delete from pcmc_user_role where roleid > 2 or userid > 2 or (userid = 2 and roleid = 1)");
		execute("insert ignore into pcmc_user_role (userid, roleid, userroleid) values (1, 1, 1), (2, 2, 2)");
		// Rows up to rolemenuid 6 of roles 1 and 2 are kept as seed. The toggle test leaves role 2
		// with menus 1 and 2 and rights on menu 1. The delete drops the rows added after the seed,
		// the insert ignore brings back row 6 (role 2, menu 4), and the update clears the rights,
		// so role 2 again has menus 1 and 4.
		execute("delete from pcmc_role_menu where rolemenuid > 6 or roleid > 2");
		execute("insert ignore into pcmc_role_menu (rolemenuid, roleid, menuid, permis, corpcode) values (6, 2, 4, '', '0000')");
		execute("update pcmc_role_menu set permis = '' where roleid = 2");
		// Roles are removed only after their grants and menu rows, so no row is left pointing at a
		// deleted role.
		execute("delete from pcmc_role where roleid > 2");
		// 96001 is the sys_file id under which the import test stores its workbook.
		execute("delete from sys_file where fileid = 96001");
	}

	/**
	 * Appends the text of the named child of every Record, each followed by a space, and trims the
	 * last space. Two records give "a b" and no records give "", which the tests use for an empty
	 * list. A Record without the child contributes "null", because that is how StringBuilder
	 * appends a null String.
	 */
	private static String records(PkgUtil rsp, String field) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText(field)).append(' ');
		return s.toString().trim();
	}

	/** Adds an ordinary role (roletp 0; roletp 2 would make its holders administrators of subsystem 1). */
	private String addRole(String name) throws Exception {
		// The service's retMessage is the assertion message, so a refused add shows its reason.
		// The id is read back by name, so a test must not add two roles with the same name.
		PkgUtil rsp = post("pcmc", "role", "addRole", "rolename", name, "subsysid", "1", "deptid", "1", "roletp", "0", "remark", "测");
		assertEquals(rsp.getRspDataStr("retMessage"), "200", rsp.getRspDataStr("retCode"));
		return value("select roleid from pcmc_role where rolename = ?", name);
	}

	@Test
	public void addQueryUpdateAndDeleteRoles() throws Exception {
		String id = addRole("审计员");
		addRole("审计主管");
		// A duplicate name in subsystem 1 is refused with the name-exists message and adds no
		// role. The count of four below (two seeds plus two added) confirms this.
		assertEquals("角色名已存在", post("pcmc", "role", "addRole", "rolename", "审计员", "subsysid", "1").getRspDataStr("retMessage"));
		// rolename filters by part of the name: "审计" matches both new roles, and they are expected
		// in the order they were added.
		PkgUtil page = post("pcmc", "role", "queryRole", "rolename", "审计", "subsys", "1");
		assertEquals("审计员 审计主管", records(page, "rolename"));
		// The first record carries the name of subsystem 1 alongside the role.
		assertEquals("公共管理", page.getRspData().getChild("Record").getChildText("subsysname"));
		assertEquals("4", post("pcmc", "role", "queryRole", "rolename", "").getRspData().getChild("PageInfo").getChildText("RecordCount"));
		// updateRole rewrites the name and sets roletp 1, which is read back as "审计 1".
		assertEquals("200", post("pcmc", "role", "updateRole", "roleid", id, "rolename", "审计", "subsysid", "1", "deptid", "1",
				"roletp", "1").getRspDataStr("retCode"));
		assertEquals("审计 1", value("select concat(rolename, ' ', roletp) from pcmc_role where roleid = ?", id));
		// A grant made directly in SQL checks that delRole removes the role's user grants as well
		// as the role.
		execute("insert into pcmc_user_role (userid, roleid) values (2, ?)", id);
		// delRole takes role ids as paramp elements rather than as a named field.
		assertEquals("200", post("pcmc", "role", "delRole", new Element("paramp").setText(id)).getRspDataStr("retCode"));
		assertNull(value("select roleid from pcmc_role where roleid = ?", id));
		assertEquals("0", value("select count(*) from pcmc_user_role where roleid = ?", id));
		// Role 1 is refused with its own message and stays in pcmc_role.
		assertEquals("系统管理员角色不可删除！", post("pcmc", "role", "delRole", new Element("paramp").setText("1")).getRspDataStr("retMessage"));
		assertNotNull(value("select roleid from pcmc_role where roleid = 1"));
	}

	@Test
	public void aUserSeesTheRolesAndDepartmentsGrantedToHisRoles() throws Exception {
		String id = addRole("审计员");
		execute("insert into pcmc_user_role (userid, roleid) values (1, ?), (2, ?)", id, id);
		// Both seed users hold the new role, so as admin the list shows both usercodes.
		assertEquals("admin user01", records(post("pcmc", "role", "queryGrantRoleUser", "roleid", id), "usercode"));
		// Department 99 lies outside what user01 may see. The finally block moves admin back to
		// department 1 even when an assertion fails, so no later test finds him moved.
		execute("update pcmc_user set deptid = 99 where userid = 1");
		try {
			login("user01", "user123");
			// user01 sees only role 2 here, although he also holds the new role.
			assertEquals("普通用户", records(post("pcmc", "role", "queryRole", "rolename", ""), "rolename"));
			// admin is in a department user01 may not see
			assertEquals("user01", records(post("pcmc", "role", "queryGrantRoleUser", "roleid", id), "usercode"));
			// admin, hidden by his department, is not offered as an ungranted user either, so the
			// list is empty.
			assertEquals("", records(post("pcmc", "role", "queryUngrantRoleUser", "roleid", id), "usercode"));
			// not an administrator: only the roles he holds himself
			assertEquals("普通用户 审计员", records(post("pcmc", "role", "queryGrantRole", "userid", "2"), "rolename"));
			assertEquals("", records(post("pcmc", "role", "queryUngrantRole", "userid", "2"), "rolename"));
		} finally {
			execute("update pcmc_user set deptid = 1 where userid = 1");
		}
		login("admin", "admin123");
		// Back as admin, role 1 is the only role that user 2 lacks.
		assertEquals("系统管理员", records(post("pcmc", "role", "queryUngrantRole", "userid", "2"), "rolename"));
	}

	@Test
	public void grantCancelAndMergeTheUsersOfARole() throws Exception {
		String id = addRole("审计员");
		// grantRoleUser takes the role id as a field and each user id as a paramp element.
		assertEquals("200", post("pcmc", "role", "grantRoleUser", "roleid", id, new Element("paramp").setText("1"),
				new Element("paramp").setText("2")).getRspDataStr("retCode"));
		assertEquals("2", value("select count(*) from pcmc_user_role where roleid = ?", id));
		// With both seed users granted, no user is left to offer.
		assertEquals("", records(post("pcmc", "role", "queryUngrantRoleUser", "roleid", id), "usercode"));
		// cancleGrantRoleUser removes only user 1's grant and leaves user 2's grant.
		post("pcmc", "role", "cancleGrantRoleUser", "roleid", id, new Element("paramp").setText("1"));
		assertEquals("2", value("select group_concat(userid) from pcmc_user_role where roleid = ?", id));
		assertEquals("admin", records(post("pcmc", "role", "queryUngrantRoleUser", "roleid", id), "usercode"));
		// queryRoleUser lists admin, then user01, with isSelected 1 for holders. It returns the
		// holder's id, here 2, in selected.
		PkgUtil users = post("pcmc", "role", "queryRoleUser", "roleid", id);
		assertEquals("2", users.getRspDataStr("selected"));
		assertEquals("0 1", records(users, "isSelected"));
		// the new selection replaces the old one
		assertEquals("200", post("pcmc", "role", "mergeRoleUser", "roleid", id, new Element("paramp").setText("1")).getRspDataStr("retCode"));
		assertEquals("1", value("select group_concat(userid) from pcmc_user_role where roleid = ?", id));
		// The merge took the new role from user 2, so only role 2 is left for him. admin, looked
		// up by code, holds role 1 and the new role, which gives two records.
		assertEquals("普通用户", records(post("pcmc", "role", "queryRoleByUserIdOrCode", "userid", "2"), "rolename"));
		assertTrue(post("pcmc", "role", "queryRoleByUserIdOrCode", "usercode", "admin").getRspData().getChildren("Record").size() == 2);
		// queryRoleByUserIdLike answers with a JSON string, filtered by part of the role name.
		String like = post("pcmc", "role", "queryRoleByUserIdLike", "rolename", "审计").getRspDataStr("jsonDataStr");
		assertTrue(like, like.contains("审计员") && !like.contains("普通用户"));
	}

	@Test
	public void roleMenusAreToggledAndGetTheirRights() throws Exception {
		StringBuilder tree = new StringBuilder();
		// menutree is a JSON list of nodes. Each id is written with "+" when its checked flag is
		// true, so the subsystem nodes and menus 1 to 4 show role 2's grants, menus 1 and 4.
		for (Map<String, Object> node : JsonUtil.convertJson2ListMap(post("pcmc", "role", "queryRoleMenu", "roleid", "2").getRspDataStr("menutree"))) {
			tree.append(node.get("id")).append(Boolean.TRUE.equals(node.get("checked")) ? "+ " : " ");
		}
		assertEquals("sys1 1+ 2 3 4+ sys2 ", tree.toString());
		// mergeRoleMenu toggles the listed menus. With {1, 4} granted, "2,4" adds 2 and removes 4,
		// which leaves 1,2. permStrs gives rights per menu as id@rights, so menu 1 gets "add|del".
		assertEquals("success", post("pcmc", "role", "mergeRoleMenu", "roleid", "2", "menuids", "2,4", "permStrs", "1@add|del,2").getRspDataStr("msg"));
		assertEquals("1,2", value("select group_concat(menuid order by menuid) from pcmc_role_menu where roleid = 2"));
		assertEquals("add|del", value("select permis from pcmc_role_menu where roleid = 2 and menuid = 1"));
		// A menu id that is not a number fails the whole call and leaves the grants exactly as
		// they were.
		assertEquals("授权失败", post("pcmc", "role", "mergeRoleMenu", "roleid", "2", "menuids", "x").getRspDataStr("msg"));
		assertEquals("1,2", value("select group_concat(menuid order by menuid) from pcmc_role_menu where roleid = 2"));
	}

	@Test
	public void exportTemplateAndImportRoles() throws Exception {
		// Column 1 of rows 1 and 2 of the export holds the two seed role names, in id order.
		Sheet sheet = downloaded(post("pcmc", "role", "exportRole", "rolename", "")).getSheetAt(0);
		assertEquals("系统管理员", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("普通用户", sheet.getRow(2).getCell(1).getStringCellValue());
		// The columns are subsystem id, role name, department code, role type and remark; the row
		// read back for 出纳 shows department code 0001 stored as deptid 1. The other two rows, a
		// name already taken and a row with no subsystem, are the two that are not imported.
		String[][] rows = { { "1", "出纳", "0001", "2", "导入" }, { "1", "普通用户", "0001", "2", "" }, { "", "无子系统", "0001", "", "" } };
		Workbook wb = fill(downloaded(post("pcmc", "role", "downLoadRoleTemplate")).getSheetAt(0), rows);
		// The workbook is stored as sys_file 96001, and the returned element names that file to
		// role_import.
		Element name = upload(96001, "roles.xls", "xls", bytes(wb));
		PkgUtil rsp = post("pcmc", "role", "role_import", name);
		assertEquals("1条数据导入成功,2条数据未导入成功", rsp.getRspDataStr("retMessage"));
		assertEquals("1 1 2 导入", value("select concat_ws(' ', subsysid, deptid, roletp, remark) from pcmc_role where rolename = '出纳'"));
		// an unknown department stops the whole import
		wb.getSheetAt(0).getRow(1).getCell(2).setCellValue("nodept");
		// The stored bytes are overwritten in place, so the same file id now holds the changed
		// sheet.
		execute("update sys_file set filedata = ? where fileid = 96001", bytes(wb));
		// A clone is sent because a JDOM element has at most one parent, and the first post may
		// already have attached this one.
		assertEquals("导入失败，所属机构编号不存在", post("pcmc", "role", "role_import", (Element) name.clone()).getRspDataStr("retMessage"));
	}
}
