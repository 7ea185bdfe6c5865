/*
 * Covers areas in sys_pub_area numbered from 99 and how ParameterService's area cache follows each
 * write. The first test adds, checks duplicate numbers and names, lists with paging, updates and
 * deletes; the second imports a sheet, downloads the template and exports. Each finally deletes
 * the 99 rows and refreshes the area cache, so the cache does not keep test areas after a failure.
 * areas joins the areaNo of each Record, each followed by a space.
 */
package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.Test;

public class SysPubAreaTest {

	private static String areas(PkgUtil rsp) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText("areaNo")).append(' ');
		return s.toString();
	}

	@Test
	public void areasAreAddedListedUpdatedAndDeletedAndServedAtOnce() throws Exception {
		start();
		login("admin", "admin123");
		try {
			// Nothing is cached for the unused number before the add.
			assertNull(ParameterService.getAreaDataObj("990001"));
			PkgUtil add = post("pcmc", "syspubarea", "addArea", "areaNo", "990001", "areaName", "测试一区", "sortNum", "91", "hoFlag", "0", "hqFlag", "0", "tabSpace", "1");
			assertEquals("200", add.getRspDataStr("retCode"));
			// The second area is posted with only number, name and sort number, and its response
			// is not checked.
			post("pcmc", "syspubarea", "addArea", "areaNo", "990002", "areaName", "测试二区", "sortNum", "92");
			assertEquals("区域编号已存在，请重新填写区域编号", post("pcmc", "syspubarea", "addArea", "areaNo", "990001", "areaName", "x").getRspDataStr("retMessage"));
			// A new number with an existing name is refused because of the name.
			assertEquals("区域名称已存在，请重新填写区域名称", post("pcmc", "syspubarea", "addArea", "areaNo", "990003", "areaName", "测试二区").getRspDataStr("retMessage"));
			// every write refreshes the areas ParameterService serves
			assertEquals("测试一区", ParameterService.getAreaDataObj("990001").get("area_name"));

			PkgUtil list = post("pcmc", "syspubarea", "queryArea", "areaName", "测试");
			// The list follows sort number, 91 before 92.
			assertEquals("990001 990002 ", areas(list));
			assertEquals("2", list.getRspData().getChild("PageInfo").getChildText("RecordCount"));

			assertEquals("200", post("pcmc", "syspubarea", "updateArea", "areaNo", "990002", "areaName", "测试新区", "sortNum", "90").getRspDataStr("retCode"));
			// After the update sets sort number 90, 990002 comes first.
			assertEquals("990002 990001 ", areas(post("pcmc", "syspubarea", "queryArea", "areaName", "测试")));
			assertEquals("测试新区", ParameterService.getAreaDataOptions().get("990002"));
			// Updating a number with no row is answered with 300.
			assertEquals("300", post("pcmc", "syspubarea", "updateArea", "areaNo", "990009", "areaName", "无").getRspDataStr("retCode"));

			// Repeating paramp deletes both areas in one request, and the cache no longer holds
			// them afterwards.
			assertEquals("200", post("pcmc", "syspubarea", "delArea", new Element("paramp").setText("990001"), new Element("paramp").setText("990002")).getRspDataStr("retCode"));
			assertEquals("0", value("select count(*) from sys_pub_area where area_no like '99%'"));
			assertNull(ParameterService.getAreaDataObj("990001"));
		} finally {
			execute("delete from sys_pub_area where area_no like '99%'");
			ParameterService.refreshArea();
		}
	}

	@Test
	public void areasAreImportedFromASheetAndExported() throws Exception {
		start();
		login("admin", "admin123");
		try {
			// Columns are number, name, sort, head-office flag, headquarters flag, indent and
			// organization string, with numbers written as numeric cells.
			Element file = upload(9301, "up", "xls", bytes(fill(sheet("header"), new Object[] { 990011, "导入一区", 11, 0, 1, 2, "0001" },
					new Object[] { 990012, "北京", 12, 0, 0, 0, "" }, new Object[] { 990013, "导入三区", 13, 1, 0, 0, "" })));
			PkgUtil imp = post("pcmc", "syspubarea", "area_import", file);
			assertEquals("300", imp.getRspDataStr("retCode"));
			// One of three rows is rejected; the final query shows 990012 is the one not stored.
			assertEquals("2条数据导入成功,1条数据未导入成功", imp.getRspDataStr("retMessage"));
			// concat_ws joins the stored columns with spaces for one comparison.
			assertEquals("导入一区 11 0 1 2 0001", value("select concat_ws(' ', area_name, sort_num, ho_flag, hq_flag, tab_space, org_str) from sys_pub_area where area_no = '990011'"));
			assertEquals("区域编号 区域名称 排序 总行标志 总部标志 缩进 机构 \n", Sheets.download(post("pcmc", "syspubarea", "downLoadAreaTemplate")));
			// The export filters on a name part shared by 990011 and 990013 only; the empty
			// organization cell of 990013 leaves two spaces before the line end.
			assertEquals("区域编号 区域名称 排序 总行标志 总部标志 缩进 机构 \n990011 导入一区 11 0 1 2 0001 \n990013 导入三区 13 1 0 0  \n",
					Sheets.download(post("pcmc", "syspubarea", "area_export", "areaName", "导入")));
			assertEquals("990011,990013", value("select group_concat(area_no order by area_no) from sys_pub_area where area_no like '99%'"));
		} finally {
			execute("delete from sys_pub_area where area_no like '99%'");
			execute("delete from sys_file where fileid = 9301");
			ParameterService.refreshArea();
		}
	}
}
