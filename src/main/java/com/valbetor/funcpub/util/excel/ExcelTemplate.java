/*
 * Loads an Excel template and records its placeholder cells for ExcelUtil to fill. The constructor
 * reads the workbook into memory. init scans one sheet for cells whose trimmed text starts with
 * "#" (values repeated once per data row) or "$" (single values), storing the field name, cell
 * type, row and column of each. Call order matters: init for a sheet before that sheet is filled,
 * and generateExcelFile last, once every sheet is written. Each init clears both lists, so they
 * describe only the sheet initialized last.
 */
package com.valbetor.funcpub.util.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelTemplate {

    // 模板文件.
    private String templateFileName;

    // 生成文件名.
    private String fileName;

    // 行动态字段.
    private List<ExcelTemplateBean> dynamicTemplateBeanList;

    // 固定字段.
    private List<ExcelTemplateBean> fixedTemplateBeanList;

    // 工作簿.
    private Workbook workbook;

    // 模板字段固定字段前缀.
    private final String FIXED_FLAG = "$";

    // 模板字段动态前缀.
    private final String DYNAMIC_FLAG = "#";

    /**
     * The format follows the template name: a name ending in ".xls" loads as HSSF, and any other
     * name, such as "a.xlsx", loads as XSSF. The finally block closes the stream even when parsing
     * throws.
     */
    public ExcelTemplate(String templateFileName, String fileName) throws Exception {
        this.templateFileName = templateFileName;
        this.fileName = fileName;
        dynamicTemplateBeanList = new ArrayList<ExcelTemplateBean>();
        fixedTemplateBeanList = new ArrayList<ExcelTemplateBean>();

        FileInputStream fileIn = new FileInputStream(this.templateFileName);
        try {
            if (this.templateFileName.endsWith(ExcelUtil.EXCEL_2003_SUFFIX)) {
                workbook = new HSSFWorkbook(fileIn);
            } else {
                workbook = new XSSFWorkbook(fileIn);
            }
        } finally {
            fileIn.close();
        }
    }

    /**
     * 初始化模板信息.
     * 
     * @param sheetIndex
     */
    public void init(int sheetIndex) {
        // excel sheet
        Sheet templateSheet = workbook.getSheetAt(sheetIndex);

        if (templateSheet != null) {
            dynamicTemplateBeanList.clear();
            fixedTemplateBeanList.clear();

            // getLastRowNum is a 0-based index, so adding 1 gives the row count; rows that were
            // never created come back null and are skipped.
            int rows = templateSheet.getLastRowNum() + 1;
            for (int i = 0; i < rows; i++) {
                Row row = templateSheet.getRow(i);
                if (row != null) {

                    // getLastCellNum is one past the last cell index, so j covers every column,
                    // and a row with no cells gives -1, which skips the loop.
                    int cells = row.getLastCellNum();
                    for (int j = 0; j < cells; j++) {
                        // excel 行单元格
                        Cell cell = row.getCell(j);
                        if (cell != null) {
                            String value = ExcelUtil.getCellValue(cell);
                            // getCellValue trims the text and returns null for blank and formula
                            // cells, so neither can become a placeholder.
                            if (value != null && !"".equals(value.trim())) {
                                ExcelTemplateBean templateBean = new ExcelTemplateBean();
                                // The first character is stripped before the prefix test, so
                                // "#price" yields the field "price"; a cell that starts with
                                // neither prefix builds a bean that is then discarded.
                                templateBean.setFieldName(value.substring(1));
                                templateBean.setFieldType(cell.getCellType());
                                templateBean.setRowIndex(row.getRowNum());
                                templateBean.setColIndex(cell.getColumnIndex());
                                // "#" is tested first, and any text with neither prefix lands in
                                // neither list.
                                if (value.startsWith(DYNAMIC_FLAG)) {
                                    templateBean.setDynamic(true);
                                    dynamicTemplateBeanList.add(templateBean);
                                } else if (value.startsWith(FIXED_FLAG)) {
                                    templateBean.setDynamic(false);
                                    fixedTemplateBeanList.add(templateBean);
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 生成excel文件
     * 
     * @throws Exception
     */
    public String generateExcelFile() throws Exception {
        // The workbook is null only if setWorkbook(null) was called, and then no file is written.
        if (workbook != null) {
            // 输出excel.
            File file = new File(fileName);
            // Missing parent folders are created, and an existing file is deleted and recreated,
            // so each export replaces the earlier output; the returned value is the path that was
            // written.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fileOut = new FileOutputStream(file);
            try {
                workbook.write(fileOut);
            } finally {
                fileOut.close();
            }

            return fileName;
        }

        return null;
    }

    public List<ExcelTemplateBean> getDynamicTemplateBeanList() {
        return dynamicTemplateBeanList;
    }

    /**
     * init clears the list held here in place, so a list passed in is emptied by the next init.
     */
    public void setDynamicTemplateBeanList(List<ExcelTemplateBean> dynamicTemplateBeanList) {
        this.dynamicTemplateBeanList = dynamicTemplateBeanList;
    }

    public List<ExcelTemplateBean> getFixedTemplateBeanList() {
        return fixedTemplateBeanList;
    }

    public void setFixedTemplateBeanList(List<ExcelTemplateBean> fixedTemplateBeanList) {
        this.fixedTemplateBeanList = fixedTemplateBeanList;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

}
