/*
 * Fills an Excel template with database query results and writes the filled copy to a temp folder.
 * The template's last sheet holds data-config blocks; the other sheets hold "$field" and "#field"
 * placeholder cells. export loads the workbook and parses both kinds of configuration, caching
 * them per template path in cacheMap. It then builds one SELECT per data-config block, runs it
 * through CommonDao, removes the config sheet, and writes the values into the placeholder cells.
 * Each dynamic record after the first gets an inserted row, and long lists can spread over copies
 * of the sheet. The config sheet must be parsed before it is removed.
 */
package com.valbetor.funcpub.excel.util;

import com.valbetor.funcpub.excel.bean.DataConfigBean;
import com.valbetor.funcpub.excel.bean.ExcelCellBean;
import com.valbetor.funcpub.excel.bean.ExcelExportTemplate;
import com.valbetor.funcpub.excel.bean.ExportConfigBean;
import com.valbetor.funcpub.excel.bean.FieldMap;
import com.valbetor.funcpub.excel.bean.JoinMap;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * excel导出工具类
 */
public class ExcelExportUtil {
	/**
	 * Chooses the POI workbook class: names ending in this (case-insensitive) load as
	 * HSSFWorkbook, and ".xlsx" names load as XSSFWorkbook.
	 */
	public static final String EXCEL_2003_EXTENSION = ".xls";
	public static final String EXCEL_2007_EXTENSION = ".xlsx";

	/**
	 * After the one-character prefix is stripped, the rest of the cell text is the field name,
	 * which is looked up in upper case in the query rows.
	 */
	public static final String STATIC_FLAG = "$";// 静态字段以$开头
	public static final String DYNAMIC_FLAG = "#";// 动态字段以#开头

	/**
	 * These values are compared exactly, case-sensitive, with the data-type cell of each config
	 * block, and are also used as the suffix of the keys "sheetName,static" and
	 * "sheetName,dynamic".
	 */
	public static final String STATIC = "static";// 静态数据类型
	public static final String DYNAMIC = "dynamic";// 动态数据类型
	/**
	 * Written by initWorkbook with the extension of the format it loaded; this is one static value
	 * shared by all callers.
	 */
	private static String fileExtension;
	/**
	 * Names the statement passed to CommonDao; the full SQL text goes along in the parameter map
	 * under "namedsql".
	 */
	private static final String SQL_ID = "com.valbetor.funcpub.mybatis.public.excel.nullNamedSql";
	private static Log log = new Log(ExcelExportUtil.class);
	/**
	 * Maps the templatePath string passed to export to its parsed ExcelExportTemplate, so the same
	 * file reached through two different path strings is parsed and cached twice.
	 */
	private static Map<String, Object> cacheMap = Collections.synchronizedMap(new HashMap<String, Object>());

	private ExcelExportUtil() {
	}

	/**
	 * Drops every cached template so the next export re-reads each template's placeholders and
	 * config sheet.
	 */
	public static void clearMap() {
		if (cacheMap != null) {
			cacheMap.clear();
		}
	}

	/**
	 * Stores null instead of removing the entry; export treats a null value as a cache miss and
	 * re-parses. fileName must equal the templatePath string used in export.
	 */
	public static void clearMap(String fileName) {
		if (cacheMap != null && cacheMap.get(fileName) != null) {
			cacheMap.put(fileName, null);
		}
	}
	
	/**
	 * 获取模板名称，不包含路径
	 * @param templatePath
	 * @return
	 * @description
	 */
	private static String getFileName(String templatePath){
		// Only the platform separator is searched; when none is found lastIndexOf gives -1 and
		// substring(0) keeps the whole string, so "/tmp/a/b.xls" gives "b.xls" and "b.xls" stays
		// "b.xls".
		int i = templatePath.lastIndexOf(File.separator);// 索引到最后一个路径分隔符
		return templatePath.substring(i+1);
	}

