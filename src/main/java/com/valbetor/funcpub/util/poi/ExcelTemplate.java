/*
 * Fills spreadsheet templates with data and reads filled spreadsheets back into Maps or beans.
 * initialize scans a template sheet for cells whose text starts with "$" (fixed values, written
 * once) or "#" (dynamic values, repeated per record) and records each as an ExcelTemplateBean
 * keyed by the marker without its prefix. The export methods load the template through
 * createWorkbook, write the fixed values, then write one row per record, pushing the rows below
 * down as records are added, and save the result to outputFile. shiftNum and the bean collections
 * describe only the sheet being processed, so initialize must run on a sheet before any fill
 * method touches it. The import methods reuse the template's marker positions to map each column
 * of a data sheet onto a key or property name.
 */
package com.valbetor.funcpub.util.poi;

import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConstructorUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;

@SuppressWarnings({ "unused", "unchecked" })
/**
 * EXCEL模板导出
 */
public class ExcelTemplate {

	private Log log = new Log(ExcelTemplate.class.getName());

	/***
	 * 每个sheet的最大行数不能超过50000
	 */
	public static final int maxRow = 50000;

	// Template path loaded by createWorkbook; it may omit the extension, in which case
	// initWorkbook tries ".xls" first and then ".xlsx".
	private String templateFile;
	public static final String EXCEL_2003_EXTENSION = ".xls";
	public static final String EXCEL_2007_EXTENSION = ".xlsx";

	// Target path for exports and source path for the String-based imports; generate and
	// generateObject append the template's extension when neither suffix appears in it.
	private String outputFile;
	// Set by initWorkbook to the extension of the file actually opened; the fill methods use it to
	// pick the matching rich-text class, so a workbook must be loaded before any fill runs.
	private String fileExtension;

	// Key is the marker text without its first character, so "#name" and "$name" share the key
	// "name" and the later cell in scan order replaces the earlier one.
	private Map<String, ExcelTemplateBean> templateBeanMap = null;
	// Dynamic markers in row-major scan order; the row of the first one is where Element-based
	// record rows start.
	private List<ExcelTemplateBean> templateBeanListDynamic;
	private List<ExcelTemplateBean> templateBeanListFixed;
	private Workbook workbook = null;

	// Number of rows inserted by shiftDown on the current sheet, added to template row indexes so
	// the dynamic row is still found after rows move; it is reset to 0 after each sheet.
	private int shiftNum = 0;
	private final String FIXED_FLAG = "$";
	private final String DYNAMIC_FLAG = "#";

	public ExcelTemplate() {

	}

	// Builds empty marker collections only; nothing is read until createWorkbook or one of the
	// generate/import methods runs.
	public ExcelTemplate(String templateFile, String outputFile) {
		this.templateFile = templateFile;
		this.outputFile = outputFile;
		templateBeanMap = new HashMap<String, ExcelTemplateBean>();
		templateBeanListDynamic = new ArrayList<ExcelTemplateBean>();
		templateBeanListFixed = new ArrayList<ExcelTemplateBean>();
	}

	public String getOutputFile() {
		return outputFile;
	}

	// Every public generate and import method calls this first, so each run starts from a freshly
	// read template rather than one changed by an earlier fill.
	public void createWorkbook() throws IOException {
		workbook = initWorkbook(templateFile);
	}

	// The format is chosen case-insensitively from the trimmed name. A name with neither suffix is
	// retried as name+".xls", and on FileNotFoundException as name+".xlsx"; a failure of that
	// second try is wrapped in IOException. For example, "report" is opened as "report.xls" and,
	// if that file is absent, as "report.xlsx".
	private Workbook initWorkbook(String fileName) throws IOException {

		Workbook workbook = null;

		FileInputStream fis = null;
		try {
			if (fileName.trim().toLowerCase().endsWith(EXCEL_2003_EXTENSION)) {

				fis = new FileInputStream(fileName);
				workbook = new HSSFWorkbook(fis);
				fileExtension = EXCEL_2003_EXTENSION;

			} else if (fileName.trim().toLowerCase().endsWith(EXCEL_2007_EXTENSION)) {

				fis = new FileInputStream(fileName);
				workbook = new XSSFWorkbook(fis);
				fileExtension = EXCEL_2007_EXTENSION;
			} else {
				try {

					fis = new FileInputStream(fileName + EXCEL_2003_EXTENSION);
					workbook = new HSSFWorkbook(fis);
					fileExtension = EXCEL_2003_EXTENSION;
				} catch (FileNotFoundException e) {

					try {
						fis = new FileInputStream(fileName + EXCEL_2007_EXTENSION);
						workbook = new XSSFWorkbook(fis);
						fileExtension = EXCEL_2007_EXTENSION;

					} catch (Exception e2) {
						throw new IOException(e2);
					}
				}
			}
		} finally {

			// The workbook constructors read the whole stream, so closing it here does not affect
			// the returned workbook.
			if (fis != null) {
				fis.close();
			}
		}
		return workbook;
	}

