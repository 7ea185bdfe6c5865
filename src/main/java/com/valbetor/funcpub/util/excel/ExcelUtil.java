/*
 * Fills Excel templates with data and writes the result under the web context's template folder.
 * exportExcel resolves the template and output paths through findTemplate, then handles each sheet
 * index in turn: ExcelTemplate.init lists that sheet's placeholders, the fixed object fills the
 * "$" cells, and the dynamic list fills the "#" row, with one copied row inserted per extra item.
 * Values come from a Map key, the child text of a JDOM Element, or a bean property read through
 * PropertyUtils, and are converted to the placeholder cell's current type. getCellValue also
 * serves ExcelTemplate when it reads placeholder text.
 */
package com.valbetor.funcpub.util.excel;

import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelUtil {

    private static Logger logger = LoggerFactory.getLogger(ExcelUtil.class);

    // excel路径.
    private static final String EXCEL_PATH = "excel-temp";

    // 默认的excel模板路径.
    private static final String EXCEL_TEMPLATE_PATH = "config" + File.separator + "excel";

    // excel 2003.
    public static final String EXCEL_2003_SUFFIX = ".xls";

    // excel 2007.
    public static final String EXCEL_2007_SUFFIX = ".xlsx";

    // excel 最大行数.
    private final static Integer EXCEL_MAXROW = 50000;

    // 最大线程数.
    private final static Integer MAX_THREAD = 10;

    /**
     * 导出excel,支持多sheet.
     * 
     * @param dynamicDataList
     * @param fixedDataList
     * @param templateFileName
     * @param fileName
     */
    public static <T> String exportExcel(List<List<T>> dynamicDataList, List<T> fixedDataList, String templateFileName, String fileName)
            throws Exception {
        ExcelTemplate excelTemplate = findTemplate(templateFileName, fileName);
        // The sheet count is the larger of the two list sizes: two dynamic lists and three fixed
        // objects give three sheets, indexes 0 to 2, each of which must exist in the template.
        int sheetCount = 0;
        if (dynamicDataList != null && dynamicDataList.size() > 0) {
            sheetCount = dynamicDataList.size();
        }
        if (fixedDataList != null && fixedDataList.size() > 0) {
            if (fixedDataList.size() > sheetCount) {
                sheetCount = fixedDataList.size();
            }
        }

        // init runs before each sheet's writes because it replaces the placeholder lists with
        // those of sheet i.
        for (int i = 0; i < sheetCount; i++) {
            List<T> dynamicData = null;
            T fixedData = null;
            // When one list is shorter, its missing entries stay null, and the writers skip a null
            // source, so those placeholders keep their template text.
            if (dynamicDataList != null && dynamicDataList.size() > i) {
                dynamicData = dynamicDataList.get(i);
            }
            if (fixedDataList != null && fixedDataList.size() > i) {
                fixedData = fixedDataList.get(i);
            }

            // 表格行动态数据.
            excelTemplate.init(i);

            // 填充excel.
            writeDataToExcel(dynamicData, fixedData, i, excelTemplate);

        }

        // Every sheet is filled in the one in-memory workbook and written once, and the path of
        // the written file is returned.
        return excelTemplate.generateExcelFile();
    }

    /**
     * 填充excel.
     * 
     * @param dynamicDataList
     * @param fixedData
     * @param sheetIndex
     * @param excelTemplate
     * @throws Exception
     */
    private static <T> void writeDataToExcel(List<T> dynamicDataList, T fixedData, int sheetIndex, ExcelTemplate excelTemplate)
            throws Exception {
        // excel sheet
        Sheet sheet = excelTemplate.getWorkbook().getSheetAt(sheetIndex);

        // excel行动态字段.
        List<ExcelTemplateBean> dynamicTemplateBeanList = excelTemplate.getDynamicTemplateBeanList();
        // excel固定行字段.
        List<ExcelTemplateBean> fixedTemplateBeanList = excelTemplate.getFixedTemplateBeanList();
        // Fixed cells are written first because the dynamic writer shifts rows down, while the
        // fixed positions recorded by init are the template's original rows.
        if (sheet != null) {
            // 写入固定行数据.
            writeFixedDataToExcel(sheet, fixedData, fixedTemplateBeanList);

            // 写入动态行数据.
            writeDynamicDataToExcel(sheet, dynamicDataList, dynamicTemplateBeanList);
        }
    }

    /**
     * For item i, each "#" cell is written i rows below its template row, and then the rows from
     * the one just written to the sheet's end move down one, with the vacated row refilled as a
     * copy. Trace with the placeholder on row 3 and three items: item 0 fills row 3; after the
     * shift, row 4 holds it and row 3 is rebuilt as its copy. Item 1 then overwrites row 4, which
     * keeps the template cell types, and item 2 fills row 5. The result is rows 3 to 5, and
     * everything that was below the template row ends two rows lower.
     */
    private static <T> void writeDynamicDataToExcel(Sheet sheet, List<T> dynamicDataList, List<ExcelTemplateBean> dynamicTemplateBeanList)
            throws Exception {
        if (dynamicDataList != null && dynamicDataList.size() > 0 && dynamicTemplateBeanList != null && dynamicTemplateBeanList.size() > 0) {
            int i = 0;
            for (T dynamicData : dynamicDataList) {
                // startRowIndex ends as the row of the last placeholder in scan order, which is
                // the row just written when all "#" cells share one row.
                int startRowIndex = 0;

                for (ExcelTemplateBean templateBean : dynamicTemplateBeanList) {
                    startRowIndex = templateBean.getRowIndex() + i;
                    // The row at rowIndex + i must exist; for items after the first it is the row
                    // moved down by the previous shift.
                    Cell cell = sheet.getRow(startRowIndex).getCell(templateBean.getColIndex());

                    String fieldName = templateBean.getFieldName();
                    if (fieldName != null && !"".equals(fieldName.trim())) {
                        Object fieldValue = null;
                        // A Map is read by key and an Element by child text; any other object is
                        // read through PropertyUtils, where a failed lookup becomes an empty
                        // string.
                        if (dynamicData instanceof Map) {
                            fieldValue = ((Map) dynamicData).get(fieldName);
                        } else if (dynamicData instanceof Element) {
                            fieldValue = ((Element) dynamicData).getChildText(fieldName);
                        } else {
                            try {
                                fieldValue = PropertyUtils.getProperty(dynamicData, fieldName);
                            } catch (Exception e) {
                                fieldValue = "";
                            }
                        }
                        // A null value, or one whose text trims to "null", becomes "", so a Map
                        // value of " null " blanks the cell.
                        if (fieldValue == null || "null".equals(fieldValue.toString().trim())) {
                            fieldValue = "";
                        }

                        // The conversion depends on the cell's current type, taken from the
                        // template: a string cell gets a Date formatted as yyyy-MM-dd and anything
                        // else as toString, not trimmed here, unlike in the fixed writer.
                        if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                            if (fieldValue instanceof Date) {
                                DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                                cell.setCellValue(formater.format(fieldValue));
                            } else {
                                cell.setCellValue(fieldValue.toString());
                            }

                        } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            // A numeric cell with a date format takes a Date as is; any other
                            // value is parsed as yyyy-MM-dd text, so it needs a non-empty value in
                            // that pattern, or the ParseException ends the export.
                            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                                if (fieldValue instanceof Date) {
                                    cell.setCellValue((Date) fieldValue);
                                } else {
                                    DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                                    cell.setCellValue(formater.parse(fieldValue.toString().trim()));
                                }

                            } else {
                                // A plain numeric cell gets the trimmed text parsed as a double,
                                // so "12.5" gives 12.5, while "" throws NumberFormatException out
                                // of exportExcel.
                                cell.setCellValue(Double.valueOf(fieldValue.toString().trim()));
                            }

                        } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
                            // Boolean.valueOf gives true only for "true" in any letter case; every
                            // other text, including "", gives false.
                            cell.setCellValue(Boolean.valueOf(fieldValue.toString().trim()));
                        }
                    }
                }

                // The shift happens only between items, so no spare row is left after the last
                // one.
                i++;
                if (i < dynamicDataList.size()) {
                    // The range reaches the sheet's last row, so all content below, fixed cells
                    // included, moves down with the table.
                    int endRowIndex = sheet.getLastRowNum();

                    ExcelUtil.shiftRows(sheet, startRowIndex, endRowIndex, 1);
                }
            }
        }
    }

    /**
     * POI's shiftRows moves rows startRowIndex to endRowIndex down by shiftcount, copying row
     * heights (true) and leaving the original heights as they are (false). The vacated rows are
     * then created where needed and filled as copies of the first moved row, merged single-row
     * regions included.
     */
    private static void shiftRows(Sheet sheet, int startRowIndex, int endRowIndex, int shiftcount) {
        sheet.shiftRows(startRowIndex, endRowIndex, shiftcount, true, false);

        for (int i = 0; i < shiftcount; i++) {
            Row toRow = sheet.getRow(startRowIndex + i);
            if (toRow == null) {
                toRow = sheet.createRow(startRowIndex + i);
            }
            // For every i the source is the first moved row, startRowIndex + shiftcount, which is
            // the row that was written just before the shift.
            Row fromRow = sheet.getRow(startRowIndex + shiftcount);

            mergeCell(sheet, fromRow, toRow);

            // Columns up to the last cell are scanned; null source cells are skipped by copyCell.
            for (int c = 0; c < fromRow.getLastCellNum(); c++) {
                Cell fromCell = fromRow.getCell(c);
                // createCell replaces any cell already at column c, so the copy starts from an
                // empty cell.
                Cell toCell = toRow.createCell(c);
                copyCell(fromCell, toCell);
            }

        }
    }

    /**
     * Copies style, comment, hyperlink, type and then the value, choosing the value call by the
     * source type; a null cell on either side copies nothing.
     */
    private static void copyCell(Cell oldCell, Cell newCell) {
        if (oldCell == null || newCell == null) {
            return;
        }
        newCell.setCellStyle(oldCell.getCellStyle());
        if (oldCell.getCellComment() != null) {
            newCell.setCellComment(oldCell.getCellComment());
        }
        if (oldCell.getHyperlink() != null) {
            newCell.setHyperlink(oldCell.getHyperlink());
        }

        // The type is set first, so the value call below matches a cell that already has the
        // source's type.
        newCell.setCellType(oldCell.getCellType());

        // 赋值
        switch (oldCell.getCellType()) {
        case Cell.CELL_TYPE_BLANK:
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
            // The rich string keeps the source's formatting runs, not only its text.
            newCell.setCellValue(oldCell.getRichStringCellValue());
            break;
        }
    }

    /**
     * Each merged region lying on exactly one row that starts at fromRow gets a twin on toRow with
     * the same columns; a region over columns 2 to 4 of fromRow yields columns 2 to 4 of toRow,
     * and regions that span rows are not copied.
     */
    private static void mergeCell(Sheet sheet, Row fromRow, Row toRow) {
        // The count is read once before any region is added, so the twins added in the loop are
        // never scanned again.
        int num = sheet.getNumMergedRegions();
        int fromRowNum = fromRow.getRowNum();
        for (int i = 0; i < num; i++) {
            CellRangeAddress region = sheet.getMergedRegion(i);
            if (region.getFirstRow() == fromRowNum && region.getFirstRow() == region.getLastRow()) {
                sheet.addMergedRegion(new CellRangeAddress(toRow.getRowNum(), toRow.getRowNum(), region.getFirstColumn(), region
                        .getLastColumn()));
            }
        }
    }

    /**
     * Fills each "$" cell in place from the one fixedData object, with the same lookup, null
     * handling and type conversion as the dynamic writer; a null object writes nothing, and the
     * cells keep their "$" text.
     */
    private static <T> void writeFixedDataToExcel(Sheet sheet, T fixedData, List<ExcelTemplateBean> fixedTemplateBeanList) throws Exception {
        if (fixedData != null && fixedTemplateBeanList != null && fixedTemplateBeanList.size() > 0) {
            for (ExcelTemplateBean templateBean : fixedTemplateBeanList) {
                Cell cell = sheet.getRow(templateBean.getRowIndex()).getCell(templateBean.getColIndex());

                String fieldName = templateBean.getFieldName();
                if (fieldName != null && !"".equals(fieldName.trim())) {
                    Object fieldValue = null;
                    if (fixedData instanceof Map) {
                        fieldValue = ((Map) fixedData).get(fieldName);
                    } else if (fixedData instanceof Element) {
                        fieldValue = ((Element) fixedData).getChildText(fieldName);
                    } else {
                        try {
                            fieldValue = PropertyUtils.getProperty(fixedData, fieldName);
                        } catch (Exception e) {
                            fieldValue = "";
                        }
                    }
                    if (fieldValue == null || "null".equals(fieldValue.toString().trim())) {
                        fieldValue = "";
                    }

                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                        if (fieldValue instanceof Date) {
                            DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                            cell.setCellValue(formater.format(fieldValue));
                        } else {
                            // Text written to string cells is trimmed here.
                            cell.setCellValue(fieldValue.toString().trim());
                        }

                    } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            if (fieldValue instanceof Date) {
                                cell.setCellValue((Date) fieldValue);
                            } else {
                                DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                                cell.setCellValue(formater.parse(fieldValue.toString().trim()));
                            }

                        } else {
                            cell.setCellValue(Double.valueOf(fieldValue.toString().trim()));
                        }

                    } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
                        cell.setCellValue(Boolean.valueOf(fieldValue.toString().trim()));
                    }
                }

            }
        }
    }

    /**
     * 获取模板文件路径.
     * 
     * @return
     */
    public static String getExcelTemplatePath() {
        // Templates live under WEB-INF/config/excel, below the path returned by
        // FileUtil.getContextRealPath().
        return FileUtil.getContextRealPath() + File.separator + "WEB-INF" + File.separator + EXCEL_TEMPLATE_PATH;
    }

    /**
     * 获取输出文件路径.
     * 
     * @return
     */
    public static String getExcelPath() {
        // Output goes to the excel-temp folder inside the template folder.
        return getExcelTemplatePath() + File.separator + EXCEL_PATH;
    }

    /**
     * 获取excel模板.
     * 
     * @param templateFileName
     * @param fileName
     * @return
     * @throws Exception
     */
    private static ExcelTemplate findTemplate(String templateFileName, String fileName) throws Exception {
        // Resolves both names to full paths under the template and output folders, and picks the
        // output suffix from the template that was found.
        String excelTemplatePath = ExcelUtil.getExcelTemplatePath();
        String excelPath = ExcelUtil.getExcelPath();
        String templateExcelSyffix = EXCEL_2003_SUFFIX;
        // A template name without a suffix tries ".xls" first and then ".xlsx"; when neither file
        // exists, the error is logged and thrown.
        if (!templateFileName.endsWith(EXCEL_2003_SUFFIX) && !templateFileName.endsWith(EXCEL_2007_SUFFIX)) {
            File file = new File(excelTemplatePath + File.separator + templateFileName + EXCEL_2003_SUFFIX);
            if (file.exists()) {
                templateFileName = excelTemplatePath + File.separator + templateFileName + EXCEL_2003_SUFFIX;
            } else {
                file = new File(excelTemplatePath + File.separator + templateFileName + EXCEL_2007_SUFFIX);
                if (!file.exists()) {
                    logger.error("找不到模板文件:" + templateFileName);
                    throw new Exception("找不到模板文件:" + templateFileName);
                } else {
                    templateExcelSyffix = EXCEL_2007_SUFFIX;
                    templateFileName = excelTemplatePath + File.separator + templateFileName + EXCEL_2007_SUFFIX;
                }
            }
        } else {
            // A name that already ends in ".xls" or ".xlsx" is used as given, without an existence
            // check, so a missing file only fails when ExcelTemplate opens it.
            templateFileName = excelTemplatePath + File.separator + templateFileName;
            if (templateFileName.endsWith(EXCEL_2007_SUFFIX)) {
                templateExcelSyffix = EXCEL_2007_SUFFIX;
            }
        }

        // An output name without a suffix takes the template's: template "report" found as
        // report.xlsx and output "out" give excel-temp/out.xlsx.
        if (!fileName.endsWith(EXCEL_2003_SUFFIX) && !fileName.endsWith(EXCEL_2007_SUFFIX)) {
            fileName = excelPath + File.separator + fileName + templateExcelSyffix;
        } else {
            fileName = excelPath + File.separator + fileName;
        }
        return new ExcelTemplate(templateFileName, fileName);
    }

    /**
     * 返回excel单元格的值.
     * 
     * @param cell
     * @return
     */
    public static String getCellValue(Cell cell) {
        // Returns the cell's text, trimmed, or null for formula and blank cells, which
        // ExcelTemplate.init takes to mean "no placeholder".
        String value = null;
        // 简单的查检列类型
        int cellType = cell.getCellType();
        switch (cellType) {
        case Cell.CELL_TYPE_STRING:// 字符串
            value = cell.getStringCellValue();
            break;
        case Cell.CELL_TYPE_NUMERIC: // 数字
            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                java.util.Date d = cell.getDateCellValue();
                DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                value = formater.format(d);
            } else {
                // Plain numbers become the double's text, so a cell holding 5 gives "5.0".
                value = "" + cell.getNumericCellValue();
            }
            break;
        case Cell.CELL_TYPE_BOOLEAN:// 布尔
            value = "" + cell.getBooleanCellValue();
            break;
        case Cell.CELL_TYPE_FORMULA:// 公式
        case Cell.CELL_TYPE_BLANK:// 空值
            break;
        default:
            value = cell.getRichStringCellValue().getString();
        }
        // Trimming makes " #name " a placeholder the same as "#name".
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

}