	/**
	 * 导出excel到硬盘，页面到达限制则分sheet
	 * @param templatePath 
	 * @param paramMap 
	 * @param pageSize
	 * @return 生成的excel路径及名称
	 * @throws Exception
	 */
	public static String export(String templatePath,
			Map<String, Map<String, Object>> paramMap, int pageSize)
			throws Exception {
		// The workbook is reloaded from disk on every call even on a cache hit, because this copy
		// is changed (config sheet removed, rows inserted) and then written out; only the parsed
		// configuration is cached.
		Workbook wb = initWorkbook(templatePath);

		ExcelExportTemplate eet = new ExcelExportTemplate();
		// 读取模板并缓存到内存
		if (cacheMap != null && cacheMap.get(templatePath) != null) {
			// On a hit the cached row and column indexes are reused; they still match because the
			// workbook is a fresh copy of the same file.
			eet = (ExcelExportTemplate) cacheMap.get(templatePath);
		} else {

			// Must run before removeSheetAt below, since it skips the last sheet by counting
			// sheets.
			List<ExportConfigBean> exportConfigList = readExportConfigList(wb);
			// The last sheet is the data-config sheet; its blocks decide which SQL runs for which
			// sheet.
			List<DataConfigBean> dataConfigList = readDataConfigList(wb
					.getSheetAt(wb.getNumberOfSheets() - 1));

			eet.setTemplateFileName(templatePath);
			eet.setExportConfigBeanList(exportConfigList);
			eet.setDataConfigBeanList(dataConfigList);
			cacheMap.put(templatePath, eet);
		}

		List<ExportConfigBean> exportConfigList = eet.getExportConfigBeanList();
		List<DataConfigBean> dataConfigList = eet.getDataConfigBeanList();

		// 根据数据类别动态查询数据
		Map<String, Object> datas = getDatas(dataConfigList, paramMap);
		// 导出excel之前删除最后一个sheet配置表
		wb.removeSheetAt(wb.getNumberOfSheets() - 1);
		// Each export config is matched to its target sheet by the sheet name recorded at parse
		// time.
		for (int i = 0; i < exportConfigList.size(); i++) {
			ExportConfigBean exportConfig = exportConfigList.get(i);

			String sheetName = exportConfig.getSheetName();
			Sheet sheet = wb.getSheet(sheetName);

			// Null when the sheet has no static config or its query returned no rows;
			// writeDataToExcel then writes "" into every "$" cell.
			@SuppressWarnings("unchecked")
			Map<String, Object> staticData = (Map<String, Object>) datas
					.get(sheetName + "," + STATIC);

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> dynamicData = (List<Map<String, Object>>) datas
					.get(sheetName + "," + DYNAMIC);

			// A pageSize of 0 keeps every record on one sheet; a negative pageSize matches neither
			// branch, so that sheet keeps its placeholder text.
			if (pageSize == 0) {
				writeDataToExcel(exportConfig, sheet, staticData, dynamicData);
			} else if (pageSize > 0) {
				writeDataToExcelWithPage(exportConfig, sheet, staticData,
						dynamicData, pageSize);
			}
		}
		
		String folderPath = ExcelUtil.getTempPath();
		// The output file takes the template's name and goes into the temp folder, so exporting
		// the same template again writes to the same path.
		String fileName = getFileName(templatePath);
		writeWorkbookToDisk(wb,folderPath,fileName);
		return folderPath + File.separator + fileName;
	}