	// The format is taken only from the file's name: ".xls" gives HSSF, ".xlsx" gives XSSF, and
	// any other name raises a RuntimeException. There is no extension fallback here.
	private Workbook initWorkbook(BimisFile file) throws Exception {

		Workbook workbook = null;
		InputStream is = null;
		String filename = file.getName();
		try {
			is = file.getFileDataAsStream();
			if (filename.toLowerCase().endsWith(EXCEL_2003_EXTENSION)) {

				workbook = new HSSFWorkbook(is);
				fileExtension = EXCEL_2003_EXTENSION;

			} else if (filename.toLowerCase().endsWith(EXCEL_2007_EXTENSION)) {

				workbook = new XSSFWorkbook(is);
				fileExtension = EXCEL_2007_EXTENSION;
			} else {
				throw new RuntimeException("不支持类型！" + filename);
			}

		} finally {

			if (is != null) {
				is.close();
			}
		}

		return workbook;
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	// Relies on templateBeanListFixed as left by the last initialize call, so that call must have
	// scanned this same sheet.
	public void fillFirmInfo(Sheet sheet, Element firmInfo) {
		generateTitleDatasClearNull(firmInfo, workbook, sheet);
	}

	// Sheet j of the template receives the j-th entry of each list, or null when a list is null or
	// shorter. For example, with three sheets and two data lists, the third sheet is only
	// rescanned and, if it has a firm-info entry, given its fixed values.
	public void generate(List<List<Element>> sheetDynamicDataList, List<Element> sheetFirmInfoList) throws Exception {

		FileOutputStream fileOut = null;
		try {

			int sheetDynamicDataListSize = 0, sheetFirmInfoListSize = 0;

			if (sheetDynamicDataList != null)
				sheetDynamicDataListSize = sheetDynamicDataList.size();
			if (sheetFirmInfoList != null)
				sheetFirmInfoListSize = sheetFirmInfoList.size();
			createWorkbook();

			int len = workbook.getNumberOfSheets(), j;
			for (j = 0; j < len; j++) {
				Sheet sheet = workbook.getSheetAt(j);
				generate(sheet, sheetDynamicDataListSize - 1 >= j ? sheetDynamicDataList.get(j) : null, sheetFirmInfoListSize - 1 >= j ? sheetFirmInfoList.get(j) : null);
				// Marker rows are measured per sheet, so inserts made on one sheet must not offset
				// the next.
				shiftNum = 0;
			}

			// ".xls" is a substring of ".xlsx", so this really tests whether ".xls" appears
			// anywhere in the path. For example, "out" with an .xlsx template becomes "out.xlsx".
			if ((outputFile.toLowerCase().indexOf(EXCEL_2003_EXTENSION) == -1) && (outputFile.toLowerCase().indexOf(EXCEL_2007_EXTENSION) == -1)) {
				outputFile += fileExtension;
			}
			fileOut = new FileOutputStream(outputFile);
			workbook.write(fileOut);
		} finally {
			if (fileOut != null) {
				fileOut.close();
			}
		}
	}

	// Fixed values are written before any record rows because generateTitleDatasClearNull uses raw
	// template row indexes, which are correct only while shiftNum is still 0.
	private void generate(Sheet sheet, List<Element> dynamicDataList, Element firmInfo) {

		initialize(sheet);
		if (firmInfo != null) {

			generateTitleDatasClearNull(firmInfo, workbook, sheet);
		}
		if (dynamicDataList != null) {

			for (Element dataEle : dynamicDataList) {
				// Each data element contributes its "Record" children as one run of rows.
				generateContentDatasClearNull(dataEle.getChildren("Record"), sheet);
			}
		}
	}

	// Copies rows, row heights, column widths, cell styles, values and merged regions cell by
	// cell. Numeric and string values are copied as they are; every other type goes through
	// setTextValue, so formulas arrive as text of their cached results. Styles are assigned from
	// the source cells, not cloned.
	@SuppressWarnings("deprecation")
	private void copySheet(Sheet fromSheet, Sheet toSheet) {
		Row fRow;
		Cell fCell;
		Row tRow;
		Cell tCell;

		int rows = fromSheet.getLastRowNum() + 1;
		for (int i = 0; i < rows; i++) {
			fRow = fromSheet.getRow(i);
			if (fRow == null) {
				continue;
			}
			tRow = toSheet.createRow(i);
			tRow.setHeight(fRow.getHeight());
			for (int j = 0; j < fRow.getLastCellNum(); j++) {

				fCell = fRow.getCell(j);
				if (fCell == null) {
					continue;
				}
				tCell = tRow.createCell(j);
				toSheet.setColumnWidth(j, fromSheet.getColumnWidth(j));
				tCell.setCellStyle(fCell.getCellStyle());
				tCell.setCellType(fCell.getCellType());

				switch (fCell.getCellType()) {
					case Cell.CELL_TYPE_NUMERIC:
						tCell.setCellValue(fCell.getNumericCellValue());
						tCell.setCellType(Cell.CELL_TYPE_NUMERIC);
						break;
					case Cell.CELL_TYPE_STRING:
						tCell.setCellValue(fCell.getRichStringCellValue());
						tCell.setCellType(Cell.CELL_TYPE_STRING);
						break;
					default: {

						setTextValue(fCell, tCell);
						break;
					}

				}

			}
		}

		// Merged regions are added at the same addresses, since rows and columns keep their
		// indexes in the copy.
		int num = fromSheet.getNumMergedRegions();

		for (int i = 0; i < num; i++) {
			CellRangeAddress region = fromSheet.getMergedRegion(i);
			toSheet.addMergedRegion(region);
		}

	}

	/**
	 * 按模板动态字段逐行填充记录，字段不存在或为空时不写入数值
	 *
	 * @param exportObjects
	 * @param sheet
	 */
	@SuppressWarnings("deprecation")
	private void generateContentDatasClearNull(List<Element> exportObjects, Sheet sheet) {

		if ((exportObjects == null) || (exportObjects.size() <= 0))
			return;
		// Records start at the first dynamic marker's row plus the rows already inserted; with no
		// dynamic markers, get(0) throws IndexOutOfBoundsException.
		int startRowIndex = templateBeanListDynamic.get(0).getRowIndex() + shiftNum;
		Cell cell = null;
		Row row = null;

		List<Element> recordEle = null;

		int index = 0;
		String field = null;
		Element fieldEle = null;
		String fieldValue = null;
		for (Element dataEle : exportObjects) {

			row = sheet.getRow(startRowIndex);

			// continue skips the increments at the end of the loop, so the next record targets the
			// same row index.
			if (row == null) {

				log.logDebug("行为空：rowIndex=" + startRowIndex);
				continue;
			}
			for (ExcelTemplateBean model : templateBeanListDynamic) {

				field = model.getField();
				if (StringUtil.isNullOrEmpty(field))
					continue;

				// Drops the "#" prefix to get the child element name; for example, the marker
				// "#amount" reads the child "amount".
				field = field.substring(1);
				fieldEle = dataEle.getChild(field);
				if (fieldEle != null)
					fieldValue = fieldEle.getTextTrim();
				else {
					fieldValue = null;
				}
				cell = row.getCell(model.getColumnIndex());
				if (cell == null)
					continue;
				// Numeric template cells receive the parsed double, and text that is not a number
				// throws NumberFormatException. Empty values leave the template value in place,
				// while text cells are always overwritten, with null text included.
				if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {

					if (!StringUtil.isObjNullOrEmpty(fieldValue))
						cell.setCellValue(Double.parseDouble(fieldValue));
				} else {
					if (fileExtension.endsWith(EXCEL_2007_EXTENSION)) {
						cell.setCellValue(new XSSFRichTextString(fieldValue));

					} else {
						cell.setCellValue(new HSSFRichTextString(fieldValue));
					}
				}

			}

			// shiftDown moves the filled row down one and leaves a copy of it in its place, so
			// after startRowIndex++ the next record overwrites the moved row while earlier records
			// stay above it. The last record skips the shift, so no spare row remains.
			if ((index + 1) < exportObjects.size()) {
				shiftDown(sheet, startRowIndex, sheet.getLastRowNum(), 1);
			}

			startRowIndex++;
			index++;

		}

	}

	// Variant keyed by element names through templateBeanMap: the start row comes from the marker
	// matching the first child of the first record, and each child is then written to its marker's
	// column.
	@SuppressWarnings("deprecation")
	private void generateContentDatas(List<Element> exportObjects, Sheet sheet) {

		ExcelTemplateBean templateBean = null;
		if ((exportObjects == null) || (exportObjects.size() <= 0))
			return;

		List<Element> recordList = exportObjects.get(0).getChildren();
		String key = recordList.get(0).getName();
		templateBean = this.templateBeanMap.get(key);

		if (templateBean == null) {
			log.logWarn("模板中找不到动态表格参数： #" + key);
			return;
		}

		int startRowIndex = templateBean.getRowIndex() + shiftNum;
		Cell cell = null;
		Row row = null;
		String content = "";

		List<Element> recordEle = null;
		int index = 0;

		for (Element dataEle : exportObjects) {

			recordEle = dataEle.getChildren();

			for (Element ele : recordEle) {

				templateBean = this.templateBeanMap.get(ele.getName());

				if (templateBean == null) {
					log.logWarn("模板中找不到动态表格参数： #" + ele.getName());
					continue;
				}

				// The leading space does not stop numeric parsing, because Double.parseDouble
				// ignores surrounding whitespace.
				content = " " + StringUtil.filterNull(ele.getTextTrim());

				row = sheet.getRow(startRowIndex);

				if (row == null) {

					log.logDebug("行为空：rowIndex=" + startRowIndex);

					continue;
				}

				cell = row.getCell(templateBean.getColumnIndex());
				if (cell == null)
					continue;
				if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {

					if (!StringUtil.isObjNullOrEmpty(content))
						cell.setCellValue(Double.parseDouble(content));
				} else {
					if (fileExtension.endsWith(EXCEL_2007_EXTENSION)) {
						cell.setCellValue(new XSSFRichTextString(content));

					} else {
						cell.setCellValue(new HSSFRichTextString(content));
					}
				}

			}

			if ((index + 1) < exportObjects.size()) {
				shiftDown(sheet, startRowIndex, sheet.getLastRowNum(), 1);
			}

			startRowIndex++;
			index++;

		}

	}

	/**
	 * 将单元格的值（公式取其缓存结果）以文本写入目标单元格
	 */
	private static void setTextValue(Cell from, Cell to) {
		// The target is switched to string type first so the calls below store text.
		to.setCellType(Cell.CELL_TYPE_STRING);
		// For a formula cell the type of its last cached result decides the branch. Numbers go
		// through Double.toString, so a cached 3 becomes "3.0".
		int valueType = from.getCellType() == Cell.CELL_TYPE_FORMULA ? from.getCachedFormulaResultType() : from.getCellType();
		if (valueType == Cell.CELL_TYPE_BOOLEAN) {
			to.setCellValue(from.getBooleanCellValue() + "");
		} else if (valueType == Cell.CELL_TYPE_NUMERIC) {
			to.setCellValue(from.getNumericCellValue() + "");
		} else {
			to.setCellValue(from.getRichStringCellValue());
		}
	}

	// Moves rows thisrow..lastrow down by shiftcount, then rebuilds each vacated row from the row
	// shiftcount below it: its single-row merges, values and styles. For example, with thisrow=5,
	// lastrow=9 and shiftcount=1, rows 5–9 become 6–10 and row 5 is rebuilt from row 6.
	private void shiftDown(Sheet sheet, int thisrow, int lastrow, int shiftcount) {
		// The true flag copies row heights with the moved rows, and the false flag leaves the
		// vacated rows' heights as they were.
		sheet.shiftRows(thisrow, lastrow, shiftcount, true, false);
		shiftNum += shiftcount;
		for (int i = 0; i < shiftcount; i++) {
			Row row = sheet.getRow(thisrow);
			if (row == null) {
				row = sheet.createRow(thisrow);
			}

			// This is the original row at its new position, the source for the copy.
			Row oldRow = sheet.getRow(thisrow + shiftcount);

			Vector<CellRangeAddress> regs = findRegion(sheet, oldRow);
			for (int n = 0; n < regs.size(); n++) {
				CellRangeAddress region = regs.get(n);
				sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), region.getFirstColumn(), region.getLastColumn()));
			}

