/*
 * Runs the department/user Excel export, the import-template download and the import end to end,
 * through post calls to the running app and SQL checks on its tables. Each test starts the app and
 * logs in as admin first. tearDown deletes every row the tests create (department codes starting
 * XL, user codes starting xl, uploaded file ids 95001 to 95003) and sets user01 and department 1
 * back to fixed values, so the tests do not depend on each other's order. The export test reads
 * the downloaded workbooks back with POI. The import tests build workbooks from the shipped
 * template with workbook(), send them with upload() and then query the tables.
 */
package com.valbetor.funcpub.excel;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.Packages;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Department/user Excel export, import template and import (excel.actor). */
public class DeptUserExcelTest {

	@Before
	public void setUp() throws Exception {
		start();
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		execute("delete from pcmc_user where usercode like 'xl%'");
		execute("delete from pcmc_dept where deptcode like 'XL%'");
		// The three user-keyed tables share the usercode column, so one loop clears them with the
		// same filter.
		for (String t : new String[] { "pcmc_user_h", "pcmc_user_dept", "pcmc_user_password_h" }) execute("delete from " + t + " where usercode like 'xl%'");
		execute("delete from pcmc_dept_h where deptcode like 'XL%'");
		// These are the fixed sys_file ids that the import tests pass to upload().
		execute("delete from sys_file where fileid in (95001, 95002, 95003)");
		// The import test changes user01's department, phone and remark, so they are reset here
		// for the next run.
		execute("update pcmc_user set phone = null, remark = null, deptid = 1 where usercode = 'user01'");
		execute("update pcmc_dept set orgseq = null where deptid = 1");
	}

	/**
	 * Row 0 is the header, so reading starts at row 1 and list index i holds sheet row i + 1;
	 * getLastRowNum is the last row's zero-based index, hence the <=. A missing row or cell throws
	 * a NullPointerException, and a non-text cell makes getStringCellValue throw.
	 */
	private static List<String> column(Sheet sheet, int col) {
		List<String> list = new ArrayList<String>();
		for (int r = 1; r <= sheet.getLastRowNum(); r++) list.add(sheet.getRow(r).getCell(col).getStringCellValue());
		return list;
	}

	@Test
	public void exportWritesDeptsDepthFirstAndUsersAndTemplateIsHandedOut() throws Exception {
		// XL1 and XL2 sit under department 1 at level 2, and XL11 sits under XL1 at level 3, so
		// the output order shows whether a child follows its parent before the parent's next
		// sibling.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp) values (9001, '0000', 'XL1', '一部', 1, '2'), (9002, '0000', 'XL2', '二部', 1, '2'), (9003, '0000', 'XL11', '一部一科', 9001, '3')");
		execute("insert into pcmc_user (userid, usercode, username, corpcode, deptid, phone) values (9001, 'xlu1', '张三', '0000', 9003, '123')");
		PkgUtil rsp = post("pcmc", "deptUserExcelExport", "deptUserExportActor");
		assertEquals("机构人员表.xls", rsp.getPkg().getRootElement().getChild("Response").getChild("File").getChildText("name"));
		Workbook wb = downloaded(rsp);
		Sheet depts = wb.getSheetAt(0);
		assertEquals("机构编号", depts.getRow(0).getCell(0).getStringCellValue());
		List<String> codes = column(depts, 0);
		// Every department of corporation 0000 is exported, not only the seeded ones, so the count
		// comes from the database.
		assertEquals(Integer.parseInt(value("select count(*) from pcmc_dept where corpcode = '0000'")), codes.size());
		int top = codes.indexOf("0001"), one = codes.indexOf("XL1");
		// The top department's parent column holds -1 instead of a code.
		assertEquals("-1", column(depts, 2).get(top));
		// Depth-first order: XL11 comes directly after its parent XL1 and before XL1's sibling
		// XL2.
		assertEquals(one + 1, codes.indexOf("XL11"));
		assertTrue(top < one && codes.indexOf("XL11") < codes.indexOf("XL2"));
		// The +1 turns a list index from column() back into a sheet row.
		Row sub = depts.getRow(codes.indexOf("XL11") + 1);
		// Columns 1 to 3 hold the name, the parent's code and the level.
		assertEquals("一部一科 XL1 3", sub.getCell(1).getStringCellValue() + " " + sub.getCell(2).getStringCellValue() + " " + sub.getCell(3).getStringCellValue());
		Sheet users = wb.getSheetAt(1);
		Row u = users.getRow(column(users, 0).indexOf("xlu1") + 1);
		// User columns 1 to 4 hold the name, the department's code, the department's name and the
		// phone.
		assertEquals("张三 XL11 一部一科 123", u.getCell(1).getStringCellValue() + " " + u.getCell(2).getStringCellValue() + " " + u.getCell(3).getStringCellValue() + " " + u.getCell(4).getStringCellValue());
		// With the header at row 0 and one row per user, the last row index equals the user count.
		assertEquals(Integer.parseInt(value("select count(*) from pcmc_user where corpcode = '0000'")), users.getLastRowNum());

		PkgUtil init = post("pcmc", "deptUserExcelExport", "deptUserExportInitActor");
		assertEquals("机构人员模板.xls", init.getPkg().getRootElement().getChild("Response").getChild("File").getChildText("name"));
		Workbook template = downloaded(init);
		// The header widths, 12 and 8 cells, match the row lengths that the import tests pass to
		// workbook().
		assertEquals(12, template.getSheetAt(0).getRow(0).getPhysicalNumberOfCells());
		assertEquals(8, template.getSheetAt(1).getRow(0).getPhysicalNumberOfCells());
	}

