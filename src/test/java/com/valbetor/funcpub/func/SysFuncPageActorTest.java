/*
 * Drives the sysFuncPage actions: adding, querying, updating and deleting pages, registering the
 * unregistered page files of a subsystem, and exporting to and importing from Excel. Each test
 * logs in as admin after tearDown clears the codes it uses, including the plain codes ta, tb, te
 * and 9001 of the import sheet; add always registers a non-menu page, and texts joins one field of
 * every returned record with trailing spaces.
 */
package com.valbetor.funcpub.func;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import java.io.File;

import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SysFuncPageActorTest {

	@Before
	public void setUp() throws Exception {
		start();
		tearDown();
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		execute("delete from sys_func_page where func_code like 't.%' or func_code like 'pcmc.%' or func_code in ('t', 'ta', 'tb', 'te', '9001')");
		execute("delete from sys_func_element where func_page_code like 'pcmc.%'");
		execute("delete from sys_func_relationship where func_code like 't.%'");
		execute("delete from sys_file where fileid = 9901");
	}

	private PkgUtil add(String code, String name, String url) throws Exception {
		return post("pcmc", "sysFuncPage", "addSysFuncPage", "funcCode", code, "funcName", name, "funcUrl", url, "funcIsMenu", "0");
	}

	private static String texts(PkgUtil rsp, String field) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText(field)).append(' ');
		return s.toString();
	}

	@Test
	public void addQueryUpdateScanAndDeletePages() throws Exception {
		assertEquals("200", add("t.a", "甲页", "/t/a.jsp").getRspDataStr("retCode"));
		assertEquals("200", add("t.list", "列表页", "/pcmc/func/funcList.jsp").getRspDataStr("retCode"));
		assertEquals("页面编码已存在！", add("t.a", "again", "/t/a.jsp").getRspDataStr("retMessage"));
		// The name filter matches by substring: 页 finds both 甲页 and 列表页.
		assertEquals("t.a t.list ", texts(post("pcmc", "sysFuncPage", "querySysFuncPage", "funcName", "页"), "funcCode"));
		assertEquals("200", post("pcmc", "sysFuncPage", "updateSysFuncPage", "funcCode", "t.a", "funcName", "甲", "funcUrl", "/t/a2.jsp").getRspDataStr("retCode"));
		assertEquals("/t/a2.jsp", post("pcmc", "sysFuncPage", "getSysFuncPage", "funcCode", "t.a").getRspData().getChild("Record").getChildText("funcUrl"));

		// the page files of the subsystem not registered yet (pages only)
		assertEquals("/pcmc/func/funcEdit.jsp ", texts(post("pcmc", "sysFuncPage", "initSystemPageFile", "subsys", "pcmc"), "path"));
		// A path climbing out with /../.. is refused with retCode 300; funcList.jsp was absent
		// from the list above because t.list already registers it.
		assertEquals("300", post("pcmc", "sysFuncPage", "addSysFuncPages", "nameArray", "外", "pathArray", "/../../x.jsp").getRspDataStr("retCode"));
		// The page code follows the path: /pcmc/func/funcEdit.jsp becomes pcmc.func.funcEdit, the
		// code that the element read and the deletes below use.
		assertEquals("200", post("pcmc", "sysFuncPage", "addSysFuncPages", "nameArray", "编辑", "pathArray", "/pcmc/func/funcEdit.jsp").getRspDataStr("retCode"));
		// Once registered the file no longer appears, so the list is empty.
		assertEquals("", texts(post("pcmc", "sysFuncPage", "initSystemPageFile", "subsys", "pcmc"), "path"));
		// its elements come from the page file: the button carries the privilege
		assertEquals("funcCode:text:2:0 funcName:text:2:0 func_save:button:1:1", value("select group_concat(concat_ws(':', func_input_id, func_input_type, "
				+ "func_input_priv, func_input_ispriv) order by func_input_id separator ' ') from sys_func_element where func_page_code = 'pcmc.func.funcEdit'"));

		execute("insert into sys_func_relationship (func_id, func_code, func_sub_code) values ('t1', 't.list', 'pcmc.func.funcEdit')");
		// Deleting a page also removes its elements and any relationship naming it as the sub
		// page, as the two counts show.
		assertEquals("200", post("pcmc", "sysFuncPage", "deleteSysFuncPage", "funcCode", "pcmc.func.funcEdit").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_func_element where func_page_code = 'pcmc.func.funcEdit'"));
		assertEquals("0", value("select count(*) from sys_func_relationship where func_id = 't1'"));
		assertEquals("200", post("pcmc", "sysFuncPage", "deleteSysFuncPages", "paramp", "t.a", "paramp", "t.list").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_func_page where func_code like 't.%' or func_code like 'pcmc.%'"));
	}

	@Test
	public void exportFillsTheTemplateAndTheBlankTemplateIsNamed() throws Exception {
		add("t.a", "甲页", "/t/a.jsp");
		add("t.b", "乙页", "/t/b.jsp");
		// funcCode is a like pattern here, so t.% exports both pages, t.a on row 1 and t.b on row
		// 2, with the name in column 1.
		PkgUtil export = post("pcmc", "sysFuncPage", "sysFunc_export", "funcCode", "t.%");
		assertEquals("系统功能页面.xls", export.getPkg().getRootElement().getChild("Response").getChild("File").getChildText("name"));
		Sheet sheet = downloaded(export).getSheetAt(0);
		assertEquals("t.a t.b", sheet.getRow(1).getCell(0).getStringCellValue() + " " + sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("乙页", sheet.getRow(2).getCell(1).getStringCellValue());
		PkgUtil template = post("pcmc", "sysFuncPage", "downLoadSysFuncTemplate");
		assertEquals("系统功能页面模板.xls", template.getPkg().getRootElement().getChild("Response").getChild("File").getChildText("name"));
		// The template response names a file that exists at its download path.
		assertTrue(new File(downloadPath(template)).isFile());
	}

	@Test
	public void importAddsTheNewCodesOfTheFirstSheet() throws Exception {
		// ta exists before the import, so its sheet row is one of the two that fail.
		add("ta", "甲页", "/t/a.jsp");
		// a numeric code is read as 9001.0 and loses its ".0"; a dotted text code stays whole
		Element file = upload(9901, "pages.xls", "xls", bytes(fill(sheet("编码", "名称", "地址", "参数", "描述", "菜单"), new Object[] { "ta", "甲", "/t/a.jsp", "", "", "0" },
				new Object[] { "tb", "乙", "/t/b.jsp", "id={id}", "", "1" }, new Object[] { 9001, "丙", "/t/c.jsp", "", "", "1" },
				new Object[] { "t.c.d", "丁", "/t/d.jsp", "", "", 1 }, new Object[] { "te", "", "", "", "", "" })));
		// The sheet's first row holds headings; of the five data rows tb, 9001 and t.c.d are
		// added, while ta fails as an existing code and te for its blank name and address, giving
		// the 3 and 2 of the message.
		PkgUtil rsp = post("pcmc", "sysFuncPage", "sysFunc_import", file);
		// a row without a name and an address is not imported
		assertEquals("3条数据导入成功,2条数据未导入成功", rsp.getRspDataStr("retMessage"));
		assertEquals("0", value("select count(*) from sys_func_page where func_code = 'te'"));
		// retCode is 300 although three rows were stored.
		assertEquals("300", rsp.getRspDataStr("retCode"));
		assertEquals("id={id}", value("select func_param from sys_func_page where func_code = 'tb'"));
		assertEquals("丙", value("select func_name from sys_func_page where func_code = '9001'"));
		// The menu flag given as the number 1 is stored as text 1, like the numeric code.
		assertEquals("丁 1", value("select concat_ws(' ', func_name, func_is_menu) from sys_func_page where func_code = 't.c.d'"));
		execute("update sys_file set fileext = 'txt' where fileid = 9901");
		// A detached clone of the same upload element is sent; with file 9901's extension now txt,
		// the import is refused.
		assertEquals("请选择格式为.xls或者.xlsx的文件导入!", post("pcmc", "sysFuncPage", "sysFunc_import", file.clone()).getRspDataStr("retMessage"));
	}
}
