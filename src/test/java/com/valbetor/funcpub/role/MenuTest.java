/*
 * Tests menu maintenance against the seeded menus: loading the tree level by level, adding, moving
 * and deleting menus, publishing leaf menus, exporting and importing a spreadsheet, and checking
 * menu privilege by role. setUp starts the application, resets users and logs in as admin before
 * each test. tearDown deletes every menu above id 4 and the test function point, then restores
 * menu 3, which one test moves and deletes. insert ignore recreates menu 3 only when it is
 * missing, and the update that follows resets its name, parent, level, path and order in either
 * case.
 */
package com.valbetor.funcpub.role;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Menu maintenance (MenuManager, MenuPublish) on the seeded menus 1 (系统管理) and 2..4 below it. */
public class MenuTest {

	@Before
	public void setUp() throws Exception {
		start();
		resetUsers();
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		execute("delete from pcmc_menu where menuid > 4");
		execute("delete from pcmc_func_method where method_code = 't.m'");
		execute("insert ignore into pcmc_menu (menuid, corpcode, subsysid) values (3, '0000', 1)");
		execute("update pcmc_menu set menuname = '菜单管理', pmenuid = 1, levelp = 2, menuseq = '.1.3.', sortno = 2, isleaf = '1', linkurl = 'pcmc/menu/menu_main.jsp' where menuid = 3");
	}

	@Test
	public void menuTreeLoadsSubsystemsThenMenusLevelByLevel() throws Exception {
		// With no id the tree lists subsystems, whose ids are prefixed sys. Level 0 with sys1
		// gives that subsystem's top menus, and level 1 with a menu id gives its children in sort
		// order.
		String subsys = post("pcmc", "menumanager", "getMenuTree").getRspDataStr("menutree");
		assertTrue(subsys, subsys.contains("\"id\":\"sys1\"") && subsys.contains("公共管理"));
		String first = post("pcmc", "menumanager", "getMenuTree", "id", "sys1", "level", "0").getRspDataStr("menutree");
		assertTrue(first, first.contains("系统管理"));
		String second = post("pcmc", "menumanager", "getMenuTree", "id", "1", "level", "1").getRspDataStr("menutree");
		assertTrue(second, second.indexOf("角色管理") < second.indexOf("菜单管理") && second.contains("用户管理"));
	}

