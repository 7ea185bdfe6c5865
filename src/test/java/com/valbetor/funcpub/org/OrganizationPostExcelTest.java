/*
 * Exercises the Excel export, template download and import of organizations and posts through
 * posted requests, plus two direct checks of ExcelUtil. Each test starts the application, runs the
 * shared cleanup and logs in as admin, and the same cleanup runs again after each test. The upload
 * helper builds a workbook from a header row and data rows, stores it as an uploaded file, and
 * passes the returned element to the import request. Results are checked through retCode,
 * retMessage, the downloaded sheets and direct database queries.
 */
package com.valbetor.funcpub.org;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.Packages;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OrganizationPostExcelTest {

	@Before
	public void setUp() throws Exception {
		start();
		clean();
		login("admin", "admin123");
	}

	@After
	public void clean() throws Exception {
		// Reuses the other class's cleanup, so both classes treat the same rows as test data:
		// organizations whose code starts with O9, and every post.
		new OrganizationPostTest().clean();
		// Every file id passed to upload in this class (96001 to 96007) falls within this range.
		execute("delete from sys_file where fileid between 96001 and 96010");
	}

	/** A workbook of a header row and the given rows (numbers as numeric cells), stored as an uploaded file. */
	private static Element upload(long fileid, String ext, Object[]... rows) throws Exception {
		// The extension is used both in the file name and as the file type, so a "txt" upload
		// still carries a workbook body when it reaches the format check.
		return Packages.upload(fileid, "up." + ext, ext, bytes(fill(sheet("header"), rows)));
	}

	private static String templatePath(PkgUtil rsp) {
		String path = downloadPath(rsp);
		// Fails, with the path as the message, when the response does not name an existing file;
		// otherwise the caller checks the template's name.
		assertTrue(path, new File(path).isFile());
		return path;
	}

	@Test
	public void dateCellsShareOneStyle() {
		Sheet sheet = new HSSFWorkbook().createSheet();
		// more date cells than the 4000 styles a workbook may hold
		for (int i = 0; i < 4100; i++) ExcelUtil.setCellValue(sheet.createRow(i).createCell(0), new Date());
		// The first and last of the 4100 cells have the same style index, which only holds if
		// every date cell reuses one style.
		assertEquals(sheet.getRow(0).getCell(0).getCellStyle().getIndex(), sheet.getRow(4099).getCell(0).getCellStyle().getIndex());
	}

	@Test
	public void theModelExportReleasesItsConnectionWhenAQueryFails() throws Exception {
		// this database has no export models, so the model query fails
		String open = "select count(*) from information_schema.processlist where db = database()";
		int before = Integer.parseInt(value(open));
		for (int i = 0; i < 3; i++) ExcelUtil.exprotData2();
		// Waits up to 50 polls of 100 ms (about five seconds) for the count to fall back to the
		// baseline before the final assertion.
		for (int i = 0; i < 50 && Integer.parseInt(value(open)) > before; i++) Thread.sleep(100);
		assertTrue(Integer.parseInt(value(open)) <= before);
	}

	@Test
	public void organizationsAreExportedAndImported() throws Exception {
		execute("insert into pcmc_organization (orgcode, corpcode, orgname, org_type, disable, sort_num) values ('O91', '0000', '甲', '2', '0', 2)");
		// The rows asserted below expect the existing 0001 organization in row 1 and this insert
		// in row 2.
		Sheet sheet = downloaded(post("pcmc", "organization", "organization_export")).getSheetAt(0);
		assertEquals("0001|总行", sheet.getRow(1).getCell(0).getStringCellValue() + "|" + sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("O91", sheet.getRow(2).getCell(0).getStringCellValue());
		assertTrue(templatePath(post("pcmc", "organization", "downLoadOrganizationTemplate")).endsWith("organizationTemplate.xls"));

		// a new code is imported, one in use is not
		PkgUtil rsp = post("pcmc", "organization", "organization_import", upload(96001, "xls",
				new Object[] { "O95", "新组织", "1", 0, 3, "备注" }, new Object[] { "O91", "重复", "1", 0, 1, "" }));
		// One of the two rows is saved, and a partly failed import is answered with 300 rather
		// than 200.
		assertEquals("1条数据导入成功,1条数据未导入成功", rsp.getRspDataStr("retMessage"));
		assertEquals("300", rsp.getRspDataStr("retCode"));
		// The sheet has no corporation column, so the stored 0000 is filled in by the import
		// itself.
		assertEquals("新组织|0000|3|备注", value("select concat(orgname, '|', corpcode, '|', sort_num, '|', remark) from pcmc_organization where orgcode = 'O95'"));
		assertEquals("请选择格式为.xls或者.xlsx的文件导入!", post("pcmc", "organization", "organization_import",
				upload(96002, "txt", new Object[] { "O96" })).getRspDataStr("retMessage"));
		// The fourth and fifth cells hold text where numbers are expected, and the whole import
		// fails with the generic message.
		assertEquals("导入失败。", post("pcmc", "organization", "organization_import",
				upload(96003, "xls", new Object[] { "O97", "无序号", "1", "否", "x" })).getRspDataStr("retMessage"));
		// a row without a name is not imported; a text number and an empty sort cell are read
		assertEquals("1条数据导入成功,1条数据未导入成功", post("pcmc", "organization", "organization_import", upload(96006, "xls",
				new Object[] { "O96", "", "1", 0, 1 }, new Object[] { "O98", "文本", "1", "0", "" })).getRspDataStr("retMessage"));
		// The text "0" in the disable column is read the same as the numeric 0.
		assertEquals("0", value("select disable from pcmc_organization where orgcode = 'O98'"));
		// The row with an empty name is the one that was not imported.
		assertNull(value("select orgcode from pcmc_organization where orgcode = 'O96'"));
	}

	@Test
	public void postsAreExportedAndImported() throws Exception {
		// post_id is given explicitly here, unlike the imported rows.
		execute("insert into sys_pub_post (post_id, corpcode, post_code, post_title, sort_no) values (96001, '0000', 'P1', '柜员', 1)");
		Sheet sheet = downloaded(post("pcmc", "post", "post_export")).getSheetAt(0);
		assertEquals("P1|柜员", sheet.getRow(1).getCell(0).getStringCellValue() + "|" + sheet.getRow(1).getCell(1).getStringCellValue());
		assertTrue(templatePath(post("pcmc", "post", "downLoadPostTemplate")).endsWith("postTemplate.xls"));

		PkgUtil rsp = post("pcmc", "post", "post_import", upload(96004, "xls",
				new Object[] { "P2", "主管", 2, "管理" }, new Object[] { "P3", "经理", 3 }));
		// Both rows are saved, so the code is 200; the second row has no remark cell and is still
		// accepted.
		assertEquals("200", rsp.getRspDataStr("retCode"));
		assertEquals("2条数据导入成功,0条数据未导入成功", rsp.getRspDataStr("retMessage"));
		// Ordered by code, this lists the inserted P1 and the two imported posts.
		assertEquals("P1 柜员,P2 主管,P3 经理", value("select group_concat(concat(post_code, ' ', post_title) order by post_code) from sys_pub_post"));
		// P1 already exists, so its row is rejected.
		assertEquals("0条数据导入成功,1条数据未导入成功", post("pcmc", "post", "post_import", upload(96005, "xls",
				new Object[] { "P1", "又一个", 1 })).getRspDataStr("retMessage"));
		// a row without a sort number is counted as not imported
		assertEquals("0条数据导入成功,1条数据未导入成功", post("pcmc", "post", "post_import", upload(96007, "xls",
				new Object[] { "P4", "无序号" })).getRspDataStr("retMessage"));
	}
}