	/**
	 * 初始化Workbook 创建Excel WorkBook对象.
	 * 
	 * @param fileName
	 * @return Workbook
	 * @throws IOException
	 */
	private static Workbook initWorkbook(String fileName) throws IOException {
		Workbook workbook = null;

		FileInputStream fis = null;
		InputStream is = null;
		try {
			// If the name as given does not exist, this throws FileNotFoundException, which leads
			// to the extension fallback in the catch block.
			fis = new FileInputStream(fileName);
			// The extension is checked on the trimmed, lower-cased name, so "A.XLS" loads as HSSF,
			// while the stream above is opened with the untrimmed name.
			if (fileName.trim().toLowerCase()
					.endsWith(ExcelExportUtil.EXCEL_2003_EXTENSION)) {
				workbook = new HSSFWorkbook(fis);
				ExcelExportUtil.fileExtension = ExcelExportUtil.EXCEL_2003_EXTENSION;
			} else if (fileName.trim().toLowerCase()
					.endsWith(ExcelExportUtil.EXCEL_2007_EXTENSION)) {
				workbook = new XSSFWorkbook(fis);
				ExcelExportUtil.fileExtension = ExcelExportUtil.EXCEL_2007_EXTENSION;
			} else {
				is = new FileInputStream(fileName
						+ ExcelExportUtil.EXCEL_2003_EXTENSION);
				// Reached when a file with an unknown or no extension exists; the workbook is then
				// read from the same name with ".xls" appended.
				workbook = new HSSFWorkbook(is);
				ExcelExportUtil.fileExtension = ExcelExportUtil.EXCEL_2003_EXTENSION;
			}
		} catch (FileNotFoundException e) {
			// Fallback for an extensionless name: "report" loads "report.xls" if that file exists,
			// otherwise "report.xlsx"; any failure here is rethrown wrapped in an IOException.
			try {
				if (new File(fileName + ExcelExportUtil.EXCEL_2003_EXTENSION).exists()) {
					is = new FileInputStream(fileName
							+ ExcelExportUtil.EXCEL_2003_EXTENSION);
					workbook = new HSSFWorkbook(is);
					ExcelExportUtil.fileExtension = ExcelExportUtil.EXCEL_2003_EXTENSION;
				} else {
					is = new FileInputStream(fileName
							+ ExcelExportUtil.EXCEL_2007_EXTENSION);
					workbook = new XSSFWorkbook(is);
					ExcelExportUtil.fileExtension = ExcelExportUtil.EXCEL_2007_EXTENSION;
				}
			} catch (Exception ex) {
				throw new IOException(ex);
			}
		} finally {
			// Both streams are closed only after the workbook constructor has returned, since the
			// constructor reads from the stream.
			if (fis != null) {
				fis.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return workbook;
	}

	/**
	 * 解析单元格
	 * @param cell
	 * @param templateBeanMap
	 * @param templateBeanListStatic
	 * @param templateBeanListDynamic
	 */
	public static void parseCell(Cell cell,
			Map<String, ExcelCellBean> templateBeanMap, List<ExcelCellBean> templateBeanListStatic,
			List<ExcelCellBean> templateBeanListDynamic) {
		// getCellStringValue returns " " for blank cells, so trimming makes blank and
		// whitespace-only cells empty.
		String str = getCellStringValue(cell).trim();
		// The field name is everything after the prefix character, e.g. "$NAME" gives "NAME";
		// getExportConfig calls this only for text that starts with a prefix.
		String field = str.substring(1, str.length());// 获得字段名称
		if (str.startsWith(STATIC_FLAG)) {
			ExcelCellBean ecb = new ExcelCellBean();
			ecb.setRowIndex(cell.getRowIndex());
			ecb.setColumnIndex(cell.getColumnIndex());
			ecb.setField(field);
			ecb.setCellType(STATIC);
			// The map is keyed by field name, so a field placed in two cells keeps only the later
			// cell here, while the list keeps both; writing uses the lists.
			templateBeanMap.put(field, ecb);
			templateBeanListStatic.add(ecb);
		} else if (str.startsWith(DYNAMIC_FLAG)) {// 动态字段
			ExcelCellBean ecb = new ExcelCellBean();
			ecb.setRowIndex(cell.getRowIndex());
			ecb.setColumnIndex(cell.getColumnIndex());
			ecb.setField(field);
			ecb.setCellType(DYNAMIC);
			templateBeanMap.put(field, ecb);
			templateBeanListDynamic.add(ecb);
		}
	}

	/**
	 * 导出时，读取每个sheet页配置信息（不包含最后的配置表）
	 */
	private static List<ExportConfigBean> readExportConfigList(Workbook wk) {
		List<ExportConfigBean> resultList = new ArrayList<ExportConfigBean>();// 返回结果
		// 数据配置
		Sheet sheet = null;
		int sheetNums = wk.getNumberOfSheets();
		
		// With n sheets, indexes 0 to n-2 are parsed, which keeps this list in the same order as
		// the visible sheets.
		for (int i = 0; i < sheetNums - 1; i++) {// 最后一页为配置表，不需要读取配置
			sheet = wk.getSheetAt(i);
			ExportConfigBean et = getExportConfig(sheet);
			resultList.add(et);
		}
		return resultList;
	}

	/**
	 * 读取每个sheet页配置信息
	 */
	private static ExportConfigBean getExportConfig(Sheet sheet) {
		ExportConfigBean exportConfig = new ExportConfigBean();
		Map<String, ExcelCellBean> templateBeanMap = new HashMap<String, ExcelCellBean>();// 存放所有字段
		List<ExcelCellBean> templateBeanListStatic = new ArrayList<ExcelCellBean>();// 只存放静态字段
		List<ExcelCellBean> templateBeanListDynamic = new ArrayList<ExcelCellBean>();// 只存放动态字段
		// getLastRowNum is the 0-based index of the last row, so the loop runs up to and including
		// it; missing rows come back null and are skipped.
		int rowNum = sheet.getLastRowNum();
		for (int i = 0; i <=rowNum; i++) {
			Row row=sheet.getRow(i);
			if(row!=null){
				// getLastCellNum is one past the last cell index, so the final j finds no cell and
				// is skipped by the null check.
				int colNum = sheet.getRow(i).getLastCellNum();
				for (int j = 0; j <=colNum; j++) {
					Cell cell = sheet.getRow(i).getCell(j);
					if (cell != null) {
						String str = getCellStringValue(cell).trim();
						// Only cells whose trimmed text starts with "$" or "#" become
						// placeholders; all other template text is left as it is.
						if (str.startsWith(STATIC_FLAG)
								|| str.startsWith(DYNAMIC_FLAG)) {
							parseCell(cell, templateBeanMap, templateBeanListStatic, templateBeanListDynamic);
						}
					}
				}
			}
		}

		exportConfig.setSheetName(sheet.getSheetName());
		exportConfig.setTemplateBeanMap(templateBeanMap);
		exportConfig.setTemplateBeanListStatic(templateBeanListStatic);
		exportConfig.setTemplateBeanListDynamic(templateBeanListDynamic);
		return exportConfig;

	}

	/**
	 * 读取数据配置
	 */
	private static List<DataConfigBean> readDataConfigList(Sheet sheet) {
		List<DataConfigBean> dcbList = new ArrayList<DataConfigBean>();
		// 获取数据配置sheet中所有“所属表单”行号集合
		List<Integer> list = new ArrayList<Integer>();
		// Each block in the config sheet starts at a row whose first cell reads "所属表单"; these
		// marker rows are collected first so each block's end is known.
		int rowNum = sheet.getLastRowNum();
		for (int i = 0; i <= rowNum; i++) {
			if (sheet.getRow(i)!= null) {// 不是空白行
				Cell cell = sheet.getRow(i).getCell(0);
				if ("所属表单".equals(getCellStringValue(cell))) {
					list.add(i);
				}
			}
		}

		// 获取每个数据配置内容
		for (int i = 0; i + 1 <= list.size(); i++) {
			// Block i runs from its marker row up to the next marker, exclusive, and the last
			// block runs to rowNum + 1. With markers at rows 0 and 20 and last row 35, the blocks
			// are [0,20) and [20,36).
			int startIndex = 0;
			int endIndex = 0;
			if (i + 1 == list.size()) {
				startIndex = list.get(i);
				endIndex = rowNum + 1;
			} else {
				startIndex = list.get(i);
				endIndex = list.get(i + 1);
			}
			DataConfigBean dataConfig = getDataConfig(sheet, startIndex, endIndex);
			dcbList.add(dataConfig);
		}
		return dcbList;
	}

	/**
	 * 获取单个数据配置内容
	 */
	private static DataConfigBean getDataConfig(Sheet sheet, int startIndex, int endIndex) {
		// A block has a fixed layout: its marker row and the four rows after it hold, in column 1,
		// sheet name, data type, table name, filter condition and description, followed by a field
		// table and a join table.
		DataConfigBean dataConfig = new DataConfigBean();
		int fieldStartRowIndex = 0;
		int joinStartRowIndex = 0;
		// Finds the field-table header ("来源表名称") and the join-table header ("表名"); the break stops
		// the scan at the join header, so a field header must come before it.
		for (int i = startIndex; i < endIndex; i++) {
			if(sheet.getRow(i)==null)
			{
				continue;
			}
			Cell cell = sheet.getRow(i).getCell(0);
			if ("来源表名称".equals(getCellStringValue(cell))) {
				fieldStartRowIndex = i;
			} else if ("表名".equals(getCellStringValue(cell))) {
				joinStartRowIndex = i;
				break;
			}
		}
		// Reads the five fixed rows directly from startIndex, so those rows must exist in every
		// block.
		dataConfig.setSheetName(getCellStringValue(sheet.getRow(startIndex).getCell(1)));
		dataConfig.setDataType(getCellStringValue(sheet.getRow(startIndex + 1).getCell(1)));
		dataConfig.setTableName(getCellStringValue(sheet.getRow(startIndex + 2).getCell(1)));
		dataConfig.setFilterCondition(getCellStringValue(sheet.getRow(startIndex + 3).getCell(1)));
		dataConfig.setDescription(getCellStringValue(sheet.getRow(startIndex + 4).getCell(1)));

		// 遍历配置sheet页中前“所属表单”下的“来源表字段”
		List<FieldMap> fieldList = new ArrayList<FieldMap>();
		// Field rows are the rows strictly between the two header rows; if the join header is not
		// found, joinStartRowIndex stays 0 and no field rows are read.
		for (int i = fieldStartRowIndex + 1; i < joinStartRowIndex; i++) {
			FieldMap fmb = new FieldMap();
			Row row = sheet.getRow(i);
			// A missing row or an empty first column marks a spacer row; getCellStringValue turns
			// blank cells into " ", which the trim empties.
			String cellOfFirstColumn = row == null ? "" : getCellStringValue(row.getCell(0)).trim();

			if (null == cellOfFirstColumn || "".equals(cellOfFirstColumn)) {
				continue; // 如果该行第0列数据为空，跳过本行
			}
			// Columns 0 to 11 fill the FieldMap in order; getData uses only the source table (0),
			// the column (2) and the rule (3).
			fmb.setSrctablenm(getCellStringValue(row.getCell(0)));
			fmb.setSrccolumnmcn(getCellStringValue(row.getCell(1)));
			fmb.setSrccolumnm(getCellStringValue(row.getCell(2)));
			fmb.setRule(getCellStringValue(row.getCell(3)));
			fmb.setPara01(getCellStringValue(row.getCell(4)));
			fmb.setPara02(getCellStringValue(row.getCell(5)));
			fmb.setPara03(getCellStringValue(row.getCell(6)));
			fmb.setPara04(getCellStringValue(row.getCell(7)));
			fmb.setType01(getCellStringValue(row.getCell(8)));
			fmb.setStrdepend(getCellStringValue(row.getCell(9)));
			fmb.setIsuseful(getCellStringValue(row.getCell(10)));
			fmb.setRemark(getCellStringValue(row.getCell(11)));
			fieldList.add(fmb);
		}
		dataConfig.setFieldList(fieldList);

		// 遍历配置sheet页中后半“所属表单”下的“关联”
		List<JoinMap> joinList = new ArrayList<JoinMap>();
		// Join rows run from after the join header to the block end, and empty rows are skipped as
		// above.
		for (int i = joinStartRowIndex + 1; i < endIndex; i++) {
			JoinMap jmb = new JoinMap();
			Row row = sheet.getRow(i);
			String cellOfFirstColumn = row == null ? "" : getCellStringValue(row.getCell(0)).trim();
			if (null == cellOfFirstColumn || "".equals(cellOfFirstColumn)) {
				continue; // 如果该行第0列数据为空，跳过本行
			}
			// Unlike the field rows, these three cells are read with getStringCellValue directly,
			// so they must be text cells.
			jmb.setTableName(row.getCell(0).getStringCellValue());
			jmb.setJoinType(row.getCell(1).getStringCellValue());
			jmb.setJoinCondition(row.getCell(2).getStringCellValue());
			joinList.add(jmb);
		}
		dataConfig.setJoinList(joinList);
		return dataConfig;
	}

	/**
	 * 根据数据类别动态查询数据,构建map对象（key：SHEET名称,数据类别，value：动态sql查询的结果对象）
	 * 
	 * @param dataConfigList
	 * @param paramMap
	 * @return
	 */
	private static Map<String, Object> getDatas(List<DataConfigBean> dataConfigList, Map<String, Map<String, Object>> paramMap) {
		// Keys are "sheetName,static" or "sheetName,dynamic", which are the same keys export uses
		// to read the data back.
		Map<String, Object> map = new HashMap<String, Object>();
		// When paramMap is null these empty maps are passed on instead; when paramMap has no entry
		// for a key, null is passed.
		Map<String, Object> staticParamMap = new HashMap<String, Object>();
		Map<String, Object> dynamicParamMap = new HashMap<String, Object>();
		// 一个数据配置对应一个sheet
		for (int i = 0; i < dataConfigList.size(); i++) {
			DataConfigBean dtb = dataConfigList.get(i);
			// 获取静态数据
			if (dtb.getDataType().equals(STATIC)) {
				String key = dtb.getSheetName() + "," + STATIC;
				if (paramMap != null) {
					staticParamMap = paramMap.get(key);
				}
				List<Map<String, Object>> staticDataList = getData(dtb, staticParamMap);
				// Only the first row of a static query is used.
				if (staticDataList != null && staticDataList.size() > 0) {
					Map<String, Object> data = staticDataList.get(0);
					// Several static blocks for one sheet are merged into a single map; on a
					// repeated column the later block's value wins.
					if (map.get(key) != null) {// 多个数据配置汇总到一个sheet
						@SuppressWarnings("unchecked")
						Map<String, Object> value = (Map<String, Object>) map.get(key);
						value.putAll(data);
					} else {
						map.put(key, data);
					}
				}
			}
			// 获取动态数据
			if (dtb.getDataType().equals(DYNAMIC)) {
				String key = dtb.getSheetName() + "," + DYNAMIC;
				if (paramMap != null) {
					dynamicParamMap = paramMap.get(key);
				}
				List<Map<String, Object>> list = getData(dtb, dynamicParamMap);
				// put replaces any earlier list, so with two dynamic blocks for one sheet only the
				// later block's rows are written.
				map.put(key, list);
			}
		}
		return map;
	}

	/**
	 * 根据导出配置，查询数据
	 * @param dataConfig
	 * @param paramMap
	 * @return
	 */
	private static List<Map<String, Object>> getData(DataConfigBean dataConfig, Map<String, Object> paramMap) {
		// Builds "select t.col rule, ... from table <joins> where <filter>"; the rule text follows
		// the column, so SQL reads it as that column's alias.
		List<FieldMap> fieldList = dataConfig.getFieldList();
		List<JoinMap> joinList = dataConfig.getJoinList();

		// 关联查询sql拼装
		StringBuffer sb = new StringBuffer("select");
		// 字段
		for (int i = 0; i < fieldList.size(); i++) {
			FieldMap fmb = fieldList.get(i);
			String tablenm = fmb.getSrctablenm();
			String columnm = fmb.getSrccolumnm();
			String rule = fmb.getRule();
			// A field enters the select list only when its table, column and rule all pass
			// isLegalDBColumnName.
			if (PublicValidateUtil
					.isLegalDBColumnName(tablenm)) {
				if (PublicValidateUtil.isLegalDBColumnName(columnm)) {
					if(PublicValidateUtil.isLegalDBColumnName(rule)){
						sb.append(" " + tablenm + "." + columnm + " " + rule + ",");
					}
				}
			}
		}
		// Turns the trailing comma into a space, so " a.x X, b.y Y," becomes " a.x X, b.y Y ".
		sb.setCharAt(sb.lastIndexOf(","), ' ');

		// The from clause is added only when the block's table name passes isLegalDBTableName.
		if (PublicValidateUtil.isLegalDBTableName(dataConfig
				.getTableName())) {
			sb.append(" from " + dataConfig.getTableName());
		}

		// 关联
		if (joinList != null) {
			for (int i = 0; i < joinList.size(); i++) {
				JoinMap jmb = joinList.get(i);
				// Each join is appended as "<type> <table> on <condition>", e.g. " left join t2 on
				// t1.id = t2.id", in the order of the join rows.
				sb.append(" " + jmb.getJoinType() + " " + jmb.getTableName() + " on " + jmb.getJoinCondition());
			}
		}

		// 条件
		String whereConditon = dataConfig.getFilterCondition();
		if (null != whereConditon && !"".equals(whereConditon.trim())) {
			sb.append(" where "+whereConditon);
		}

		String sql = sb.toString();
		// Replaces "$name$" tokens from the filter or join text with quoted values taken from this
		// block's parameter map.
		sql = replaceParamByValue(sql, paramMap);

		// 执行sql获取list
		return executeSql(sql);
	}

	/**
	 * 将数据填充到excel中（未达到页面最大限制）
	 * 
	 * @param exportConfig 导出配置
	 * @param sheet 工作表
	 * @param map 静态字段数据
	 * @param list 动态字段数据
	 */
	private static void writeDataToExcel(ExportConfigBean exportConfig, Sheet sheet, Map<String, Object> map,
			List<Map<String, Object>> list) {
		// The static cells are written before any row is inserted, so they are addressed by their
		// template positions; values under the list then move down together with the shifted rows.
		List<ExcelCellBean> staticList=exportConfig.getTemplateBeanListStatic();
		for(int i=0;i<staticList.size();i++){
			ExcelCellBean ecb=staticList.get(i);
			int rIndex = ecb.getRowIndex();
			int cIndex = ecb.getColumnIndex();
			Cell cell = sheet.getRow(rIndex).getCell(cIndex);
			
			// map的key为大写的字段名
			Object objVal=map == null || map.get(ecb.getField().toUpperCase())==null ? "" : map.get(ecb.getField().toUpperCase());
			String value = objVal == null ? "" : objVal.toString();

			cell.setCellValue(value);
		}
		
		List<ExcelCellBean> dynamicList=exportConfig.getTemplateBeanListDynamic();
		int copyRowIndex = 0;
		// 遍历动态数据
		for (int i = 0; list != null && i < list.size(); i++) {
			Map<String, Object> dataMap = list.get(i);// 获取一条动态数据
	
			// The first record goes into the template row itself, overwriting the "#"
			// placeholders.
			if (i == 0) {
				// 第一行记录，往当前行的单元格填充数据
				for (int j = 0; j < dynamicList.size(); j++) {
					ExcelCellBean ecb = dynamicList.get(j);
					if (null != ecb) {
						int rIndex = ecb.getRowIndex();
						int cIndex = ecb.getColumnIndex();
						Cell cell = sheet.getRow(rIndex).getCell(cIndex);
						// map的key为大写的字段名
						Object obj=dataMap.get(ecb.getField().toUpperCase());
						cell.setCellValue(obj == null ? "" : obj.toString());
						
						// Ends on the row of the last dynamic cell in the list, so all "#" cells
						// are expected to sit on one row.
						copyRowIndex = rIndex;
					}
				}
			} else {
				// 第二行开始的记录，插入新行并沿用模板单元格样式
				copyRowIndex = copyRowIndex + 1;
				// Moves every row from the insertion point to the end down by one and keeps row
				// heights. For a "#" row at 5 with three records, rows 5, 6 and 7 end up holding
				// records 0, 1 and 2.
				sheet.shiftRows(copyRowIndex, sheet.getLastRowNum(), 1, true,
						false);

				sheet.createRow(copyRowIndex);

				for (int j = 0; j < dynamicList.size(); j++) {
					ExcelCellBean ecb = dynamicList.get(j);
					if (null != ecb) {
						// The style is taken from the original placeholder cell, whose row lies
						// above every insertion and so never moves.
						Cell copyCell = sheet.getRow(ecb.getRowIndex())
								.getCell(ecb.getColumnIndex());
						CellStyle cs = copyCell.getCellStyle();

						int rIndex = copyRowIndex;
						int cIndex = ecb.getColumnIndex();
						Row row1 = sheet.getRow(rIndex);
						// Only the columns that hold dynamic fields get cells in the new row;
						// other columns stay empty.
						Cell cell = row1.createCell(cIndex);
						cell.setCellStyle(cs);

						Object obj=dataMap.get(ecb.getField().toUpperCase());
						cell.setCellValue(obj == null ? "" : obj.toString());

					}
				}
			}
		}
	}

	/**
	 * 将数据填充到excel中（处理分sheet填充数据）
	 * 
	 * @param exportConfig
	 * @param sheet
	 * @param map
	 * @param list
	 * @param max_dynamic_record
	 */
	private static void writeDataToExcelWithPage(ExportConfigBean exportConfig,
			Sheet sheet, Map<String, Object> map,
			List<Map<String, Object>> list, int max_dynamic_record) {
		Sheet targetSheet = null;
		List<Map<String, Object>> sublist = null;
		// 如果动态数据不足设定的最大条数，全部生成在当前sheet
		if (list == null || list.size() <= max_dynamic_record) {
			writeDataToExcel(exportConfig, sheet, map, list);
		} else {
			// 先将模板sheet复制到新的sheet，再填充各页数据
			int i = 1;
			// Middle pages: with a page size of 100 and 350 records, sheets "X1" and "X2" get
			// records 100–199 and 200–299, the last page "X3" gets 300–349, and the original sheet
			// "X" keeps 0–99.
			for (i = 1; (i + 1) * max_dynamic_record < list.size(); i++) {
				targetSheet = sheet.getWorkbook().createSheet(
						sheet.getSheetName() + i);
				// The copy must be made before filling, because writeDataToExcel writes at the
				// parsed placeholder positions and expects the template layout to be there.
				copySheet(sheet, targetSheet);
				sublist = list.subList(i * max_dynamic_record, (i + 1)
						* max_dynamic_record);
				writeDataToExcel(exportConfig, targetSheet, map, sublist);
			}
			// 最后一页

			targetSheet = sheet.getWorkbook().createSheet(
					sheet.getSheetName() + i);
			copySheet(sheet, targetSheet);
			// With an exact multiple, e.g. 200 records and pages of 100, the loop runs no times
			// and this last page "X1" holds records 100–199.
			sublist = list.subList(i * max_dynamic_record, list.size());
			writeDataToExcel(exportConfig, targetSheet, map, sublist);

			// 第一页
			sublist = list.subList(0, max_dynamic_record);
			// The original sheet is filled last, so it still holds the untouched template each
			// time it is copied above.
			writeDataToExcel(exportConfig, sheet, map, sublist);
		}
	}

	/**
	 * 从excel单元格中获取值，空单元格补空格，其它原样返回
	 * 
	 * @param cell
	 * @return
	 */
	public static String getCellStringValue(Cell cell) {
		String cellValue = "";
		if (cell == null) {
			return cellValue;
		}
		// Numbers come back as String.valueOf(double), so 12 reads "12.0"; boolean and error cells
		// fall through and give "".
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC: // 数字
			cellValue = String.valueOf(cell.getNumericCellValue());
			break;

		case Cell.CELL_TYPE_STRING: // 字符串
			cellValue = cell.getStringCellValue(); // 字符串前空格str.trim()会清除
			// A whitespace-only string becomes a single space, the same as a blank cell; callers
			// trim to treat both as empty.
			if (cellValue.trim().equals("") || cellValue.trim().length() <= 0)
				cellValue = " ";
			break;

		case Cell.CELL_TYPE_FORMULA: // 公式
			// A formula with a cached string result returns that text; any other cached result is
			// read as a number.
			if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
				cellValue = cell.getStringCellValue();
			} else {
				cellValue = String.valueOf(cell.getNumericCellValue());
			}
			break;

		case Cell.CELL_TYPE_BLANK:
			cellValue = " ";
			break;
		}
		return cellValue;
	}