	@Test
	public void addUpdateAndDeleteMenus() throws Exception {
		// The values offered for a new child of menu 1 are sort number 4 and level 2.
		PkgUtil pm = post("pcmc", "menumanager", "getPmenuInfo", "id", "1", "level", "1");
		assertEquals("4", pm.getRspData().getChild("Record").getChildText("sortno"));
		assertEquals("2", pm.getRspData().getChild("Record").getChildText("levelp"));
		PkgUtil add = post("pcmc", "menumanager", "addMenuInfo", "menuname", "日志", "pmenuid", "1", "subsysid", "1",
				"levelp", "2", "sortno", "4", "isleaf", "0", "linkurl", "");
		assertEquals("200", add.getRspDataStr("retCode"));
		String id = value("select menuid from pcmc_menu where menuname = '日志'");
		// The path is the parent's path followed by the new id, so a child of .1. with id 5 gets
		// .1.5.
		assertEquals(".1." + id + ".", value("select menuseq from pcmc_menu where menuid = ?", id));
		// moving menu 3 below the new menu rewrites its path and level
		PkgUtil upd = post("pcmc", "menumanager", "updateMenuInfo", "menuid", "3", "menuname", "菜单维护", "pmenuid", id,
				"oldpmenuid", "1", "subsysid", "1", "isleaf", "0");
		assertEquals("success", upd.getRspDataStr("msg"));
		// Menu 3 now sits below the new menu: its path gains the new id and its level goes from 2
		// to 3.
		assertEquals(".1." + id + ".3.", value("select menuseq from pcmc_menu where menuid = 3"));
		assertEquals("3", value("select levelp from pcmc_menu where menuid = 3"));
		// a menu cannot go below itself, nor below a leaf, nor below a missing menu
		assertEquals("上级菜单不能为自己或自己的下级菜单!", post("pcmc", "menumanager", "updateMenuInfo", "menuid", id,
				"menuname", "日志", "pmenuid", "3", "oldpmenuid", "1", "subsysid", "1").getRspDataStr("msg"));
		// Menu 2 is a leaf, so it cannot take menu 3 as a child.
		assertEquals("上级菜单不能为叶子节点!", post("pcmc", "menumanager", "updateMenuInfo", "menuid", "3",
				"menuname", "x", "pmenuid", "2", "oldpmenuid", id).getRspDataStr("msg"));
		assertEquals("找不到上级菜单：999", post("pcmc", "menumanager", "updateMenuInfo", "menuid", "3",
				"menuname", "x", "pmenuid", "999", "oldpmenuid", id).getRspDataStr("msg"));
		// The new menu now has menu 3 below it, so it cannot be turned into a leaf.
		assertEquals("本菜单拥有叶子节点，不能修改为叶子节点!", post("pcmc", "menumanager", "updateMenuInfo", "menuid", id,
				"menuname", "日志", "pmenuid", "1", "oldpmenuid", "1", "isleaf", "1").getRspDataStr("msg"));
		PkgUtil info = post("pcmc", "menumanager", "getMenuInfoById", "menuid", "3");
		assertEquals("菜单维护", info.getRspData().getChild("Record").getChildText("menuname"));
		// pmenuname is the name of the parent, which is now the new menu.
		assertEquals("日志", info.getRspData().getChild("Record").getChildText("pmenuname"));
		// deleting a menu deletes the menus below it, with their function pages and the pages' function points
		execute("insert into pcmc_func_page (corpcode, page_code, page_menuid, page_pcode, page_seq) values ('0000', 't.p', '3', 'root', '.t.p.'), ('0000', 't.q', null, 't.p', '.t.p.t.q.')");
		execute("insert into pcmc_func_method (corpcode, method_code, method_type, method_page_code) values ('0000', 't.m', 'page', 't.q')");
		assertEquals("success", post("pcmc", "menumanager", "deleteMenu", "menuid", id).getRspDataStr("msg"));
		// Only the seeded menus 1, 2 and 4 remain; the new menu and menu 3 below it are both gone.
		assertEquals("1,2,4", value("select group_concat(menuid order by menuid) from pcmc_menu"));
		assertEquals("0 0", value("select concat((select count(*) from pcmc_func_page where page_code like 't._'), ' ', (select count(*) from pcmc_func_method where method_code = 't.m'))"));
		// deleting a missing menu keeps the function points of the other menus
		execute("insert into pcmc_func_method (corpcode, method_code, method_type, method_menuid) values ('0000', 't.m', 'menu', 2)");
		// Menu 999 does not exist, and the delete must leave alone t.m, which is now attached to
		// menu 2.
		post("pcmc", "menumanager", "deleteMenu", "menuid", "999");
		assertEquals("1", value("select count(*) from pcmc_func_method where method_code = 't.m'"));
	}

	@Test
	public void publishAddsLeafMenusBelowTheChosenMenu() throws Exception {
		// Entries in data are separated by semicolons and each holds a name and a url separated by
		// a comma. The percent-encoded names are stored decoded, and a tilde in the url becomes an
		// ampersand.
		PkgUtil rsp = post("pcmc", "menupublish", "publishMenuAction", "menuids", "1", "levels", "1",
				"data", "%E6%8A%A5%E8%A1%A8A,rpt.jsp?a=1~b=2;%E6%8A%A5%E8%A1%A8B,rptb.jsp");
		assertEquals("success", rsp.getRspDataStr("msg"));
		assertEquals("rpt.jsp?a=1&b=2", value("select linkurl from pcmc_menu where menuname = '报表A'"));
		// Published menus sit one level below the chosen menu, as leaves of its subsystem.
		assertEquals("2 1 1", value("select concat(levelp, ' ', isleaf, ' ', subsysid) from pcmc_menu where menuname = '报表B'"));
		// the publish tree shows only the menus that have children
		String tree = post("pcmc", "menupublish", "getMenuTree", "id", "1", "level", "1").getRspDataStr("menutree");
		assertFalse(tree, tree.contains("报表A"));
		// A single entry with no comma makes the whole publish fail.
		assertEquals("发布失败", post("pcmc", "menupublish", "publishMenuAction", "menuids", "1", "levels", "1",
				"data", "noComma").getRspDataStr("msg"));
		assertEquals("200", post("pcmc", "menupublish", "addMenu", "menuname", "目录", "pmenuid", "1", "subsysid", "1",
				"levelp", "2").getRspDataStr("retCode"));
		// A menu added through publish does appear in the publish tree, unlike the published
		// leaves.
		assertTrue(post("pcmc", "menupublish", "getMenuTree", "id", "1", "level", "1").getRspDataStr("menutree").contains("目录"));
	}

