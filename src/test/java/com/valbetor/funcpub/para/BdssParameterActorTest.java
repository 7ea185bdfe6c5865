/*
 * Covers dictionary parameters in knp_para under the main class zz, where each group has a header
 * row with code % followed by its entries. The first test adds a header, saves entries, lists,
 * updates, refreshes ParameterService's dictionary cache and deletes. The second imports a sheet
 * of headers, downloads the template and exports. Each finally deletes every zz row, and the first
 * also refreshes the dictionary cache so it does not keep the test entries. list joins the paracd
 * of each Record, each followed by a space.
 */
package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.Test;

public class BdssParameterActorTest {

	private static String list(PkgUtil rsp, String field) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText(field)).append(' ');
		return s.toString();
	}

	/**
	 * One entry as a Record with code, name and sort number, the form addSysParam1 reads from the
	 * request.
	 */
	private static Element entry(String paracd, String parana, String sortno) {
		Element r = new Element("Record");
		r.addContent(new Element("paracd").setText(paracd)).addContent(new Element("parana").setText(parana));
		return r.addContent(new Element("sortno").setText(sortno));
	}

	@Test
	public void dictionariesAreAddedListedUpdatedRefreshedAndDeleted() throws Exception {
		start();
		login("admin", "admin123");
		try {
			// Before anything is added, the cache returns an empty map for this main and sub
			// class.
			assertEquals("{}", ParameterService.getDictDataOptions("zz,color").toString());
			assertEquals("200", post("pcmc", "sysparam", "addSysParam", "subscd", "zz", "paratp", "color", "parana", "颜色").getRspDataStr("retCode"));
			// Adding the same main and sub class again is refused with this message.
			assertEquals("参数主类和次类已存在！", post("pcmc", "sysparam", "addSysParam", "subscd", "zz", "paratp", "color", "parana", "x").getRspDataStr("retMessage"));
			PkgUtil save = post("pcmc", "sysparam", "addSysParam1", "subscd", "zz", "paratp", "color",
					entry("R", "红", "1"), entry("G", "绿", "2"), entry(" ", "blank code is skipped", "3"));
			assertEquals("200", save.getRspDataStr("retCode"));

			// The header row, with code %, is listed ahead of the entries.
			assertEquals("% R G ", list(post("pcmc", "sysparam", "queryParamHeader", "subscd1", "zz"), "paracd"));
			PkgUtil group = post("pcmc", "sysparam", "querySysParam1", "subscd", "zz", "paratp", "color");
			assertEquals("R G ", list(group, "paracd"));
			assertEquals("zz", group.getRspDataStr("subscd1"));
			// paramp1 joins the main and sub class with a hyphen.
			assertEquals("% R G ", list(post("pcmc", "sysparam", "querySysParam", "paramp1", "zz-color"), "paracd"));

			PkgUtil upd = post("pcmc", "sysparam", "updateSysParam", "subscd", "zz", "paratp", "color", "paracd", "R", "parana", "大红", "paradt", "2030-01-01", "sortno", "3");
			assertEquals("200", upd.getRspDataStr("retCode"));
			assertEquals("大红 2030-01-01", value("select concat(parana, ' ', paradt) from knp_para where subscd = 'zz' and paracd = 'R'"));
			// Updating a code that has no row is answered with 300.
			assertEquals("300", post("pcmc", "sysparam", "updateSysParam", "subscd", "zz", "paratp", "color", "paracd", "B", "parana", "蓝").getRspDataStr("retCode"));

			// the dictionary cache serves the entries (not the header) once refreshed
			assertEquals("{}", ParameterService.getDictDataOptions("zz,color").toString());
			assertEquals("200", post("pcmc", "sysparam", "refreshData").getRspDataStr("retCode"));
			assertEquals("{G=绿, R=大红}", ParameterService.getDictDataOptions("zz,color").toString());

			// zz-color-G deletes one entry, leaving the header and R, which gives the count of 2;
			// paramp zz alone then removes every row of the main class.
			assertEquals("200", post("pcmc", "sysparam", "delSysParam", "paramp", "zz-color-G").getRspDataStr("retCode"));
			assertEquals("2", value("select count(*) from knp_para where subscd = 'zz'"));
			post("pcmc", "sysparam", "delSysParam", "paramp", "zz");
			assertEquals("0", value("select count(*) from knp_para where subscd = 'zz'"));
		} finally {
			execute("delete from knp_para where subscd = 'zz'");
			ParameterService.refreshDict();
		}
	}

	@Test
	public void dictionariesAreImportedFromASheetAndExported() throws Exception {
		start();
		login("admin", "admin123");
		try {
			// The third row repeats zz/size, so one of the three rows is rejected and the import
			// answers 300.
			Element file = upload(9201, "up", "xls", bytes(fill(sheet("header"), new Object[] { "zz", "size", "尺寸" }, new Object[] { "zz", "shape", "形状" },
					new Object[] { "zz", "size", "again" })));
			PkgUtil imp = post("pcmc", "sysparam", "importSysParam", file);
			assertEquals("300", imp.getRspDataStr("retCode"));
			assertEquals("2条数据导入成功,1条数据未导入成功", imp.getRspDataStr("retMessage"));
			// Sheets.download joins each row's cells with spaces, one line per row.
			assertEquals("主类 次类 名称 \n", Sheets.download(post("pcmc", "sysparam", "downLoadSysParamTemplate")));
			// Imported headers get code %, value 1 and sort 0, and are listed by sub class, shape
			// before size.
			assertEquals("主类 次类 代码 名称 值 排序 \nzz shape % 形状 1 0 \nzz size % 尺寸 1 0 \n",
					Sheets.download(post("pcmc", "sysparam", "exportSysParam", "subscd1", "zz")));
			assertEquals("形状 尺寸", value("select group_concat(parana order by paratp separator ' ') from knp_para where subscd = 'zz' and paracd = '%'"));

			// A file with the txt extension is refused with the format message.
			PkgUtil txt = post("pcmc", "sysparam", "importSysParam", upload(9202, "up", "txt", "x".getBytes()));
			assertEquals("请选择格式为.xls或者.xlsx的文件导入!", txt.getRspDataStr("retMessage"));
		} finally {
			execute("delete from knp_para where subscd = 'zz'");
			execute("delete from sys_file where fileid in (9201, 9202)");
		}
	}
}