	/**
	 * 设置了sql模版注入参数后，解析导出配置查询语句，将注入参数替换为对应的值
	 * 
	 * @param str
	 *            拼装完成后的sql
	 * @param hmParamValues
	 *            模版注入参数与值的对应关系
	 * @return
	 */
	private static String replaceParamByValue(String str,
			Map<String, Object> hmParamValues) {
		// Every '$' is collected, and consecutive positions pair up as opening and closing
		// delimiters, so "$" must appear in pairs in the assembled SQL.
		List<Integer> list = new ArrayList<Integer>();// 存放$在sql中的索引
		for (int i = 0; i < str.length(); i++) {
			if ('$' == str.charAt(i)) {
				list.add(i);
			}
		}
		Map<String, String> hmReplace = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i += 2) {
			// For "d = $dept$", the key is "dept" and the token "$dept$" is what gets replaced; a
			// repeated token is stored once.
			String key = str.substring(list.get(i) + 1, list.get(i + 1));
			String value = str.substring(list.get(i), list.get(i + 1) + 1);
			hmReplace.put(key, value);
		}
		Iterator<String> it = hmReplace.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// 单引号转义，防止参数值破坏sql字符串
			str = str.replace(hmReplace.get(key), "'"
					+ hmParamValues.get(key).toString().replace("'", "''") + "'");
		}
		return str;
	}

	/**
	 * 将sourceSheet中的数据完整拷贝到targetSheet中（包含样式单元格合并等）
	 * 
	 * @param sourceSheet
	 *            源sheet
	 * @param targetSheet
	 *            目标sheet，可能在同一个文件也可能在不同的文件
	 */
	public static void copySheet(Sheet sourceSheet, Sheet targetSheet) {
		// Rows are recreated at the same indexes with the same heights, and empty rows are left
		// out.
		int rows = sourceSheet.getLastRowNum();
		for (int i = 0; i <= rows; i++) {
			Row sRow = sourceSheet.getRow(i);
			if (sRow != null) {
				Row tRow = targetSheet.createRow(i);
				tRow.setHeight(sRow.getHeight());

				for (int j = 0; j <= sRow.getLastCellNum(); j++) {
					Cell fCell = sRow.getCell(j);
					if (fCell != null) {
						Cell tCell = tRow.createCell(j);
						// 设置目标单元格列宽，否则内容较多时会自动换行
						targetSheet.setColumnWidth(j,sourceSheet.getColumnWidth(j));
						copyCell(fCell, tCell);
					}
				}
			}
		}
		// 合并单元格
		int num = sourceSheet.getNumMergedRegions();
		for (int i = 0; i < num; i++) {
			// Merged regions are added at the same addresses, which matches because rows and
			// columns keep their indexes.
			CellRangeAddress region = sourceSheet.getMergedRegion(i);
			targetSheet.addMergedRegion(region);
		}
	}

	/**
	 * 拷贝样式格式内容
	 * 
	 * @param oldCell
	 * @param newCell
	 */
	public static void copyCell(Cell oldCell, Cell newCell) {
		// 样式
		newCell.setCellStyle(oldCell.getCellStyle());
		// 批注
		if (oldCell.getCellComment() != null) {
			newCell.setCellComment(oldCell.getCellComment());
		}
		// 超链接
		if (oldCell.getHyperlink() != null) {
			newCell.setHyperlink(oldCell.getHyperlink());
		}
		// 下面只是根据不同的值，设置不同的格式
		newCell.setCellType(oldCell.getCellType());
		switch (oldCell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:// 数字
			newCell.setCellValue(oldCell.getNumericCellValue());
			break;
		case Cell.CELL_TYPE_STRING:// 字符串
			newCell.setCellValue(oldCell.getRichStringCellValue());
			break;
		case Cell.CELL_TYPE_FORMULA:// 公式
			newCell.setCellFormula(oldCell.getCellFormula());
			break;
		case Cell.CELL_TYPE_BLANK:// 空白
			newCell.setCellValue(oldCell.getStringCellValue());
			break;
		case Cell.CELL_TYPE_BOOLEAN:// 布尔
			newCell.setCellValue(oldCell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_ERROR:// 错误
			newCell.setCellErrorValue(oldCell.getErrorCellValue());
			break;
		default:
			break;
		}
	}

	/**
	 * 将数据写到磁盘
	 * @param wk Excel对象
	 * @param folderPath /tmp/xxx
	 * @param fileName exportFile个人客户.xlsx
	 * @throws Exception
	 */
	public static void writeWorkbookToDisk(Workbook wk,String folderPath,String fileName) throws Exception{

		File folder = new File(folderPath);
		// mkdirs creates any missing parent folders as well.
		if (!folder.exists()) {
			folder.mkdirs();
		}

		OutputStream os = null;
		// 将excel数据写入输出流
		try {

			// fileName must already carry its extension; the path is folderPath, the separator and
			// fileName.
			os = new FileOutputStream(new File(folderPath + File.separator
					+ fileName));
			wk.write(os);
		} catch (Exception e) {
			// Failures are logged and rethrown, so export fails instead of returning a path to an
			// incomplete file.
			Log.debugLog(ExcelExportUtil.class.getName(),e.getMessage());
			throw e;
		} finally {
			try {
				if (null != os) {
					os.flush();
					os.close();
				}

			} catch (IOException e) {
				Log.debugLog(ExcelExportUtil.class.getName(),e.getMessage());
				throw e;
			}
		}
	}
	
	/**
	 * 执行动态语句
	 *
	 * @param sql
	 * @return
	 */
	private static List executeSql(String sql) {

		// 通过命名sql执行查询
		Element elementData = null;
		// The assembled SQL is sent as a parameter of a single named statement, and a
		// BimisException is rethrown unchecked.
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("namedsql", sql);
			elementData = new CommonDao().queryByNamedSql(SQL_ID, paramMap);
		} catch (BimisException e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}
		List list = new ArrayList();
		try {
			// The XML result element is converted into a list of row maps; writeDataToExcel reads
			// these with upper-cased field names.
			list = PkgUtil.getRcdDataMaps(elementData);
		} catch (JDOMException e) {
			Log.debugLog(ExcelExportUtil.class.getName(),e.getMessage());
			throw new RuntimeException(e);
		}

		return list;
	}
	
	/**
	 * Sample call: the parameter maps are keyed "sheetName,dataType" to match getDatas, and their
	 * entries are keyed by the names used in the "$name$" tokens of the config sheet; pageSize 0
	 * keeps each list on one sheet.
	 */
	public static void main(String[] args) throws Exception {
		try {
			// 模板路径
			String filePath = "C:\\Users\\Administrator\\Desktop\\机构人员表.xls";
			
			// 查询数据（传递参数）
			// 按动态交易条件，填写Map中的key、value，key格式：sheet名称,数据类型
			Map<String, Map<String, Object>> map=new HashMap<String, Map<String, Object>>();
			Map<String, Object> staticParamMap=new HashMap<String, Object>();
			
			String usercode = "admin";
			String deptcode = "100001";
			
			Map<String, Object> m1 = new HashMap<String, Object>();
			m1.put("deptcode", deptcode);
			
			map.put("机构表,dynamic", m1);
			
			
			Map<String, Object> m2 = new HashMap<String, Object>();	
			m2.put("deptcode", deptcode);
			m2.put("usercode", usercode);
			
			map.put("机构表,static", m2);
			
			Map<String, Object> m4 = new HashMap<String, Object>();
			m4.put("usercode", usercode);
			map.put("人员表,dynamic", m4);
			
			
			export(filePath, map, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
