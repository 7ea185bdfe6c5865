/*
 * Reads an Excel template and turns a sheet into an ExcelTemplate: an ordered list of row blocks,
 * each holding the placeholder fields and plain title cells found in its rows. A row whose first
 * cell starts with <loop opens a repeated block that runs to a </loop> row, and all other rows
 * form fixed blocks between them. Cells written as ${name} become fixed fields, #{name} cells
 * become dynamic ones and any other text becomes a title, each recorded with its row, column and
 * style. The workbook comes from a constructor, and each parse call only reads it.
 */
package com.valbetor.funcpub.excel;

import com.valbetor.funcpub.excel.bean.ExcelTemplate;
import com.valbetor.funcpub.excel.bean.ExcelTemplateBlock;
import com.valbetor.funcpub.excel.bean.ExcelTemplateData;
import com.valbetor.funcpub.excel.bean.ExcelTemplateTitle;
import com.valbetor.funcpub.excel.impl.FieldTokenHandler;
import com.valbetor.funcpub.excel.impl.LoopTokenHandler;
import com.valbetor.jraf.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelTemplateParse {
    
    private Log log = new Log(ExcelTemplateParse.class.getName());
    
    private Workbook workbook;
    
    public ExcelTemplateParse(Workbook workbook) {
        this.workbook = workbook;
    }
    
    public Workbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    public ExcelTemplateParse(String templateFile) {
        // The workbook type follows the extension, HSSF for .xls and XSSF for .xlsx, compared
        // without regard to case. A name with neither extension is tried as name.xls, then as
        // name.xlsx. Any failure is logged and leaves workbook null, which parse(int) and
        // parseList turn into a RuntimeException.
        InputStream is = null;
        try {
            if (templateFile.trim().toLowerCase().endsWith(ExcelConstants.EXCEL_97_EXTENSION)) {  
                is = new FileInputStream(templateFile);
                workbook = new HSSFWorkbook(is);
            } else if (templateFile.trim().toLowerCase().endsWith(ExcelConstants.EXCEL_07_EXTENSION)) {
                is = new FileInputStream(templateFile);
                workbook = new XSSFWorkbook(is);  
            } else {
                try {
                    is = new FileInputStream(templateFile + ExcelConstants.EXCEL_97_EXTENSION);
                    workbook = new HSSFWorkbook(is); 
                } catch (FileNotFoundException e) {
                    // Any failure here, including a file that exists but cannot be read as .xlsx,
                    // is reported as finding neither format, and the outer catch only logs it.
                    try {
                        is = new FileInputStream(templateFile + ExcelConstants.EXCEL_07_EXTENSION);
                        workbook = new XSSFWorkbook(is);  
                    } catch (Exception e1) {
                        throw new FileNotFoundException(templateFile + "无法找到.xls或.xlsx格式的模板");
                    }
                }
            }
        } catch (FileNotFoundException e) {
            log.logError(e);
        } catch (IOException e) {
            log.logError(e);
        } finally {
            // The stream is closed whichever branch opened it, and an error while closing is
            // ignored.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }
    
    public ExcelTemplate parse() {
        // Parses the first sheet and records index 0 as the sheet that export later reads.
        ExcelTemplate template = new ExcelTemplate();
        template.setTempSheet(0);
        Sheet sheet = workbook.getSheetAt(0);
        parseSheet(sheet, template);
        return template;
    }
    
    public ExcelTemplate parse(int templateSheetIndex) {
        if (workbook == null) {
            log.logError("无法初始化模板的对象！");
            throw new RuntimeException("无法初始化模板的对象！");
        }
        // The index is stored so that ExcelDataPersister.export reads this same sheet.
        ExcelTemplate template = new ExcelTemplate();
        template.setTempSheet(templateSheetIndex);
        Sheet sheet = workbook.getSheetAt(templateSheetIndex);
        parseSheet(sheet, template);
        return template;
    }
    
    public List<ExcelTemplate> parseList() {
        if (workbook == null) {
            log.logError("无法初始化模板的对象！");
            throw new RuntimeException("无法初始化模板的对象！");
        }
        // Each sheet becomes its own template, in sheet order, with its index recorded.
        List<ExcelTemplate> templateList = new ArrayList<ExcelTemplate>();
        int sheetNum = workbook.getNumberOfSheets();
        for (int i = 0; i < sheetNum; i++) {
            Sheet sheet = workbook.getSheetAt(i);
            ExcelTemplate template = new ExcelTemplate();
            template.setTempSheet(i);
            parseSheet(sheet, template);
            templateList.add(template);
        }
        return templateList;
    }
    
    private void parseSheet(Sheet sheet, ExcelTemplate template) {
        //获取总行数
        int rows = sheet.getLastRowNum() + 1;
        
        // Rows are scanned from 0 to the last row number. Rows with no Row object are skipped and
        // do not close a block, but crossRowNum is a difference of row numbers, so it still counts
        // them.
        template.setSheetName(sheet.getSheetName());
        
        List<ExcelTemplateBlock> blocks = new ArrayList<ExcelTemplateBlock>();
        
        // The block being collected, or null between blocks.
        ExcelTemplateBlock block = null;
        
        for (int i = 0; i < rows; i++) {
            //获取该行
            Row row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            
            Cell cell = row.getCell(0);
            // A row with no first cell opens a fixed block only when none is open; with a block
            // open it falls to the else branch and joins that block.
            if (cell == null && block == null) {
                block = new ExcelTemplateBlock();
                block.setLoop(false);
                block.setBeginRowIndex(row.getRowNum());
                parseRow(row, block);
                // The sheet's last row closes the block it ends and counts itself in it.
                if ((i + 1) == rows) {
                    block.setCrossRowNum(row.getRowNum() - block.getBeginRowIndex() + 1);
                    blocks.add(block);
                }
                continue;
            } else {
                String cellValue = "";
                // Only string cells and formulas with a string result can hold a marker; anything
                // else counts as empty text.
                if (cell != null && (cell.getCellType() == Cell.CELL_TYPE_STRING || (cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING))) {
                    cellValue = cell.getStringCellValue().trim();
                }
                // A <loop row closes the open block without counting itself, then starts a loop
                // block whose attributes LoopTokenHandler reads from the text between <loop and >.
                // The marker row is not scanned for fields.
                if (cellValue.startsWith(ExcelConstants.LOOP_FLAG)) {
                    if (block != null) {
                        block.setCrossRowNum(row.getRowNum() - block.getBeginRowIndex());
                        blocks.add(block);
                    }
                    
                    block = new ExcelTemplateBlock();
                    block.setLoop(true);
                    LoopTokenHandler handler = new LoopTokenHandler(block);
                    GenericTokenParser parser = new GenericTokenParser(ExcelConstants.LOOP_FLAG, ">", handler);
                    parser.parse(cellValue);
                    block.setBeginRowIndex(row.getRowNum());
                } else if (cellValue.startsWith(ExcelConstants.END_LOOP_FLAG)) {
                    // The </loop> row counts in the block, and a block must be open here. For
                    // example, header rows 0 and 1, <loop at row 2 and </loop> at row 4 give a
                    // fixed block at row 0 spanning 2 rows and a loop block at row 2 spanning 3
                    // rows.
                    block.setCrossRowNum(row.getRowNum() - block.getBeginRowIndex() + 1);
                    blocks.add(block);
                    block = null;
                } else if (block == null) {
                    block = new ExcelTemplateBlock();
                    block.setLoop(false);
                    block.setBeginRowIndex(row.getRowNum());
                    parseRow(row, block);
                    if ((i + 1) == rows) {
                        block.setCrossRowNum(row.getRowNum() - block.getBeginRowIndex() + 1);
                        blocks.add(block);
                    }
                } else {
                    // A plain row joins the open block, whether it is fixed or a loop block.
                    parseRow(row, block);
                    if ((i + 1) == rows) { //模板最后一行无<loop>标识
                        block.setCrossRowNum(row.getRowNum() - block.getBeginRowIndex() + 1);
                        blocks.add(block);
                    }
                }
            }
        }
        template.setBlock(blocks);
    }
    
    private void parseRow(Row row, ExcelTemplateBlock block) {
        if (block == null) {
            return;
        }
        // A later cell with the same field name or title text replaces the earlier entry in these
        // maps.
        Map<String, ExcelTemplateTitle> titleMap = block.getTitleMap();
        Map<String, ExcelTemplateData> dataMap = block.getDataMap();
        
        //获取该行共有多少列
        int cellNum = row.getLastCellNum();
        int rowIndex = row.getRowNum();
            
        // getLastCellNum is one past the last cell index and -1 for a row with no cells, which
        // skips the loop; column 0 is scanned too.
        for (int i = 0; i < cellNum; i++) {
            //获取该单元格
            Cell cell = row.getCell(i);
            if (cell == null) {
                continue;
            }
            parseCell(cell, titleMap, dataMap, rowIndex);
        }
        block.setTitleMap(titleMap);
        block.setDataMap(dataMap);
    }
    
    private void parseCell(Cell cell, Map<String, ExcelTemplateTitle> titleMap, Map<String, ExcelTemplateData> dataMap, int rowIndex) {
        
        int columnIndex = cell.getColumnIndex();
        
        String value = null;
        int cellType = cell.getCellType();
        // Formula and blank cells yield no text and are ignored entirely. Numbers become text such
        // as "3.0", so a numeric cell always becomes a title.
        switch(cellType){
            case Cell.CELL_TYPE_STRING:
                value = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_NUMERIC:
                value = cell.getNumericCellValue()+"";
                break;
            case Cell.CELL_TYPE_FORMULA:
            case Cell.CELL_TYPE_BLANK:
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                value = cell.getBooleanCellValue()+"";
                break;
            default:
                value = cell.getStringCellValue();
                break;
        }
        
        if(value == null) {
            return;
        } 
        value = value.trim();

        FieldTokenHandler handler;
        GenericTokenParser parser;
        // The token handler fills in the field name and its attributes from the text between ${
        // and }. The position, type and style are recorded so the persister can find the cell and
        // restyle it after rows move.
        if(value.startsWith(ExcelConstants.STATIC_DATA_FLAG)) {
            ExcelTemplateData data = new ExcelTemplateData();
            handler = new FieldTokenHandler(data);
            parser = new GenericTokenParser(ExcelConstants.STATIC_DATA_FLAG, ExcelConstants.END_DATA_FLAG, handler);
            parser.parse(value);
            data.setRowIndex(rowIndex);
            data.setColumnIndex(columnIndex);
            data.setFieldType(cellType);
            data.setFixed(true);
            data.setStyle(cell.getCellStyle());
            dataMap.put(data.getField(), data);
        } else if(value.startsWith(ExcelConstants.DYNAMIC_DATA_FLAG)) {
            ExcelTemplateData data = new ExcelTemplateData();
            handler = new FieldTokenHandler(data);
            parser = new GenericTokenParser(ExcelConstants.DYNAMIC_DATA_FLAG, ExcelConstants.END_DATA_FLAG, handler);
            parser.parse(value);
            data.setRowIndex(rowIndex);
            data.setColumnIndex(columnIndex);
            data.setFieldType(cellType);
            data.setFixed(false);
            data.setStyle(cell.getCellStyle());
            dataMap.put(data.getField(), data);
        } else {
            ExcelTemplateTitle title = new ExcelTemplateTitle();
            // String titles keep their untrimmed text as the key; other types use the trimmed
            // text.
            title.setName(cellType == Cell.CELL_TYPE_STRING ? cell.getStringCellValue() : value);
            title.setRowIndex(rowIndex);
            title.setColumnIndex(columnIndex);
            title.setType(cell.getCellType());
            title.setFixed(false);
            title.setStyle(cell.getCellStyle());
            titleMap.put(title.getName(), title);
        }
    }
    
    public static void main(String[] args){
        
        // Manual check: parses the first sheet of a local file and discards the result.
        String path = "C:\\Users\\tester\\Desktop\\test1.xls";
        
        ExcelTemplateParse etp = new ExcelTemplateParse(path);
        etp.parse();
        
    }

}