	@Test
	public void exportTemplateAndImportMenus() throws Exception {
		// Row 0 is the header; in this export, column 5 holds the menu name and column 12 the
		// path.
		Sheet sheet = downloaded(post("pcmc", "menuexport", "getMenuExport")).getSheetAt(0);
		// depth first: each menu followed by the menus below it
		assertEquals("系统管理 角色管理 菜单管理 用户管理", sheet.getRow(1).getCell(5).getStringCellValue() + " " + sheet.getRow(2).getCell(5).getStringCellValue()
				+ " " + sheet.getRow(3).getCell(5).getStringCellValue() + " " + sheet.getRow(4).getCell(5).getStringCellValue());
		assertEquals(".1.3.", sheet.getRow(3).getCell(12).getStringCellValue());
		// The rows differ only where the assertions below look: the first is complete, the second
		// has an empty sort number and the third an empty parent.
		String[][] rows = { { "0000", "1", "1", "2", "导入菜单", "", "imp.jsp", "0", "", "5", "1", "" }, { "0000", "1", "1", "2", "无排序号", "", "", "0", "", "", "1", "" },
				{ "0000", "1", "", "1", "顶级导入", "", "", "0", "", "3", "1", "" } };
		// The rows are filled into the downloaded template, so the import reads its own layout;
		// file 96002 is deleted first in case an earlier run left it.
		byte[] data = bytes(fill(downloaded(post("pcmc", "menuimport", "getMenuTemplate")).getSheetAt(0), rows));
		execute("delete from sys_file where fileid = 96002");
		Element file = upload(96002, "menus.xls", "xls", data);
		assertEquals("上传成功。", post("pcmc", "menuimport", "getMenuImport", file).getRspDataStr("retMessage"));
		String id = value("select menuid from pcmc_menu where menuname = '导入菜单'");
		// An imported menu gets the path .1.<id>., just like a menu added by hand under menu 1.
		assertEquals("1 2 1 5 imp.jsp .1." + id + ".", value("select concat_ws(' ', pmenuid, levelp, isleaf, sortno, linkurl, menuseq) from pcmc_menu where menuid = ?", id));
		// an empty sort number or parent is stored as none
		assertEquals("1", value("select count(*) from pcmc_menu where menuname = '无排序号' and sortno is null"));
		assertEquals("1", value("select count(*) from pcmc_menu where menuname = '顶级导入' and pmenuid is null and menuseq = concat('.', menuid, '.')"));
		// a row whose insert fails is reported and does not keep the rows after it from being stored
		rows = new String[][] { { "0000", "1", "1", "2", "超长显示方式", "", "", "0", "", "", "1", "新窗口打开并且全屏显示" }, { "0000", "1", "1", "2", "其后一行", "", "", "0", "", "", "1", "" } };
		// The file row is overwritten in place so the same upload can be posted again; later posts
		// send clones because a JDOM element can have only one parent.
		execute("update sys_file set filedata = ? where fileid = 96002", (Object) bytes(fill(downloaded(post("pcmc", "menuimport", "getMenuTemplate")).getSheetAt(0), rows)));
		PkgUtil imp = post("pcmc", "menuimport", "getMenuImport", file.clone());
		// retCode is 300 here, and the message counts one row stored and one not.
		assertEquals("300 1条数据导入成功,1条数据未导入成功", imp.getRspDataStr("retCode") + " " + imp.getRspDataStr("retMessage"));
		assertEquals("1", value("select count(*) from pcmc_menu where menuname = '其后一行'"));
		// With the stored extension changed to txt, the import refuses the file, since it accepts
		// only .xls and .xlsx.
		execute("update sys_file set fileext = 'txt' where fileid = 96002");
		assertEquals("请选择格式为.xls或者.xlsx的文件导入!", post("pcmc", "menuimport", "getMenuImport", file.clone()).getRspDataStr("retMessage"));
		execute("delete from sys_file where fileid = 96002");
	}

	@Test
	public void hasMenuPrivFollowsTheUsersRoles() throws Exception {
		// admin holds menu 2, while user01 lacks menu 2 but holds menu 4.
		assertEquals("true", post("pcmc", "menumanager", "hasMenuPriv", "menuid", "2").getRspDataStr("hasMenuPriv"));
		login("user01", "user123");
		assertEquals("false", post("pcmc", "menumanager", "hasMenuPriv", "menuid", "2").getRspDataStr("hasMenuPriv"));
		assertEquals("true", post("pcmc", "menumanager", "hasMenuPriv", "menuid", "4").getRspDataStr("hasMenuPriv"));
	}
}
