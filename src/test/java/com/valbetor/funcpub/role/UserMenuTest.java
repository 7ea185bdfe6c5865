/*
 * Drives the menu, usermenudeploy, homepage, menuvisitlog and pagenocount services as admin or
 * user01. It checks the menu names in the responses and the rows written to the favourite-menu,
 * visit-log and home-page tables. setUp starts the platform and resets users but does not log in,
 * so each test logs in as the user it needs. tearDown sets the switchrole parameter back to 0,
 * clears the default roles of both seed users and empties the favourite, visit-log and home-page
 * tables. names flattens the menuname of the Record children into one string.
 */
package com.valbetor.funcpub.role;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.util.PkgUtil;

import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The user's menus: navigation (Menu), favourites (UserMenuDeploy), home page, menu visits. Admin has role 1 (all menus), user01 role 2 (menus 1 and 4). */
public class UserMenuTest {

	@Before
	public void setUp() throws Exception {
		start();
		resetUsers();
	}

	@After
	public void tearDown() throws Exception {
		// switchrole is read through ParameterService, and every update of it here is followed by
		// refreshPara so that the services see the new value.
		execute("update sys_pub_para set paravalue = '0' where paracode = 'switchrole'");
		ParameterService.refreshPara();
		// Default roles set by the role-switching and home-page tests are cleared for both seed
		// users.
		execute("update pcmc_user set defaultrole = null where userid in (1, 2)");
		execute("delete from pcmc_common_menu");
		execute("delete from sys_menu_log");
		execute("delete from ap_hmp_role_config");
		execute("delete from ap_hmp_function_register");
	}