			// A cell is created for every index below the source's last cell number; where the
			// source cell is absent, the new cell stays blank and unstyled.
			for (int c = 0; c < oldRow.getLastCellNum(); c++) {
				Cell oldcell = oldRow.getCell(c);
				Cell cell = row.createCell(c);

				if (oldcell != null) {
					switch (oldcell.getCellType()) {
						case Cell.CELL_TYPE_NUMERIC:
							cell.setCellValue(oldcell.getNumericCellValue());
							cell.setCellType(Cell.CELL_TYPE_NUMERIC);
							break;
						case Cell.CELL_TYPE_STRING:
							cell.setCellValue(oldcell.getRichStringCellValue());
							cell.setCellType(Cell.CELL_TYPE_STRING);
							break;
						default:
							setTextValue(oldcell, cell);
							break;
					}
					cell.setCellStyle(oldcell.getCellStyle());
				}
			}
			thisrow++;
		}
	}

	// Only merges lying wholly within oldRow's row are returned; merges spanning several rows are
	// left out.
	private Vector<CellRangeAddress> findRegion(Sheet sheet, Row oldRow) {
		Vector<CellRangeAddress> regs = new Vector<CellRangeAddress>();
		int num = sheet.getNumMergedRegions();
		int curRowid = oldRow.getRowNum();
		for (int i = 0; i < num; i++) {
			CellRangeAddress region = sheet.getMergedRegion(i);
			if (region.getFirstRow() == curRowid && region.getFirstRow() == region.getLastRow()) {
				regs.add(region);
			}
		}
		return regs;
	}

	@SuppressWarnings("deprecation")
	private static void copyRow(Workbook workbook, Sheet worksheet, int sourceRowNum, int destinationRowNum) {
		// Get the source / new row
		Row newRow = worksheet.getRow(destinationRowNum);
		Row sourceRow = worksheet.getRow(sourceRowNum);

		// If the destination row exists, clear its cells, else create a new row
		if (newRow != null) {
			Iterator<Cell> it = newRow.cellIterator();
			while (it.hasNext()) {
				newRow.removeCell(it.next());
			}

		} else {
			newRow = worksheet.createRow(destinationRowNum);
		}

		// Loop through source columns to add to new row
		for (int i = 0; i < sourceRow.getLastCellNum(); i++) {
			// Grab a copy of the old/new cell
			Cell oldCell = sourceRow.getCell(i);
			Cell newCell = newRow.createCell(i);

			// If the old cell is null jump to next cell
			if (oldCell == null) {
				newCell = null;
				continue;
			}

			// Copy style from old cell and apply to new cell
			CellStyle newCellStyle = workbook.createCellStyle();
			// A new style is added to the workbook for every copied cell.
			newCellStyle.cloneStyleFrom(oldCell.getCellStyle());
			newCell.setCellStyle(newCellStyle);

			// If there is a cell comment, copy
			if (oldCell.getCellComment() != null) {
				newCell.setCellComment(oldCell.getCellComment());
			}

			// If there is a cell hyperlink, copy
			if (oldCell.getHyperlink() != null) {
				newCell.setHyperlink(oldCell.getHyperlink());
			}

			// Set the cell data type
			newCell.setCellType(oldCell.getCellType());

			// Set the cell data value
			switch (oldCell.getCellType()) {
				case Cell.CELL_TYPE_BLANK:
					// A blank source cell reads as an empty string.
					newCell.setCellValue(oldCell.getStringCellValue());
					break;
				case Cell.CELL_TYPE_BOOLEAN:
					newCell.setCellValue(oldCell.getBooleanCellValue());
					break;
				case Cell.CELL_TYPE_ERROR:
					newCell.setCellErrorValue(oldCell.getErrorCellValue());
					break;
				case Cell.CELL_TYPE_FORMULA:
					newCell.setCellFormula(oldCell.getCellFormula());
					break;
				case Cell.CELL_TYPE_NUMERIC:
					newCell.setCellValue(oldCell.getNumericCellValue());
					break;
				case Cell.CELL_TYPE_STRING:
					newCell.setCellValue(oldCell.getRichStringCellValue());
					break;
				default:
					break;
			}
		}

		// Iterate over all merged regions to create same merged regions
		for (int i = 0; i < worksheet.getNumMergedRegions(); i++) {
			CellRangeAddress cellRangeAddress = worksheet.getMergedRegion(i);
			if (cellRangeAddress.getFirstRow() == sourceRow.getRowNum()) {
				// The region keeps its row span; for example, rows 4–5 and columns 0–2, copied to
				// row 7, become rows 7–8 and columns 0–2.
				CellRangeAddress newCellRangeAddress = new CellRangeAddress(newRow.getRowNum(), (newRow.getRowNum() + (cellRangeAddress.getLastRow() - cellRangeAddress.getFirstRow())),
						cellRangeAddress.getFirstColumn(), cellRangeAddress.getLastColumn());
				worksheet.addMergedRegion(newCellRangeAddress);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void generateTitleDatasClearNull(Element exportInfo, Workbook wb, Sheet sheet) {

		if (exportInfo == null)
			return;

		Cell cell = null;
		String field = null;
		Element ele = null;
		String value = null;
		for (ExcelTemplateBean model : templateBeanListFixed) {

			// The row and cell exist because initialize found the marker there, at the unshifted
			// template position.
			cell = sheet.getRow(model.getRowIndex()).getCell(model.getColumnIndex());
			field = model.getField();
			if (StringUtil.isNullOrEmpty(field))
				continue;
			field = field.substring(1);
			ele = exportInfo.getChild(field);
			if (ele != null) {

				value = ele.getTextTrim();
			} else {
				value = null;
			}
			if (cell.getCellType() == Cell.CELL_TYPE_STRING) {

				cell.setCellValue(StringUtil.filterNull(value));
			} else {

				log.logDebug("不支持类型：" + cell.getCellType() + "; rowIndex = " + model.getRowIndex() + ", columnIndex = " + model.getColumnIndex());
			}

		}

	}

	@SuppressWarnings("deprecation")
	private void generateTitleDatas(Element exportInfo, Workbook wb, Sheet sheet) {

		if (exportInfo == null)
			return;

		List<Element> firmList = exportInfo.getChildren();
		ExcelTemplateBean bean = null;
		Cell cell = null;

		for (Element ele : firmList) {

			bean = this.templateBeanMap.get(ele.getName());

			if (bean == null) {
				log.logWarn("模板中找不到：" + ele.getName());
				continue;
			}

			cell = sheet.getRow(bean.getRowIndex()).getCell(bean.getColumnIndex());

			if (cell.getCellType() == Cell.CELL_TYPE_STRING) {

				cell.setCellValue(StringUtil.filterNull(ele.getTextTrim()));
			} else {

				log.logDebug("不支持类型：" + cell.getCellType() + "; rowIndex = " + bean.getRowIndex() + ", columnIndex = " + bean.getColumnIndex());
			}

		}

	}

	// Empties the marker collections so that a rescan does not mix markers from different sheets.
	private void clearBeanMap() {

		if (this.templateBeanMap != null) {

			this.templateBeanMap.clear();
		}

		if (this.templateBeanMap != null) {

			this.templateBeanListDynamic.clear();
		}

		if (this.templateBeanMap != null) {

			this.templateBeanListFixed.clear();
		}

	}

	// Visits each present cell in row-major order, reads its text through getCellValue and
	// registers markers. Blank and formula cells yield null and are skipped. For example, "#qty"
	// at row 3, column 2 becomes a dynamic bean at (3,2) stored under the key "qty".
	private void initialize(Sheet sheet) {

		clearBeanMap();
		int rows = sheet.getLastRowNum() + 1;

		ExcelTemplateBean templateBean = null;

		for (int i = 0; i < rows; i++) {

			Row row = sheet.getRow(i);
			if (row == null)
				continue;

			int cells = row.getLastCellNum();
			for (int j = 0; j < cells; j++) {

				Cell cell = row.getCell(j);
				if (cell == null) {
					continue;

				}

				String value = getCellValue(cell);
				if (StringUtil.isObjNullOrEmpty(value))
					continue;
				if (value.startsWith(DYNAMIC_FLAG)) {

					templateBean = new ExcelTemplateBean();
					templateBean.setField(value);
					templateBean.setFieldType(cell.getCellType() + "");
					templateBean.setRowIndex(row.getRowNum());
					templateBean.setColumnIndex(cell.getColumnIndex());
					templateBean.setIsDynamic(Boolean.TRUE);
					this.templateBeanMap.put(value.substring(1), templateBean);
					this.templateBeanListDynamic.add(templateBean);
				}
				if (value.startsWith(FIXED_FLAG)) {

					templateBean = new ExcelTemplateBean();
					templateBean.setField(value);
					templateBean.setFieldType(cell.getCellType() + "");
					templateBean.setRowIndex(row.getRowNum());
					templateBean.setColumnIndex(cell.getColumnIndex());
					templateBean.setIsDynamic(Boolean.FALSE);
					this.templateBeanMap.put(value.substring(1), templateBean);
					this.templateBeanListFixed.add(templateBean);
				}

			}

		}

	}

	// Same per-sheet loop as generate, but records and title data are Maps or beans, filled
	// through ExcelUtil.setCellValue.
	public void generateObject(List<List<Object>> sheetDynamicDataList, List<Object> sheetFirmInfoList) throws Exception {
		FileOutputStream fileOut = null;
		try {
			int sheetDynamicDataListSize = 0, sheetFirmInfoListSize = 0;
			if (sheetDynamicDataList != null) {
				sheetDynamicDataListSize = sheetDynamicDataList.size();
			}
			if (sheetFirmInfoList != null) {
				sheetFirmInfoListSize = sheetFirmInfoList.size();
			}
			createWorkbook();

			int len = workbook.getNumberOfSheets(), j;
			for (j = 0; j < len; j++) {
				Sheet sheet = workbook.getSheetAt(j);
				SXSSFSheet fileSheet = null;
				generate(sheet, sheetDynamicDataListSize - 1 >= j ? sheetDynamicDataList.get(j) : null, sheetFirmInfoListSize - 1 >= j ? sheetFirmInfoList.get(j) : null);
				shiftNum = 0;
				templateBeanMap.clear();
			}

			if ((outputFile.toLowerCase().indexOf(EXCEL_2003_EXTENSION) == -1) && (outputFile.toLowerCase().indexOf(EXCEL_2007_EXTENSION) == -1)) {
				outputFile += fileExtension;
			}
			fileOut = new FileOutputStream(outputFile);
			workbook.write(fileOut);
		} finally {
			if (fileOut != null) {
				fileOut.close();
			}
		}
	}

	// Copies the template's first sheet into a streaming workbook, fills it and writes it out.
	// ".xlsx" is always appended, so "out.xlsx" becomes "out.xlsx.xlsx". Any existing file at that
	// path is deleted and recreated empty before writing, and dispose removes the streaming
	// workbook's temporary files.
	public void generateObjectForBigData(List<Object> exportObjects, Object exportInfo) throws Exception {
		FileOutputStream fileOut = null;
		SXSSFWorkbook fileWorkbook = null;
		try {
			createWorkbook();
			outputFile += EXCEL_2007_EXTENSION;
			File file = new File(outputFile);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			Sheet tempSheet = workbook.getSheetAt(0);
			fileWorkbook = new SXSSFWorkbook();
			SXSSFSheet fileSheet = (SXSSFSheet) fileWorkbook.createSheet();
			generateForBigData(fileWorkbook, tempSheet, fileSheet, exportObjects, exportInfo);
			templateBeanMap.clear();
			fileOut = new FileOutputStream(outputFile);
			fileWorkbook.write(fileOut);
		} finally {
			if (fileOut != null) {
				fileOut.close();
			}
			if (fileWorkbook != null) {
				fileWorkbook.dispose();
			}
		}
	}

	// Rescans the sheet, writes the title values at their template positions, then adds the record
	// rows.
	private void generate(Sheet sheet, List<Object> dynamicDataList, Object firmInfo) {
		initialize(sheet);
		if (firmInfo != null) {
			generateTitleDatas(firmInfo, workbook, sheet);
		}
		if (dynamicDataList != null) {
			generateContentDataList(dynamicDataList, sheet);
		}
	}

	// Marker positions are read from the template sheet, but values are written into the copied
	// streaming sheet at the same coordinates, so the copy must come before any fill.
	private void generateForBigData(SXSSFWorkbook fileWorkbook, Sheet tempSheet, SXSSFSheet fileSheet, List<Object> dynamicDataList, Object firmInfo) {
		initialize(tempSheet);
		copySheet(tempSheet, fileSheet);
		if (firmInfo != null) {
			generateTitleDatas(firmInfo, fileWorkbook, fileSheet);
		}
		if (dynamicDataList != null) {
			generateContentDataListForBigData(dynamicDataList, fileWorkbook, fileSheet);
		}
	}

	// Only Map records produce cells; other records still trigger the row shift. Record i goes to
	// its marker row + i, and rows and cells are created when absent; for example, a marker on row
	// 4 puts the third record (i=2) on row 6.
	private void generateContentDataListForBigData(List<Object> exportDataList, SXSSFWorkbook fileWorkbook, SXSSFSheet sheet) {
		if (exportDataList == null || exportDataList.isEmpty()) {
			return;
		}
		for (int i = 0; i < exportDataList.size(); i++) {
			Object exportData = exportDataList.get(i);
			int rowIndex = 0;
			int colIndex = 0;

			SXSSFRow row = null;
			if (exportData instanceof Map) {
				Set<String> keySet = ((Map<String, Object>) exportData).keySet();
				for (String key : keySet) {
					ExcelTemplateBean model = templateBeanMap.get(key);
					if (model == null) {
						log.logWarn("模板中找不到动态表格参数： #" + key);
						continue;
					}
					rowIndex = model.getRowIndex() + i;
					colIndex = model.getColumnIndex();

					row = (SXSSFRow) sheet.getRow(rowIndex);
					if (row == null) {
						row = (SXSSFRow) sheet.createRow(rowIndex);
					}
					SXSSFCell cell = (SXSSFCell) row.getCell(colIndex);
					if (cell == null) {
						cell = (SXSSFCell) row.createCell(colIndex);
					}

					String value = "";
					Object valueObj = ((Map<String, Object>) exportData).get(key);
					// Dates are written as "yyyy-MM-dd". Null is skipped. Every other value goes
					// through string concatenation.
					if (valueObj instanceof Date) {
						value = DatetimeUtil.convertDateToStr((Date) valueObj, "yyyy-MM-dd");
					} else {
						value = valueObj == null ? "" : valueObj + "";
					}

					if (StringUtil.isNullOrEmpty(value)) {
						continue;
					}

					// The cell type comes from the template copy, so a numeric template cell needs
					// text Double.parseDouble can read.
					if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
						cell.setCellValue(Double.parseDouble(value));
					} else {
						cell.setCellValue(new XSSFRichTextString(value));
					}
				}
			}
			// rowIndex is the row of the last matched key, or 0 when no key matched.
			if (i < exportDataList.size() - 1) {
				shiftDownForBigata(fileWorkbook, sheet, rowIndex);
			}
		}
	}

	// Walks upward from the last row, copying each row below startRowIndex one row lower, then
	// removes row startRowIndex+1 so it is empty. For example, with start 4 and last 6, it copies
	// 6→7 and 5→6, then removes row 5. Nothing moves when the last row is not below startRowIndex.
	private void shiftDownForBigata(SXSSFWorkbook fileWorkbook, SXSSFSheet sheet, int startRowIndex) {
		int lastRowIndex = sheet.getLastRowNum();
		for (int currIndex = lastRowIndex; currIndex > startRowIndex; currIndex--) {
			copyRow(fileWorkbook, sheet, currIndex, currIndex + 1);
		}
		if (lastRowIndex > startRowIndex) {
			sheet.removeRow(sheet.getRow(startRowIndex + 1));
		}

	}

	// Each Map key or declared field name is looked up in templateBeanMap and written at its
	// marker row + shiftNum. Null or empty Map values leave the template cell as it is. For beans,
	// values are read through PropertyUtils getters, and a failed read or a null value is written
	// as "". getDeclaredFields lists only the runtime class's own fields, not inherited ones.
	private void generateContentDataList(List<Object> dynamicDataList, Sheet sheet) {
		if (dynamicDataList == null || dynamicDataList.isEmpty()) {
			return;
		}

		int startRowIndex = 0;
		Cell cell = null;
		Row row = null;
		String content = "";

		int index = 0;
		for (Object data : dynamicDataList) {

			if (data instanceof Map) {

				Set<String> keySet = ((Map<String, Object>) data).keySet();
				for (String fieldName : keySet) {
					if ("serialVersionUID".equals(fieldName)) {
						continue;
					}
					ExcelTemplateBean model = templateBeanMap.get(fieldName);
					if (model == null) {
						log.logWarn("模板中找不到动态表格参数： #" + fieldName);
						continue;
					}
					startRowIndex = model.getRowIndex() + shiftNum;
					Object fieldValue = ((Map<String, Object>) data).get(fieldName);

					row = sheet.getRow(startRowIndex);
					if (row == null) {
						log.logDebug("行为空：rowIndex=" + startRowIndex);
						continue;
					}
					cell = row.getCell(model.getColumnIndex());
					if (cell == null || StringUtil.isObjNullOrEmpty(fieldValue))
						continue;

					ExcelUtil.setCellValue(cell, fieldValue);
				}
			} else {
				Field[] fields = data.getClass().getDeclaredFields();
				Field.setAccessible(fields, true);
				for (Field field : fields) {

					String fieldName = field.getName();
					String fieldType = field.getType().getName();
					if ("serialVersionUID".equals(fieldName)) {
						continue;
					}
					ExcelTemplateBean model = templateBeanMap.get(fieldName);
					if (model == null) {
						log.logWarn("模板中找不到动态表格参数： #" + fieldName);
						continue;
					}

					startRowIndex = model.getRowIndex() + shiftNum;
					Object fieldValue = null;
					try {
						fieldValue = PropertyUtils.getProperty(data, fieldName);
					} catch (Exception e) {
						fieldValue = "";
					}

					row = sheet.getRow(startRowIndex);
					if (row == null) {
						log.logDebug("行为空：rowIndex=" + startRowIndex);
						continue;
					}
					cell = row.getCell(model.getColumnIndex());
					if (cell == null)
						continue;
					fieldValue = fieldValue == null ? "" : fieldValue;
					
					log.logInfo(fieldName + ":" + fieldValue);
					ExcelUtil.setCellValue(cell, fieldValue);
				}

			}
			// startRowIndex holds the row of the last field processed, which is the record's row
			// when all dynamic markers share one row.
			if ((index + 1) < dynamicDataList.size()) {
				shiftDown(sheet, startRowIndex, sheet.getLastRowNum(), 1);
			}
			index++;
		}
	}

	@SuppressWarnings("deprecation")
	private void generateTitleDatas(Object exportInfo, Workbook wb, Sheet sheet) {

		if (exportInfo == null)
			return;

		if (exportInfo instanceof Map) {

			Set<String> keySet = ((Map<String, Object>) exportInfo).keySet();
			ExcelTemplateBean model = null;
			Cell cell = null;

			for (String key : keySet) {
				if ("serialVersionUID".equals(key)) {
					return;
				}
				model = this.templateBeanMap.get(key);

				if (model == null) {
					log.logWarn("模板中找不到：" + key);
					continue;
				}

				cell = sheet.getRow(model.getRowIndex()).getCell(model.getColumnIndex());
				Object value = ((Map<String, Object>) exportInfo).get(key);
				ExcelUtil.setCellValue(cell, value);
			}

		} else {
			Field[] fields = exportInfo.getClass().getDeclaredFields();
			Field.setAccessible(fields, true);
			ExcelTemplateBean model = null;
			Cell cell = null;

			for (Field field : fields) {
				String fieldName = field.getName();
				if ("serialVersionUID".equals(fieldName)) {
					continue;
				}

				model = this.templateBeanMap.get(fieldName);

				if (model == null) {
					log.logWarn("模板中找不到：" + fieldName);
					continue;
				}

				cell = sheet.getRow(model.getRowIndex()).getCell(model.getColumnIndex());
				try {
					Object value = PropertyUtils.getProperty(exportInfo, fieldName);
					ExcelUtil.setCellValue(cell, value);
				} catch (Exception e) {
					log.logError(e.getMessage());
				}
			}

		}

	}

	// The template comes from templateFile and the data from outputFile, with the same extension
	// fallback; only the first sheet of each is used.
	public <T> List<T> importSimpleExcel(Class<T> clazz) throws Exception {
		createWorkbook();
		Sheet tempSheet = workbook.getSheetAt(0);
		if (tempSheet == null) {
			throw new RuntimeException("读取Excel模板出错！");
		}
		Workbook importWB = initWorkbook(outputFile);
		Sheet sheet = importWB.getSheetAt(0);

		return getResultFromExcel(tempSheet, sheet, clazz);
	}

	// Same import as importSimpleExcel, returned as a single-entry map keyed by the data sheet's
	// name.
	public <T> Map<String, List<T>> importSimpleExcelGetSheetna(Class<T> clazz) throws Exception {
		createWorkbook();
		Sheet tempSheet = workbook.getSheetAt(0);
		if (tempSheet == null) {
			throw new RuntimeException("读取Excel模板出错！");
		}
		Workbook importWB = initWorkbook(outputFile);
		Sheet sheet = importWB.getSheetAt(0);

		List<T> result = getResultFromExcel(tempSheet, sheet, clazz);
		Map<String, List<T>> remap = new HashMap<String, List<T>>();

		remap.put(sheet.getSheetName(), result);
		return remap;
	}

	// Data rows start at the greatest marker row of the template. Each row becomes a new instance
	// of clazz, and column c is named by the marker found at that marker row, column c. For
	// example, markers "#name" at column 0 and "#age" at column 1 turn a row holding "Ann" and 30
	// into name="Ann", age="30". Beans receive the strings through BeanUtils.setProperty, which
	// converts them to the property types.
	public <T> List<T> getResultFromExcel(Sheet tempSheet, Sheet sheet, Class<T> clazz) throws Exception {
		initialize(tempSheet);
		List<T> result = new ArrayList<T>();

		int startRowIndex = getFirstParameterPosition();
		int rowNum = sheet.getLastRowNum() + 1;

		for (int r = (startRowIndex); r < rowNum; r++) {
			Row row = sheet.getRow(r);
			if (row == null)
				continue;
			int columnNum = row.getLastCellNum();
			// Passing null arguments selects the no-argument constructor.
			T obj = (T) ConstructorUtils.invokeConstructor(clazz, null);
			if (obj instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) obj;
				for (int c = 0; c < columnNum; c++) {
					Cell cell = row.getCell(c);
					if (cell == null)
						continue;
					// The lookup uses startRowIndex, not r, so every data row is read against the
					// template row's column layout.
					ExcelTemplateBean etb = this.fieldPositionMap.get((startRowIndex) + "," + c);
					if (etb == null)
						continue;
					String name = etb.getField().substring(1);

					String value = getCellValue(cell);
					map.put(name, value);
				}
				result.add((T) map);
			} else {
				for (int c = 0; c < columnNum; c++) {
					Cell cell = row.getCell(c);
					if (cell == null)
						continue;
					ExcelTemplateBean etb = this.fieldPositionMap.get((startRowIndex) + "," + c);
					if (etb == null)
						continue;
					String name = etb.getField().substring(1);
					String value = getCellValue(cell);
					BeanUtils.setProperty(obj, name, value);
				}
				result.add(obj);
			}
		}
		return result;
	}

	// Same mapping as getResultFromExcel, but the data comes from the given file. The column count
	// is fixed from the data sheet's row at startRowIndex; when that row is absent it is 0, and
	// each row yields an empty object. The bean branch also skips blank cells.
	public <T> List<T> importSimpleExcel(BimisFile file, Class<T> clazz) throws Exception {
		createWorkbook();
		Sheet tempSheet = workbook.getSheetAt(0);
		if (tempSheet == null) {
			throw new RuntimeException("读取Excel模板出错！");
		}
		initialize(tempSheet);
		Workbook importWB = initWorkbook(file);
		List<T> result = new ArrayList<T>();

		Sheet sheet = null;
		int startRowIndex = getFirstParameterPosition();
		int columnNum = 0;
		sheet = importWB.getSheetAt(0);
		if (sheet.getRow(startRowIndex) != null) {
			columnNum = sheet.getRow(startRowIndex).getLastCellNum();
		}
		int rowNum = sheet.getLastRowNum() + 1;

		for (int r = startRowIndex; r < rowNum; r++) {
			Row row = sheet.getRow(r);
			if (row == null)
				continue;
			T obj = (T) ConstructorUtils.invokeConstructor(clazz, null);
			if (obj instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) obj;
				for (int c = 0; c < columnNum; c++) {
					Cell cell = row.getCell(c);
					if (cell == null)
						continue;
					ExcelTemplateBean etb = this.fieldPositionMap.get((startRowIndex) + "," + c);
					if (etb == null)
						continue;
					String name = etb.getField().substring(1);
					String value = getCellValue(cell);
					map.put(name, value);
				}
				result.add((T) map);
			} else {
				for (int c = 0; c < columnNum; c++) {
					Cell cell = row.getCell(c);
					if ((cell == null) || (cell.getCellType() == Cell.CELL_TYPE_BLANK))
						continue;
					ExcelTemplateBean etb = this.fieldPositionMap.get((startRowIndex) + "," + c);
					if (etb == null) {
						// The column letter is correct only for the first 26 columns (c from 0 to
						// 25).
						log.logDebug("模板的第" + (startRowIndex + 1) + "行，第" + (char) ('A' + c) + "列无变量！");
						continue;
					}
					String name = etb.getField().substring(1);
					String value = getCellValue(cell);
					BeanUtils.setProperty(obj, name, value);
				}
				result.add(obj);
			}
		}

		return result;
	}

	// Rebuilds fieldPositionMap from templateBeanMap as "row,col" → bean and returns the largest
	// marker row, or 0 when there are no markers; for example, markers on rows 1 and 3 give 3.
	private int getFirstParameterPosition() {
		this.fieldPositionMap = new HashMap<String, ExcelTemplateBean>();
		int firstRowIndex = 0;
		for (ExcelTemplateBean etb : this.templateBeanMap.values()) {
			int rowIndex = etb.getRowIndex();
			int columnIndex = etb.getColumnIndex();
			String position = rowIndex + "," + columnIndex;
			this.fieldPositionMap.put(position, etb);
			firstRowIndex = etb.getRowIndex() > firstRowIndex ? etb.getRowIndex() : firstRowIndex;
		}
		return firstRowIndex;
	}

	// Null until getFirstParameterPosition runs; holds only markers that survived the shared-key
	// replacement in templateBeanMap.
	private Map<String, ExcelTemplateBean> fieldPositionMap = null;

	// BLANK and FORMULA cells yield null. Date-formatted numbers become "yyyy-MM-dd". Whole
	// numbers are written without a fraction, so 12 becomes "12". Non-null results are trimmed.
	@SuppressWarnings("deprecation")
	private String getCellValue(Cell cell) {
		String value = null;
		int cellType = cell.getCellType();
		switch (cellType) {
			case Cell.CELL_TYPE_BLANK:
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = cell.getBooleanCellValue() + "";
				break;
			case Cell.CELL_TYPE_FORMULA:
				break;
			case Cell.CELL_TYPE_NUMERIC:

				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					Date d = cell.getDateCellValue();
					DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
					value = formater.format(d);
				} else {
					double d = cell.getNumericCellValue();
					// The range check keeps the long cast exact: 12.0 gives "12", while 12.5 gives
					// "12.5" and 1e20 gives "1.0E20".
					value = (d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) ? String.valueOf((long) d) : d + "";
				}
				break;
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			default:
				value = cell.getRichStringCellValue().getString();
				break;

		}
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

	public static void main(String[] args) throws Exception {
		FileUtil.setHomePath("E:\\Work\\acme\\acmeapp\\imps\\web\\WEB-INF\\acme");
	}

}
