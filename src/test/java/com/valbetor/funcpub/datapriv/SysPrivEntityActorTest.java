/*
 * Drives the data-privilege entity actor from add to delete over one business table, t_dp_order.
 * ORDER carries the table's description, and with() appends each request's own fields to it. The
 * test adds, queries, updates and checks entities, exports them and fetches the template, imports
 * a generated workbook, then deletes. reset removes every entity whose code starts with dp, plus
 * the two sys_file rows the uploads use.
 */
package com.valbetor.funcpub.datapriv;

import static com.valbetor.funcpub.Packages.*;
import static com.valbetor.funcpub.datapriv.GrantResourceToRoleAndUserTest.codes;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

public class SysPrivEntityActorTest {
	/**
	 * Key/value pairs for t_dp_order: system bdss, primary key id of type BigDecimal, not
	 * composite, with owner, department and title columns.
	 */
	static final Object[] ORDER = { "systemCode", "bdss", "dbTable", "t_dp_order", "dbColumnPK", "id", "dbPKType", "BigDecimal",
			"isComposite", "0", "dbColumnOwner", "owner", "dbColumnDept", "deptcode", "dbColumnTitle", "title" };

	/** The host's business table the tests' entities describe. */
	static void createOrderTable() throws Exception {
		execute("create table if not exists t_dp_order (id bigint primary key, title varchar(100), owner varchar(40), deptcode varchar(40))");
	}

	/**
	 * Builds a new array with fields first and more after it; neither input changes. A key given
	 * in both, such as dbColumnDept in the table check, appears twice, and that check's message
	 * shows the later value was tested.
	 */
	static Object[] with(Object[] fields, Object... more) {
		Object[] all = new Object[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	@After
	public void reset() throws Exception {
		execute("delete from sys_priv_entity where entity_code like 'dp%'");
		execute("delete from sys_file where fileid between 9251 and 9252");
	}

	@Test
	public void entitiesAreAddedQueriedCheckedExportedImportedAndDeleted() throws Exception {
		start();
		createOrderTable();
		login("admin", "admin123");
		// Entity codes are stored in lower case. DpOrder is read back as dporder, so the later add
		// of dporder is refused as a duplicate with retCode 300.
		assertEquals("200", post("pcmc", "syspriventity", "addSysPrivEntity", with(ORDER, "entityCode", "DpOrder", "entityName", "订单")).getRspDataStr("retCode"));
		post("pcmc", "syspriventity", "addSysPrivEntity", with(ORDER, "entityCode", "dpcust", "entityName", "客户"));
		assertEquals("订单 t_dp_order owner", value("select concat_ws(' ', entity_name, db_table, db_column_owner) from sys_priv_entity where entity_code = 'dporder'"));
		PkgUtil again = post("pcmc", "syspriventity", "addSysPrivEntity", with(ORDER, "entityCode", "dporder", "entityName", "订单"));
		assertEquals("300 实体编码已存在！", again.getRspDataStr("retCode") + " " + again.getRspDataStr("retMessage"));

		// The name filter " 订 ", spaces included, matches dporder but not dpcust. RecordCount in
		// PageInfo confirms one row in all.
		PkgUtil list = post("pcmc", "syspriventity", "querySysPrivEntity", "systemCode", "bdss", "entityName", " 订 ");
		assertEquals("dporder", codes(list, "entityCode"));
		assertEquals("1", list.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		String json = post("pcmc", "syspriventity", "querySysPrivEntityJson", "systemCode", "bdss").getPkg().getRootElement().getChild("Response").getChildText("Json");
		assertTrue(json, json.contains("\"dpcust\"") && json.contains("\"dporder\""));
		// The update sends only the name, yet db_column_title keeps the value title from the add.
		post("pcmc", "syspriventity", "updateSysPrivEntity", "entityCode", "dporder", "systemCode", "bdss", "entityName", "销售订单");
		assertEquals("销售订单 title", value("select concat_ws(' ', entity_name, db_column_title) from sys_priv_entity where entity_code = 'dporder'"));

		// the table and columns named must exist
		assertEquals("200", post("pcmc", "syspriventity", "checkTableOrColumnExist", ORDER).getRspDataStr("retCode"));
		// The later dbColumnDept value, dept, and the PKA column nosuch are both named in one
		// message.
		assertEquals("请检查  数据部门字段,表主键扩展字段A 是否填写正确！", post("pcmc", "syspriventity", "checkTableOrColumnExist",
				with(ORDER, "dbColumnDept", "dept", "dbColumnPKA", "nosuch")).getRspDataStr("retMessage"));
		// With only a table name sent, only the table is reported.
		assertEquals("请检查  实体表 是否填写正确！", post("pcmc", "syspriventity", "checkTableOrColumnExist", "dbTable", "t_no_such").getRspDataStr("retMessage"));

		assertTrue(new File(downloadPath(post("pcmc", "syspriventity", "privEntity_export", "systemCode", "bdss"))).isFile());
		String path = downloadPath(post("pcmc", "syspriventity", "downLoadPrivEntityTemplate"));
		assertTrue(path, new File(path).isFile());

		// import: a row of an entity that exists is left out
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("Sheet1").createRow(0).createCell(0).setCellValue("实体代码");
		String[][] rows = { { "dpcust", "客户", "bdss" }, { "DpItem", "明细", "bdss" } };
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = wb.getSheetAt(0).createRow(i + 1);
			// Each row has 19 cells: code, name and system in cells 0–2, t_dp_order in cell 4,
			// owner in cell 16, and empty strings elsewhere.
			for (int c = 0; c < 19; c++) row.createCell(c).setCellValue(c < 3 ? rows[i][c] : c == 4 ? "t_dp_order" : c == 16 ? "owner" : "");
		}
		PkgUtil imported = post("pcmc", "syspriventity", "privEntity_import", upload(9251, "e.xls", "xls", bytes(wb)));
		// dpcust already exists and is skipped, so the reply is 300 even though DpItem was
		// imported, in lower case as dpitem.
		assertEquals("300 1条数据导入成功,1条数据未导入成功", imported.getRspDataStr("retCode") + " " + imported.getRspDataStr("retMessage"));
		assertEquals("t_dp_order owner", value("select concat_ws(' ', db_table, db_column_owner) from sys_priv_entity where entity_code = 'dpitem'"));
		// The same workbook bytes are refused when the upload is named and typed as txt.
		assertEquals("请选择格式为.xls或者.xlsx的文件导入!", post("pcmc", "syspriventity", "privEntity_import", upload(9252, "e.txt", "txt", bytes(wb))).getRspDataStr("retMessage"));

		// entity_id repeats, with each value written as code#system; only the imported dpitem is
		// left.
		assertEquals("200", post("pcmc", "syspriventity", "deleteSysPrivEntity", "entity_id", "dporder#bdss", "entity_id", "dpcust#bdss").getRspDataStr("retCode"));
		assertEquals("dpitem", value("select group_concat(entity_code) from sys_priv_entity where entity_code like 'dp%'"));
		assertEquals("删除数据不能为空！", post("pcmc", "syspriventity", "deleteSysPrivEntity").getRspDataStr("retMessage"));
	}
}