	/** A workbook in the import template's layout; each row's cells in order (null: blank). */
	private static byte[] workbook(String[][] depts, String[][] users) throws Exception {
		// Starting from the template file on disk gives the import the header rows it reads; the
		// given rows are written into sheet 0 (departments) and sheet 1 (users).
		Workbook wb = new HSSFWorkbook(new FileInputStream(new File(com.valbetor.funcpub.util.poi.ExcelUtil.getExcelPath(), "deptUserInit.xls")));
		fill(wb.getSheetAt(0), depts);
		return bytes(fill(wb.getSheetAt(1), users));
	}

	private static PkgUtil upload(long fileid, String ext, byte[] data) throws Exception {
		// The extension passed here is also used in the file name, and the import uses it to
		// accept or refuse the upload, as the txt case shows.
		return post("pcmc", "deptUserExcelImport", "deptUserImport", Packages.upload(fileid, "deptuser." + ext, ext, data));
	}

	@Test
	public void importAddsAndUpdatesDeptsAndUsersResolvingParentsByCode() throws Exception {
		// XL1 already exists under an old name, so the import must update it in place rather than
		// add it; its deptid 9001 is checked later.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, levelp) values (9001, '0000', 'XL1', '旧名', 1, '2')");
		// Department columns 4, 5, 8, 9, 10 and 11 go to brsmna, disable, linkman, phone,
		// orgbusstype and remark. User columns 0 to 2, 4, 5 and 7 are the code, name, department
		// code, phone, email and remark. All of these are checked below.
		byte[] data = workbook(new String[][] {
				// the child comes before its parent, which the same sheet adds
				{ "XL21", "二部一科", "XL2", null, "二一", null, "1", "110000", "李四", "555", "01", "科" },
				{ "XL2", "二部", "0001", null, null, "0", null, null, null, null, null, null },
				{ "XL1", "一部", "0001", null, "一", "1", null, null, null, null, null, "改" } },
				new String[][] {
				{ "xlu1", "张三", "XL21", null, "123", "z@x.cn", null, null },
				{ "user01", "普通用户", "XL1", null, "999", null, null, "改" },
				{ "xlu2", null, "XL1", null, null, null, null, null } });
		PkgUtil rsp = upload(95001, "xls", data);
		assertEquals("200", rsp.getRspDataStr("retCode"));
		assertEquals("上传成功。", rsp.getRspDataStr("retMessage"));
		String two = value("select deptid from pcmc_dept where deptcode = 'XL2'");
		// Parent code 0001 resolves to deptid 1, and the orgseq is built from the ancestors'
		// codes: ".0001" + ".XL2" + "." gives ".0001.XL2.".
		assertEquals("1 2 .0001.XL2.", value("select concat(pdeptid, ' ', levelp, ' ', orgseq) from pcmc_dept where deptcode = 'XL2'"));
		// XL21 is listed before XL2 but still gets XL2's new id as its parent, level 3 (one below
		// its parent) and an orgseq that extends its parent's; its blank disable cell is stored as
		// 0.
		assertEquals(two + " 3 二一 0 李四 555 01 .0001.XL2.XL21.", value("select concat_ws(' ', pdeptid, levelp, brsmna, disable, linkman, phone, orgbusstype, orgseq) from pcmc_dept where deptcode = 'XL21'"));
		assertEquals("一部 1 改 9001", value("select concat_ws(' ', deptname, disable, remark, deptid) from pcmc_dept where deptcode = 'XL1'"));
		// Each of the two added departments gets one history row.
		assertEquals("2", value("select count(*) from pcmc_dept_h where deptcode in ('XL2', 'XL21')"));
		String u = value("select concat_ws(' ', username, deptid, phone, email, disable, userpwd) from pcmc_user where usercode = 'xlu1'");
		String dept21 = value("select deptid from pcmc_dept where deptcode = 'XL21'");
		// A new user's password is stored as MD5(usercode + MD5("888888")); for xlu1 that is
		// MD5("xlu1" + MD5("888888")).
		assertEquals("张三 " + dept21 + " 123 z@x.cn 0 " + Crypto.encodeMD5("xlu1" + Crypto.encodeMD5("888888")), u);
		assertEquals("XL21", value("select deptcode from pcmc_user_dept where usercode = 'xlu1'"));
		assertEquals("1", value("select count(*) from pcmc_user_h where usercode = 'xlu1'"));
		// The existing user01 is updated rather than added: it moves to XL1 (deptid 9001) and
		// takes the new phone and remark.
		assertEquals("9001 999 改", value("select concat_ws(' ', deptid, phone, remark) from pcmc_user where usercode = 'user01'"));
		assertNull("a row without a name is skipped", value("select userid from pcmc_user where usercode = 'xlu2'"));
	}

