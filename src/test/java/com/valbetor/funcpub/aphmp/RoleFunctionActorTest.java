/*
 * Drives the role-function service through posted requests and checks the database after each
 * step: window cells (config rows) and tabs are added, listed, detailed, updated across the two
 * kinds, exported, imported from uploaded spreadsheets and deleted. setUp starts the host, logs in
 * as admin and registers functions 1 and 2, which every later request refers to. rows() reduces
 * both tables to one sorted string, so each assertion on it checks the whole state at once. The
 * single test runs its steps in order, and each step depends on the ids and rows the one before
 * left.
 */
package com.valbetor.funcpub.aphmp;

import static com.valbetor.funcpub.Packages.*;
import static com.valbetor.funcpub.aphmp.AphmpFunctionRegisterTest.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.PkgUtil;

import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RoleFunctionActorTest {

	@Before
	public void setUp() throws Exception {
		start();
		login("admin", "admin123");
		// Functions 1 and 2 must exist before any role row can name them.
		execute("insert into ap_hmp_function_register (functionid, functionname, functionurl, corpcode) values (1, '待办', 'todo.jsp', '0000'), (2, '公告', 'notice.jsp', '0000')");
	}

	@After
	public void reset() throws Exception {
		new AphmpFunctionRegisterTest().reset();
	}

	private static String rows() throws Exception {
		// Each config row reads as type:role:function:cell and each tab row as
		// type:role:function:sort; sorting the strings puts every config before every tab. A
		// config at row 1, column 2 is stored with cell 12.
		return value("select group_concat(x order by x separator ' ') from (select concat('config:', roleid, ':', functionid, ':', cellcoordinate) x from ap_hmp_role_config"
				+ " union all select concat('tab:', roleid, ':', functionid, ':', sortnum) from ap_hmp_role_tab) t");
	}

	@Test
	public void windowsAndTabsAreAddedListedUpdatedExportedImportedAndDeleted() throws Exception {
		assertEquals("200", post("pcmc", "rolefunction", "addRoleFunc", "registertype", "config", "roleID", "1", "functionId", "1", "cellCoordinateRow", "1", "cellCoordinateCol", "2", "height", "300", "widthRate", "50").getRspDataStr("retCode"));
		// This request has the same role and the same cell as the first add, so it is refused with
		// the occupied-cell message even though the function differs.
		PkgUtil taken = post("pcmc", "rolefunction", "addRoleFunc", "registertype", "config", "roleID", "1", "functionId", "2", "cellCoordinateRow", "1", "cellCoordinateCol", "2");
		assertEquals("该角色已存在相应的窗体位置", taken.getRspDataStr("retMessage"));
		// Role 2 may take row 1, column 2, because a cell is taken only within one role.
		assertEquals("200", post("pcmc", "rolefunction", "addRoleFunc", "registertype", "config", "roleID", "2", "functionId", "2", "cellCoordinateRow", "1", "cellCoordinateCol", "2").getRspDataStr("retCode"));
		assertEquals("200", post("pcmc", "rolefunction", "addRoleFunc", "registertype", "tab", "roleID", "1", "functionId", "2", "sortNum", "3").getRspDataStr("retCode"));
		// A registertype that is neither config nor tab answers 300.
		assertEquals("300", post("pcmc", "rolefunction", "addRoleFunc", "registertype", "other", "roleID", "1").getRspDataStr("retCode"));
		assertEquals("config:1:1:12 config:2:2:12 tab:1:2:3", rows());
		String config = value("select id from ap_hmp_role_config where roleid = 1");
		String tab = value("select id from ap_hmp_role_tab");

		// Only role 1's tab matches both filters: the config of function 1 fails the function name
		// filter, and role 2's row fails the role name filter.
		PkgUtil page = post("pcmc", "rolefunction", "getRoleFuncPage", "roleName", "管理员", "functionName", "公");
		assertEquals("tab", texts(page.getRspData(), "registertype"));
		assertEquals("系统管理员", texts(page.getRspData(), "cnname"));
		PkgUtil detail = post("pcmc", "rolefunction", "getRoleFuncDetail", "ids", "config-" + config);
		assertEquals("300 50", texts(detail.getRspData(), "height") + " " + texts(detail.getRspData(), "widthrate"));
		// Results3 carries the two functions registered in setUp.
		assertEquals(2, detail.getRspData().getChild("Results3").getChildren("Record").size());
		// An id without its type prefix and dash is refused with 300.
		assertEquals("300", post("pcmc", "rolefunction", "getRoleFuncDetail", "ids", "config").getRspDataStr("retCode"));

		// tab to config: the cell must be free; config to config may keep its own cell, not take another's
		PkgUtil busy = post("pcmc", "rolefunction", "updateRoleFunc", "registertype", "config", "oldRegistertype", "tab", "id", tab, "roleid", "1", "functionid", "2", "cellCoordinateRow", "1", "cellCoordinateCol", "2");
		assertEquals("该角色已存在相应的窗体位置", busy.getRspDataStr("retMessage"));
		assertEquals("200", post("pcmc", "rolefunction", "updateRoleFunc", "registertype", "config", "oldRegistertype", "config", "id", config, "roleid", "1", "functionid", "2", "cellCoordinateRow", "1", "cellCoordinateCol", "2", "height", "200").getRspDataStr("retCode"));
		// This moves role 2's config onto role 1's cell 1,2, which role 1's own config already
		// holds.
		assertEquals("300", post("pcmc", "rolefunction", "updateRoleFunc", "registertype", "config", "oldRegistertype", "config", "id", value("select id from ap_hmp_role_config where roleid = 2"), "roleid", "1", "functionid", "2", "cellCoordinateRow", "1", "cellCoordinateCol", "2").getRspDataStr("retCode"));
		// a refused update rolls its transaction back, so a later one on the same session still commits
		JrafSession.getCurrentRootSession();
		post("pcmc", "rolefunction", "updateRoleFunc", "registertype", "config", "oldRegistertype", "tab", "id", tab, "roleid", "1", "functionid", "2", "cellCoordinateRow", "1", "cellCoordinateCol", "2");
		post("pcmc", "rolefunction", "updateRoleFunc", "registertype", "config", "oldRegistertype", "config", "id", config, "roleid", "1", "functionid", "2", "cellCoordinateRow", "1", "cellCoordinateCol", "2", "height", "250");
		JrafSession.closeCurrentRootSession();
		// Only the second update in the shared session reached the table, at height 250.
		assertEquals("250", value("select height from ap_hmp_role_config where id = ?", config));
		// The config row is turned into a tab, so it leaves the config table; that is why rows()
		// below keeps only role 2's config.
		assertEquals("200", post("pcmc", "rolefunction", "updateRoleFunc", "registertype", "tab", "oldRegistertype", "config", "id", config, "roleid", "1", "functionid", "1", "sortnum", "1").getRspDataStr("retCode"));
		assertEquals("200", post("pcmc", "rolefunction", "updateRoleFunc", "registertype", "tab", "oldRegistertype", "tab", "id", tab, "roleid", "1", "functionid", "2", "sortnum", "2").getRspDataStr("retCode"));
		// Without a registertype the update answers 300.
		assertEquals("300", post("pcmc", "rolefunction", "updateRoleFunc", "oldRegistertype", "tab").getRspDataStr("retCode"));
		assertEquals("config:2:2:12 tab:1:1:1 tab:1:2:2", rows());

		Sheet export = downloaded(post("pcmc", "rolefunction", "aphmp_export", "functionName", "公")).getSheetAt(0);
		// Row 0 holds the headings; the function filter keeps the tab of role 1 and the config of
		// role 2, both on function 2.
		assertEquals("tab config", export.getRow(1).getCell(0) + " " + export.getRow(2).getCell(0));
		assertNull(export.getRow(3));

		// numbers: type, role, function, user, corp, then row, column, height, width or the sort number
		Element configs = upload(post("pcmc", "rolefunction", "downLoadAphmpConfigTemplate"), 9703, "xls", new Object[] { 1, 1, 2, 1, 0, 2, 3, 100, 30 });
		// The config row at row 2, column 3 is stored with cell 23, which shows below as
		// config:1:2:23.
		PkgUtil imported = post("pcmc", "rolefunction", "aphmp_import", configs);
		assertEquals("200", imported.getRspDataStr("retCode"));
		// The second row's type 7 is refused while the first row is imported, so the message
		// counts one of each; only tab:2:1:5 appears below.
		Element tabs = upload(post("pcmc", "rolefunction", "downLoadAphmpTabTemplate"), 9704, "xls", new Object[] { 0, 2, 1, 1, 0, 5 }, new Object[] { 7, 2, 1, 1, 0, 6 });
		assertEquals("1条数据导入成功,1条数据未导入成功", post("pcmc", "rolefunction", "aphmp_import", tabs).getRspDataStr("retMessage"));
		// the same cell again stops the import
		assertEquals("该角色已存在相应的窗体位置", post("pcmc", "rolefunction", "aphmp_import", new Element("filename").setAttribute("fileid", "9703")).getRspDataStr("retMessage"));
		// The bare fileid offers the config row of spreadsheet 9703 a second time and adds
		// nothing, so the rows are those left by the first two imports.
		assertEquals("config:1:2:23 config:2:2:12 tab:1:1:1 tab:1:2:2 tab:2:1:5", rows());

		// The pair with id 0 and the unknown type x answers 300.
		assertEquals("300", post("pcmc", "rolefunction", "deleteRoleFunc", new Element("ids").setText("tab-0"), new Element("ids").setText("x-1")).getRspDataStr("retCode"));
		assertEquals("200", post("pcmc", "rolefunction", "deleteRoleFunc", new Element("ids").setText("tab-" + tab), new Element("ids").setText("config-" + config)).getRspDataStr("retCode"));
		assertEquals("config:1:2:23 config:2:2:12 tab:1:1:1 tab:2:1:5", rows());
		// Both functions registered in setUp are listed under Results3 for role 1.
		assertEquals("待办 公告", texts(post("pcmc", "rolefunction", "getRoleFunction", "roleid", "1").getRspData().getChild("Results3"), "functionname"));
	}
}
