/*
 * Drives the user-parameter actions end to end through the shared request helpers. It grants admin
 * two areas and adds a branch department, then adds, lists, updates, shows and deletes one
 * parameter, checking both the responses and the mo_par tables. list flattens response records
 * into space-separated values, and form builds the request pairs that add and update share. The
 * finally block removes every row the test touched, so later tests start from the seeded data.
 */
package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.Test;

public class UserparaTest {

	/**
	 * Joins the given field of every Record child, each followed by a space, so two records give
	 * "a b " and none give the empty string. A null name reads the records straight under parent;
	 * otherwise they are read under the named child, such as Results1.
	 */
	private static String list(Element parent, String name, String field) {
		StringBuilder s = new StringBuilder();
		Element from = name == null ? parent : parent.getChild(name);
		for (Object r : from.getChildren("Record")) s.append(((Element) r).getChildText(field)).append(' ');
		return s.toString();
	}

	/**
	 * Builds alternating name/value pairs for one area, 110000, holding two departments, 1 and
	 * 9002, whose values are value1 and value2. Any pairs in more are appended, as update does
	 * with paracode.
	 */
	private static Object[] form(String paraname, String value1, String value2, String... more) {
		Object[] fields = { "paraname", paraname, "areano", "110000", "status", "1", "remark", "r", "areacount", "1", "deptcount", "2",
				"dataArea1_enabledate", "2030-01-01", "dataArea1_disenabledate", "2030-12-31",
				"dataArea1_deptid1", "1", "dataArea1_paravalue1", value1, "dataArea1_deptid2", "9002", "dataArea1_paravalue2", value2 };
		// copyOf pads the copy with nulls, which arraycopy then overwrites with the extra pairs.
		Object[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	@Test
	public void userParametersAreAddedShownUpdatedAndDeletedInTheGrantedAreas() throws Exception {
		start();
		login("admin", "admin123");
		try {
			// admin is granted the areas 110000 and 310000 (area resources of subsystem 2)
			execute("insert into sys_base_resc (rescid, subsys, resctp, resccd, rescna) values (9001, 2, '18', '110000', '北京'), (9002, 2, '18', '310000', '上海')");
			execute("insert into sys_base_rspr (rsprid, scgptp, scgpid, privtp, rlusid) values (9001, '1', 9001, '1', 1), (9002, '1', 9002, '1', 1)");
			execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, disable, areano) values (9002, '0000', '0002', '分行', 1, '0', '110000')");

			assertEquals("110000 310000 ", list(post("pcmc", "userpara", "getAreaSelect").getRspData(), null, "areano"));
			assertEquals("1 9002 ", list(post("pcmc", "userpara", "getRuleDept", "areano", "110000").getRspData(), null, "deptid"));

			// The second department's value is empty, so only one detail row is stored, as the
			// count of 1 below shows.
			PkgUtil add = post("pcmc", "userpara", "addUserpara", form("利率上限", "0.05", ""));
			assertEquals("200", add.getRspDataStr("retCode"));
			String code = value("select paracode from mo_par_info_org where paraname = '利率上限'");
			// The generated code begins with para followed by the area number.
			assertTrue(code.startsWith("para110000"));
			assertEquals("1 0.05", value("select concat(count(*), ' ', max(paravalue)) from mo_par_detail_org where paracode = ?", code));
			// A second add under the same name is refused by the name alone, whatever its values.
			assertEquals("参数名称已存在!", post("pcmc", "userpara", "addUserpara", form("利率上限", "1", "2")).getRspDataStr("retMessage"));

			PkgUtil query = post("pcmc", "userpara", "queryUserpara");
			assertEquals(code + " ", list(query.getRspData(), null, "paracode"));
			assertEquals("110000 310000 ", list(query.getRspData(), "Results1", "areano"));
			// No parameter is listed for area 310000, because the one added belongs to 110000.
			assertEquals("", list(post("pcmc", "userpara", "queryUserparaInfo", "looks.areano", "310000").getRspData(), null, "paracode"));

			PkgUtil upd = post("pcmc", "userpara", "updateUserpara", form("利率上限", "0.06", "0.07", "paracode", code));
			assertEquals("200", upd.getRspDataStr("retCode"));
			PkgUtil edit = post("pcmc", "userpara", "initEditUserparaPage", "paracode", code, "areano", "110000");
			assertEquals("利率上限", edit.getRspData().getChild("Record").getChildText("paraname"));
			assertEquals("2030-01-01 ", list(edit.getRspData(), "Results1", "enabledate"));
			assertEquals("1 9002 ", list(edit.getRspData(), "Results2", "deptid"));
			assertEquals("0.06 0.07 ", list(post("pcmc", "userpara", "showUserparaInfo", "paracode", code).getRspData(), "Results3", "paravalue"));

			assertEquals("success", post("pcmc", "userpara", "deleteUserPara", "paracodes", code).getRspDataStr("msg"));
			assertEquals("", list(post("pcmc", "userpara", "queryUserpara").getRspData(), null, "paracode"));
		} finally {
			// Runs even when an assertion fails, so the seeded areas, grants and department never
			// leak into other tests.
			execute("delete from mo_par_detail_org");
			execute("delete from mo_par_info_org");
			execute("delete from sys_base_rspr where rsprid in (9001, 9002)");
			execute("delete from sys_base_resc where rescid in (9001, 9002)");
			execute("delete from pcmc_dept where deptid = 9002");
		}
	}
}