	/**
	 * Joins the menuname of every Record with single spaces. No records give an empty string.
	 */
	private static String names(PkgUtil rsp) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText("menuname")).append(' ');
		return s.toString().trim();
	}

	@Test
	public void navigationMenusAreTheMenusOfTheUsersRoles() throws Exception {
		login("user01", "user123");
		// With only role 2, user01's top bar holds the one subsystem menu 系统管理, and switching is
		// off.
		PkgUtil top = post("pcmc", "menu", "initTopNavMenu");
		assertEquals("系统管理", names(top));
		assertEquals("0", top.getRspDataStr("switchrole"));
		// dataDate is expected to be today's date in MySQL's yyyy-mm-dd form.
		assertEquals(value("select date_format(curdate(), '%Y-%m-%d')"), top.getRspDataStr("dataDate"));
		// Under menu 1, user01 gets 用户管理, which role 2 grants, but not 角色管理.
		String left = post("pcmc", "menu", "initLeftNavMenu", "menuid", "1").getRspDataStr("jsonDataStr");
		assertTrue(left, left.contains("用户管理") && !left.contains("角色管理"));
		// loadAllMenu gives the same limit across the whole tree: no 菜单管理.
		String all = post("pcmc", "menu", "loadAllMenu").getRspDataStr("jsonDataStr");
		assertTrue(all, all.contains("系统管理") && all.contains("用户管理") && !all.contains("菜单管理"));
		login("admin", "admin123");
		// admin's role 1 has all menus, so getMenu lists all three children of menu 1. The first
		// child's rel is role_main, and iconStyle is 1.
		PkgUtil sub = post("pcmc", "menu", "getMenu", "menuid", "1");
		assertEquals("角色管理 菜单管理 用户管理", names(sub));
		assertEquals("role_main", sub.getRspData().getChild("Record").getChildText("rel"));
		assertEquals("1", sub.getRspDataStr("iconStyle"));
		// menutype is put back to null right after the check, so later tests see the default
		// style.
		execute("update pcmc_user set menutype = 'tree' where userid = 1");
		assertEquals("tree", post("pcmc", "menu", "getMenuStyle").getRspDataStr("menuStyle"));
		execute("update pcmc_user set menutype = null where userid = 1");
	}

	@Test
	public void withRoleSwitchingTheMenusAreThoseOfTheDefaultRole() throws Exception {
		// With switching on and admin's default role set to 2, admin gets user01's menus instead
		// of his own.
		execute("update sys_pub_para set paravalue = '1' where paracode = 'switchrole'");
		ParameterService.refreshPara();
		execute("update pcmc_user set defaultrole = 2 where userid = 1");
		login("admin", "admin123");
		PkgUtil top = post("pcmc", "menu", "initTopNavMenu");
		assertEquals("1", top.getRspDataStr("switchrole"));
		assertEquals("系统管理", names(top));
		String left = post("pcmc", "menu", "initLeftNavMenu", "menuid", "1").getRspDataStr("jsonDataStr");
		assertTrue(left, left.contains("用户管理") && !left.contains("角色管理"));
		assertEquals("用户管理", names(post("pcmc", "menu", "getMenu", "menuid", "1")));
		// a role the user holds is honoured, another one falls back to the default role
		assertTrue(post("pcmc", "menu", "loadAllMenu", "currentRole", "1").getRspDataStr("jsonDataStr").contains("角色管理"));
		assertFalse(post("pcmc", "menu", "loadAllMenu", "currentRole", "9").getRspDataStr("jsonDataStr").contains("角色管理"));
	}

	@Test
	public void favouriteMenusToggleAndShowFirst() throws Exception {
		login("user01", "user123");
		// The tree holds subsystem nodes such as sys1 and only the menus user01 may open. All of
		// them start unchecked.
		String tree = post("pcmc", "usermenudeploy", "getUserMenu").getRspDataStr("menutree");
		assertTrue(tree, tree.contains("\"id\":\"sys1\"") && tree.contains("用户管理") && !tree.contains("角色管理"));
		assertTrue(tree, tree.contains("\"checked\":false"));
		// setCommonMenu toggles the listed menus. With no favourites, "4,1" adds both and writes
		// two rows; the later "1" removes menu 1 and leaves only 4.
		assertEquals("success", post("pcmc", "usermenudeploy", "setCommonMenu", "menuids", "4,1").getRspDataStr("msg"));
		assertEquals("2", value("select count(*) from pcmc_common_menu where usercode = 'user01'"));
		assertTrue(post("pcmc", "usermenudeploy", "getUserMenu").getRspDataStr("menutree").contains("\"checked\":true"));
		post("pcmc", "usermenudeploy", "setCommonMenu", "menuids", "1");
		assertEquals("4", value("select menuid from pcmc_common_menu where usercode = 'user01'"));
		// With a favourite present, the top bar shows 常用功能 before 系统管理. menuid 0 opens the
		// favourites, which include 用户管理.
		assertEquals("常用功能 系统管理", names(post("pcmc", "menu", "initTopNavMenu")));
		assertTrue(post("pcmc", "menu", "initLeftNavMenu", "menuid", "0").getRspDataStr("jsonDataStr").contains("用户管理"));
	}

	@Test
	public void homePageShowsTheRoleItsFunctionsAndTheUser() throws Exception {
		// Function 1 is registered and placed for role 1 at cell A1, so admin's home page has one
		// function.
		execute("insert into ap_hmp_function_register (functionid, functionname, functionurl, corpcode) values (1, '待办', 'todo.jsp', '0000')");
		execute("insert into ap_hmp_role_config (id, roleid, functionid, cellcoordinate, corpcode) values (1, 1, 1, 'A1', '0000')");
		login("admin", "admin123");
		PkgUtil home = post("pcmc", "homepage", "queryHomePageInfo");
		// The home page reports admin's current role 1 and his department 总行.
		assertEquals("系统管理员", home.getRspDataStr("currentRolena"));
		assertEquals("1", home.getRspDataStr("currentRoleid"));
		assertEquals("总行", home.getRspDataStr("currentDeptna"));
		assertEquals("待办", home.getRspData().getChild("homePageFuncs").getChild("Record").getChildText("functionname"));
		assertEquals("系统管理员", post("pcmc", "homepage", "queryUserRoles").getRspData().getChild("Record").getChildText("rolename"));
		// the default role is changed only to a role of the user
		post("pcmc", "homepage", "updateDefaultRole", "roleid", "2");
		assertNull(value("select defaultrole from pcmc_user where userid = 1"));
		post("pcmc", "homepage", "updateDefaultRole", "roleid", "1");
		assertEquals("1", value("select defaultrole from pcmc_user where userid = 1"));
		// queryDataDate answers with today's date in the Json node rather than in a named field.
		assertEquals(value("select date_format(curdate(), '%Y-%m-%d')"), post("pcmc", "homepage", "queryDataDate").getSingleNodeString("DataPacket/Response/Json"));
	}

	@Test
	public void judgeHasRoleSetsTheOnlyRoleAsDefault() throws Exception {
		login("user01", "user123");
		String json = post("pcmc", "homepage", "judgeHasRole").getSingleNodeString("DataPacket/Response/Json");
		// With one role and switching off, the flag is 1 and no default is written. Once switching
		// is on, the single role 2 becomes the default.
		assertTrue(json, json.contains("\"flag\":\"1\"") && json.contains("\"switchrole\":\"0\""));
		execute("update sys_pub_para set paravalue = '1' where paracode = 'switchrole'");
		ParameterService.refreshPara();
		post("pcmc", "homepage", "judgeHasRole");
		assertEquals("2", value("select defaultrole from pcmc_user where userid = 2"));
		// with two roles and no default the user must choose
		execute("insert into pcmc_user_role (userid, roleid) values (2, 1)");
		execute("update pcmc_user set defaultrole = null where userid = 2");
		try {
			login("user01", "user123");
			assertTrue(post("pcmc", "homepage", "judgeHasRole").getSingleNodeString("DataPacket/Response/Json").contains("\"flag\":\"2\""));
		} finally {
			// The extra grant of role 1 to user01 is removed even if the check fails. tearDown
			// clears his default role.
			execute("delete from pcmc_user_role where userid = 2 and roleid = 1");
		}
	}

	@Test
	public void menuVisitsAreLoggedAndQueried() throws Exception {
		login("admin", "admin123");
		// The visit log status reported for admin is 1.
		assertEquals("1", post("pcmc", "menuvisitlog", "getMenuVisitLogStatus").getSingleNodeString("DataPacket/Response/Json"));
		post("pcmc", "menuvisitlog", "insertMenuVisitLog", "menuId", "2", "url", "pcmc/role/role_main.jsp", "menuName", "%E8%A7%92%E8%89%B2%E7%AE%A1%E7%90%86");
		post("pcmc", "menuvisitlog", "insertMenuVisitLog", "menuId", "3", "url", "pcmc/menu/menu_main.jsp", "menuName", "");
		post("pcmc", "menuvisitlog", "insertMenuVisitLog", "menuId", "4");
		// Only two of the three calls leave a row. The call that gives neither url nor menuName is
		// one of the three that were sent.
		assertEquals("2", value("select count(*) from sys_menu_log"));
		// The row for menu 2 records the logged-in usercode, the stored menu name and the
		// request's address.
		assertEquals("admin 角色管理 127.0.0.1", value("select concat(usercode, ' ', menuname, ' ', ip) from sys_menu_log where menuid = 2"));
		// qUrl "role" with today as startDate matches only menu 2's row, because its url contains
		// "role" and menu_main's does not.
		PkgUtil rsp = post("pcmc", "menuvisitlog", "queryMenuVisitLog", "qUrl", "role", "startDate", value("select date_format(curdate(), '%Y-%m-%d')"));
		List<?> rows = rsp.getRspData().getChildren("Record");
		assertEquals(1, rows.size());
		assertEquals("2", ((Element) rows.get(0)).getChildText("menuId"));
		// An end date before any logged visit gives no records.
		assertEquals(0, post("pcmc", "menuvisitlog", "queryMenuVisitLog", "endDate", "2000-01-01").getRspData().getChildren("Record").size());
	}

	@Test
	public void pageNoCountPagesThePosts() throws Exception {
		// Three posts, two of whose titles contain 柜员 (P1 and P3). They are removed in the finally
		// block.
		execute("insert into sys_pub_post (post_id, corpcode, post_code, post_title, sort_no) values (97001, '0000', 'P1', '柜员', 1), (97002, '0000', 'P2', '主管', 2), (97003, '0000', 'P3', '柜员组长', 3)");
		try {
			login("admin", "admin123");
			// The request is built by hand so that page 2 of size 1 can be set, and it is sent
			// straight to SwitchCenter.doPost.
			PkgUtil req = PkgUtil.buildPlainPkg();
			req.setSysName("pcmc");
			req.setOprid("pagenocount");
			req.setAction("query");
			req.addReqData("qName", "柜员");
			req.setReqPageNo(2);
			req.setReqPageSize(1);
			PkgUtil rsp = new PkgUtil(com.valbetor.jraf.web.SwitchCenter.doPost(req.getPkg()));
			assertEquals("200", rsp.getRspDataStr("retCode"));
			// Page 2 of size 1 over the matches P1 and P3 holds P3. RecordCount is the total
			// number of matches, 2, not the size of the page.
			assertEquals("P3", rsp.getRspData().getChild("Record").getChildText("postCode"));
			assertEquals("2", rsp.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		} finally {
			execute("delete from sys_pub_post where post_id in (97001, 97002, 97003)");
		}
	}
}
