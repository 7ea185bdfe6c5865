/*
 * Builds a five-row template sheet in memory, parses it with ExcelTemplateParse into blocks and
 * fills it with ExcelDataPersister. The resulting cells are then read back as one string. Three
 * cases are covered: fixed data with a list of loop items, a loop block with no items (which
 * throws), and a sized loop with no fixed data, where the loop list goes to its own sheet.
 */
package com.valbetor.funcpub.excel;

import static org.junit.Assert.*;

import com.valbetor.funcpub.excel.bean.ExcelData;
import com.valbetor.funcpub.excel.bean.ExcelTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;

/** A template with a fixed block and a <loop> block, parsed and filled. */
public class ExcelTemplateParseTest {

	/**
	 * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException, and a
	 * non-String key throws ClassCastException.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Workbook workbook(String loop) {
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// The rows are: a title field, the loop start tag passed in, the repeated row with a qty
		// default of 0, the loop end tag and a footer.
		String[][] rows = { { "${title}" }, { loop }, { "${name}", "${qty, defaults=0}" }, { "</loop>" }, { "合计" } };
		for (int r = 0; r < rows.length; r++) {
			sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) sheet.getRow(r).createCell(c).setCellValue(rows[r][c]);
		}
		return wb;
	}

	@Test
	public void fixedFieldsAreFilledOnceAndTheLoopBlockIsRepeatedPerItem() {
		Workbook wb = workbook("<loop reference=\"items\">");
		Sheet sheet = wb.getSheetAt(0);
		ExcelTemplate template = new ExcelTemplateParse(wb).parse(0);
		assertEquals(3, template.getBlock().size());
		// Block 1 is the loop, and its reference attribute names the dynamic data key "items".
		assertEquals("items", template.getBlock().get(1).getLoopAttribute().getReference());
		// The defaults value comes from the "defaults=0" part of the qty placeholder.
		assertEquals("0", template.getBlock().get(1).getDataMap().get("qty").getAttribute().getDefaults());

		ExcelData fixed = new ExcelData();
		fixed.putStaticData(map("title", "清单"));
		Map<String, List<String>> dynamic = new HashMap<String, List<String>>();
		dynamic.put("items", Arrays.asList("a", "b"));
		fixed.putDynamicDataMap(dynamic);
		List<ExcelData> items = new ArrayList<ExcelData>();
		for (String[] item : new String[][] { { "笔", "2" }, { "纸", "5" } }) {
			ExcelData d = new ExcelData();
			d.putStaticData(map("name", item[0], "qty", item[1]));
			items.add(d);
		}
		new ExcelDataPersister(wb).export(template, fixed, items);
		StringBuilder out = new StringBuilder();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			// Each row gives at most its first two cells as "cell0," + "cell1", and reading stops
			// at the first missing cell. Every row up to getLastRowNum must exist, or getRow
			// returns null.
			for (int c = 0; c < 2 && sheet.getRow(r).getCell(c) != null; c++) out.append(sheet.getRow(r).getCell(c).getStringCellValue()).append(c == 0 ? "," : "");
			out.append('|');
		}
		// Each item repeats the three-row block with its tag rows blanked, so two items give 1 + 2
		// × 3 + 1 = 8 rows: the title, then blank, item, blank twice, then the footer.
		assertEquals("清单,|,|笔,2|,|,|纸,5|,|合计,|", out.toString());
		try {
			Workbook other = workbook("<loop reference=\"items\">");
			// A template with a loop block and an empty item list must fail rather than write an
			// empty block.
			new ExcelDataPersister(other).export(new ExcelTemplateParse(other).parse(0), fixed, Collections.<ExcelData> emptyList());
			fail();
		} catch (RuntimeException e) {
			assertEquals("Excel模板中存在循环块，但无循环数据", e.getMessage());
		}
		// without fixed data each loop list fills its own sheet
		Workbook sized = workbook("<loop reference=\"items\" size=\"2\">");
		new ExcelDataPersister(sized).export(new ExcelTemplateParse(sized).parse(0), null, Collections.singletonList(items));
		// The second item, 纸, lands at row 5 of sheet 1, the same row it took in the first filled
		// layout.
		assertEquals("纸", sized.getSheetAt(1).getRow(5).getCell(0).getStringCellValue());
	}
}
