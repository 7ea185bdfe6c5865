/*
 * Runs the home-page function register actions as admin. The first test adds, lists, updates,
 * exports, imports and deletes functions. The second lays out a role's grid, fills its cells and
 * reads the home page back. setUp logs in before each test, and reset empties every table the
 * tests touch afterwards, so each test starts from empty tables.
 */
package com.valbetor.funcpub.aphmp;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.Packages;
import com.valbetor.jraf.util.PkgUtil;

import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AphmpFunctionRegisterTest {

	@Before
	public void setUp() throws Exception {
		start();
		login("admin", "admin123");
	}

	@After
	public void reset() throws Exception {
		execute("delete from ap_hmp_function_register");
		execute("delete from ap_hmp_role_config");
		execute("delete from ap_hmp_role_tab");
		execute("delete from ap_hmp_role_coordinate");
		execute("delete from ap_hmp_role_function");
		// Removes only file ids 9701 to 9709, the range these tests store uploads under.
		execute("delete from sys_file where fileid between 9701 and 9709");
		// Undoes the role link and default role the second test gives user01.
		execute("delete from pcmc_user_role where userid = 2 and roleid = 1");
		execute("update pcmc_user set defaultrole = null where userid = 2");
	}

	/** An uploaded file (table sys_file) made from the template the response names, with the given rows. */
	static Element upload(PkgUtil template, long fileid, String ext, Object[]... rows) throws Exception {
		// Downloads the template the response names and writes the rows into its first sheet from
		// row 1 on. It then stores the bytes as an upload with the given extension.
		return Packages.upload(fileid, "up", ext, bytes(fill(downloaded(template).getSheetAt(0), rows)));
	}

	static String texts(Element parent, String child) {
		StringBuilder s = new StringBuilder();
		for (Object r : parent.getChildren("Record")) s.append(((Element) r).getChildText(child)).append(' ');
		return s.toString().trim();
	}

	@Test
	public void functionsAreAddedListedUpdatedExportedImportedAndDeleted() throws Exception {
		assertEquals("200", post("pcmc", "aphmpfunction", "addFunctionRegister", "functionName", "待办事项", "functionUrl", "todo.jsp", "functionParams", "a=1", "describe", "待办").getRspDataStr("retCode"));
		// No params or describe are sent for this one.
		assertEquals("200", post("pcmc", "aphmpfunction", "addFunctionRegister", "functionName", "通知公告", "functionUrl", "notice.jsp").getRspDataStr("retCode"));
		// Both rows are stored under corp code 0000.
		String todo = value("select functionid from ap_hmp_function_register where functionname = '待办事项' and corpcode = '0000'");

		// The name filter matches on part of the name, so 公告 finds only 通知公告.
		PkgUtil list = post("pcmc", "aphmpfunction", "getFunctionRegisterList", "functionName", "公告");
		assertEquals("通知公告", texts(list.getRspData(), "function_name"));
		assertEquals(2, post("pcmc", "aphmpfunction", "getFunctionRegisterList").getRspData().getChildren("Record").size());
		Element got = (Element) post("pcmc", "aphmpfunction", "getFunctionRegisterById", "functionId", todo).getRspData().getChildren("Record").get(0);
		// The response names fields with underscores, though the table columns have none.
		assertEquals("todo.jsp a=1 待办", got.getChildText("function_url") + " " + got.getChildText("function_params") + " " + got.getChildText("describe"));

		assertEquals("200", post("pcmc", "aphmpfunction", "updateFunctionRegister", "function_id", todo, "function_name", "我的待办", "function_url", "mytodo.jsp").getRspDataStr("retCode"));
		assertEquals("我的待办 mytodo.jsp", value("select concat(functionname, ' ', functionurl) from ap_hmp_function_register where functionid = ?", todo));
		assertEquals("300", post("pcmc", "aphmpfunction", "updateFunctionRegister", "function_name", "无编号").getRspDataStr("retCode"));

		Sheet export = downloaded(post("pcmc", "aphmpfunction", "functionRegister_export")).getSheetAt(0);
		// Row 0 of the export holds the header, so data starts at row 1, already showing the
		// updated name.
		assertEquals("我的待办", export.getRow(1).getCell(1).getStringCellValue());
		assertEquals("通知公告", export.getRow(2).getCell(1).getStringCellValue());

		PkgUtil template = post("pcmc", "aphmpfunction", "downLoadFunctionRegisterTemplate");
		// The first row leaves its third cell as empty text and gives a description; the second
		// row has only a name and a URL.
		Element xls = upload(template, 9701, "xls", new Object[] { "日程", "plan.jsp", "", "导入" }, new Object[] { "报表", "report.jsp" });
		PkgUtil imported = post("pcmc", "aphmpfunction", "functionRegister_import", xls);
		assertEquals("200", imported.getRspDataStr("retCode"));
		assertEquals("2条数据导入成功,0条数据未导入成功", imported.getRspDataStr("retMessage"));
		assertEquals("导入 plan.jsp", value("select concat(`describe`, ' ', functionurl) from ap_hmp_function_register where functionname = '日程'"));
		// The txt upload is refused, and the count stays at 4: two functions added and two
		// imported.
		Element txt = upload(template, 9702, "txt");
		assertEquals("请选择格式为.xls或者.xlsx的文件导入!", post("pcmc", "aphmpfunction", "functionRegister_import", txt).getRspDataStr("retMessage"));
		assertEquals("4", value("select count(*) from ap_hmp_function_register"));

		// The id goes as a raw functionId element rather than as a name and value pair.
		assertEquals("200", post("pcmc", "aphmpfunction", "delFunctionRegister", new Element("functionId").setText(todo)).getRspDataStr("retCode"));
		assertEquals("通知公告 日程 报表", value("select group_concat(functionname order by functionid separator ' ') from ap_hmp_function_register"));
	}

	@Test
	public void aRoleGridIsLaidOutFilledAndShownOnItsHomePage() throws Exception {
		// Seeds two functions with fixed ids 1 and 2 so that cells can refer to them.
		execute("insert into ap_hmp_function_register (functionid, functionname, functionurl, corpcode) values (1, '待办', 'todo.jsp', '0000'), (2, '公告', 'notice.jsp', '0000')");
		// The role search matches on part of the role name.
		assertEquals("1", texts(post("pcmc", "aphmpfunction", "getRole", "rolename", "系统").getRspData(), "roleid"));

		// no layout yet
		assertEquals("请先配置角色首页!", post("pcmc", "aphmpfunction", "checkRoleCoordinate", "roleid", "1").getRspDataStr("msg"));
		assertEquals("false", post("pcmc", "aphmpfunction", "initHomePage").getRspDataStr("flag"));

		assertEquals("200", post("pcmc", "aphmpfunction", "editRoleCoordinate", "roleID", "1", "rowNum", "3", "columnNum", "3").getRspDataStr("retCode"));
		// A second layout for the same role replaces the first, so one row with a 2 x 2 grid
		// remains.
		assertEquals("200", post("pcmc", "aphmpfunction", "editRoleCoordinate", "roleID", "1", "rowNum", "2", "columnNum", "2").getRspDataStr("retCode"));
		// A non-numeric row count is refused with 300 and leaves the stored layout alone.
		assertEquals("300", post("pcmc", "aphmpfunction", "editRoleCoordinate", "roleID", "1", "rowNum", "x", "columnNum", "2").getRspDataStr("retCode"));
		assertEquals("1 2 2", value("select concat(count(*), ' ', max(row_num), ' ', max(column_num)) from ap_hmp_role_coordinate where roleid = 1"));
		assertEquals("success", post("pcmc", "aphmpfunction", "checkRoleCoordinate", "roleid", "1").getRspDataStr("msg"));
		assertEquals("2", texts(post("pcmc", "aphmpfunction", "getRoleCoordinate", "roleID", "1").getRspData(), "row_num"));

		// cells outside the 2 x 2 grid are not read; the second edit replaces the first
		post("pcmc", "aphmpfunction", "editRoleFunction", "roleID", "1", "rowNum", "2", "columnNum", "2", "functionID_11", "1", "functionID_12", "1");
		// Each cell is sent as functionID_ followed by its row and column digits, so 33 means row
		// 3, column 3.
		PkgUtil edit = post("pcmc", "aphmpfunction", "editRoleFunction", "roleID", "1", "rowNum", "2", "columnNum", "2", "functionID_11", "2", "functionID_22", "1", "functionID_33", "2");
		assertEquals("200", edit.getRspDataStr("retCode"));
		assertEquals("11:2 22:1", value("select group_concat(cellcoordinate, ':', functionid order by cellcoordinate separator ' ') from ap_hmp_role_function where roleid = 1"));

		PkgUtil rf = post("pcmc", "aphmpfunction", "getRoleFunction", "roleid", "1");
		assertEquals("2", texts(rf.getRspData().getChild("Results1"), "column_num"));
		// Functions in cell order: cell 11 holds function 2 and cell 22 holds function 1.
		assertEquals("公告 待办", texts(rf.getRspData().getChild("Results2"), "functionname"));
		// Lists 待办 before 公告, the order of ids 1 and 2.
		assertEquals("待办 公告", texts(rf.getRspData().getChild("Results3"), "functionname"));

		// the session's role, else role 1
		PkgUtil home = post("pcmc", "aphmpfunction", "initHomePage");
		assertEquals("true", home.getRspDataStr("flag"));
		// The home page gives the URLs in the same cell order.
		assertEquals("notice.jsp todo.jsp", texts(home.getRspData().getChild("roleFunction"), "functionurl"));
		assertEquals("2", texts(home.getRspData().getChild("roleCoordinate"), "row_num"));

		// the session's role is the user's default role (user01: 2, though its first role is 1)
		post("pcmc", "aphmpfunction", "editRoleCoordinate", "roleID", "2", "rowNum", "3", "columnNum", "1");
		// This role link and the default role below are what reset removes afterwards.
		execute("insert into pcmc_user_role (userid, roleid) values (2, 1)");
		execute("update pcmc_user set defaultrole = 2 where userid = 2");
		login("user01", "user123");
		// Logging in again picks up the new default role, so the home page shows role 2's
		// three-row layout.
		assertEquals("3", texts(post("pcmc", "aphmpfunction", "initHomePage").getRspData().getChild("roleCoordinate"), "row_num"));
	}
}