	@Test
	public void importRefusesUnknownParentsAndOtherFileTypes() throws Exception {
		// Parent code XL8 exists neither in the table nor in the sheet.
		PkgUtil rsp = upload(95001, "xls", workbook(new String[][] { { "XL9", "九部", "XL8", null, null, null, null, null, null, null, null, null } }, new String[0][]));
		assertEquals("300", rsp.getRspDataStr("retCode"));
		assertTrue(rsp.getRspDataStr("retMessage").startsWith("机构导入错误，以下机构 导入失败，不存在 父节点:编号：XL9"));
		// The failed row is not inserted.
		assertNull(value("select deptid from pcmc_dept where deptcode = 'XL9'"));
		// a parent without a level defers the row on every pass
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid) values (9008, '0000', 'XL8', '八部', 1)");
		// A fresh file id, 95003, is used; tearDown clears it as well.
		rsp = upload(95003, "xls", workbook(new String[][] { { "XL9", "九部", "XL8", null, null, null, null, null, null, null, null, null } }, new String[0][]));
		assertTrue(rsp.getRspDataStr("retMessage").startsWith("机构导入错误，以下机构 导入失败，父节点无效:编号：XL9"));
		// A .txt upload is refused with its own message, even though the bytes are never a
		// workbook.
		PkgUtil txt = upload(95002, "txt", "a".getBytes());
		assertEquals("300", txt.getRspDataStr("retCode"));
		assertEquals("请选择格式为.xls或者.xlsx的文件导入!", txt.getRspDataStr("retMessage"));
	}
}
