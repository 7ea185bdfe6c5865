/*
 * Fills a parsed ExcelTemplate with data and saves the workbook. A public export either fills the
 * template sheet in place or copies it onto one following sheet per data set. It then walks the
 * template's blocks in order: fixed blocks are filled once from the fixed ExcelData, and loop
 * blocks are repeated once per pass and filled from that pass's loop ExcelData. One Shift counter
 * carries the number of rows inserted so far, so each template row index is moved past every
 * insertion above it. Within a block, static fields are written first, then single-column lists,
 * then row lists, and the last two add their inserted rows to the counter; generateOutfile writes
 * the result after export.
 */
package com.valbetor.funcpub.excel;

import com.valbetor.funcpub.excel.bean.ExcelData;
import com.valbetor.funcpub.excel.bean.ExcelTemplate;
import com.valbetor.funcpub.excel.bean.ExcelTemplateBlock;
import com.valbetor.funcpub.excel.bean.ExcelTemplateData;
import com.valbetor.funcpub.excel.bean.FieldAttribute;
import com.valbetor.funcpub.excel.util.POIUtils;
import com.valbetor.funcpub.excel.util.Shift;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelDataPersister {
    
    /**
     * Errors in generateOutfile and parseObject are logged here and not rethrown.
     */
    private Log log = new Log(ExcelDataPersister.class.getName());
    
    /**
     * Shared by all export calls, so sheets created or filled by one call remain for the next.
     */
    private Workbook workbook;
    
    public ExcelDataPersister(Workbook workbook) {
        this.workbook = workbook;
    }
    
    /**
     * @return the workbook
     */
    public Workbook getWorkbook() {
        return workbook;
    }

    /**
     * @param workbook the workbook to set
     */
    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

//    fixedBlockDataList 固定块数据集 loopBlockDataList 循环块数据集
    public void export(ExcelTemplate template, List<ExcelData> fixedBlockDataList, List<List<ExcelData>> loopBlockDataLists) {
        // Produces one filled copy of the template sheet per data set, and filling writes only to
        // the copies. With both lists null there are no data sets and nothing is produced.
        Sheet sheet = workbook.getSheetAt(template.getTempSheet());
        if (sheet == null) {
            throw new RuntimeException("获取模板工作表错误！");
        }
        // The i-th fixed data set pairs with the i-th loop list, so the sizes must match. A null
        // list skips this check, and a null fixed list gives each loop list no fixed data.
        if (fixedBlockDataList != null && loopBlockDataLists != null && fixedBlockDataList.size() != loopBlockDataLists.size()) {
            throw new RuntimeException("固定部分和动态部分数据集大小数据不一致");
        }
        if (fixedBlockDataList == null) {
            // nCopies gives a read-only list of nulls, one per loop list, so the loop below still
            // runs once per loop list and each sheet gets loop data only.
            fixedBlockDataList = Collections.nCopies(loopBlockDataLists == null ? 0 : loopBlockDataLists.size(), null);
        }
        int i = 0;
        for (ExcelData fixedBlockData : fixedBlockDataList) {
            // Set i goes to the sheet just after the template plus i, e.g. a template at index 0
            // with two data sets fills sheets 1 and 2.
            int newSheetIndex = template.getTempSheet() + i + 1;
            // An existing sheet at that index is reused; the index rises by one per pass, so the
            // first index past the end equals the sheet count, and createSheet appends at exactly
            // that index.
            Sheet newSheet = newSheetIndex < workbook.getNumberOfSheets() ? workbook.getSheetAt(newSheetIndex) : null;
            if (newSheet == null) {
                newSheet = workbook.createSheet();
            }
            // The template is copied onto the target before filling, so each set starts from the
            // template's rows and markers.
            POIUtils.copySheet(sheet, newSheet);
            List<ExcelTemplateBlock> blocks = template.getBlock();
            List<ExcelData> loopBlockDataList = null;
            if (loopBlockDataLists != null) {
                // get(i) relies on the size check above when both lists are given.
                loopBlockDataList = loopBlockDataLists.get(i);
            }
            export(fixedBlockData, loopBlockDataList, newSheet, blocks);
            i++;
        }
    }
    
    //    fixedBlockData 固定块数据 loopBlockDataList 循环块数据
    public void export(ExcelTemplate template, ExcelData fixedBlockData, List<ExcelData> loopBlockDataList) {
        // Fills the template sheet itself rather than a copy.
        Sheet sheet = workbook.getSheetAt(template.getTempSheet());
        if (sheet == null) {
            throw new RuntimeException("获取模板工作表错误！");
        }
        List<ExcelTemplateBlock> blocks = template.getBlock();
        export(fixedBlockData, loopBlockDataList, sheet, blocks);
    }
    
    private void export(ExcelData fixedBlockData, List<ExcelData> loopBlockDataList, Sheet sheet,  List<ExcelTemplateBlock> blocks) {
        // Holds the rows inserted by earlier blocks and passes, e.g. a block whose template begin
        // row is 5 starts at row 8 after 3 inserted rows.
        Shift shift = new Shift(); //行偏移量
        int len = blocks.size();
        for (int i = 0; i < len; i++) {
            ExcelTemplateBlock block = blocks.get(i);
            Map<String, ExcelTemplateData> dataMap = block.getDataMap();
            if (block.isLoop()) {
                String loopRef = block.getLoopAttribute().getReference();
                int loopSize = block.getLoopAttribute().getSize();
                List list = null;
                if (fixedBlockData != null) {
                    list = fixedBlockData.getDynamicDataMap().get(loopRef);
                }
                // The pass count is the loop attribute's size; when that is 0 it falls back to the
                // length of the fixed data's single-column list named by the loop reference, and
                // if neither exists the template is rejected.
                if (list == null && loopSize == 0) {
                    throw new RuntimeException("模板中存在循环块，但未设置循环块循环大小，请仔细检查模板配置！");
                }
                if (loopBlockDataList == null || loopBlockDataList.isEmpty()) {
                    throw new RuntimeException("Excel模板中存在循环块，但无循环数据");
                }
                if (loopSize == 0) {
                    loopSize = list.size();
                }
                for (int j = 0; j < loopSize; j++) {
                    // This pass's first row: the template begin row moved by every row inserted so
                    // far, including earlier passes of this block.
                    int blockBeginRowIndex = block.getBeginRowIndex() + shift.getNum();
                    
                    Shift blockShift = new Shift();  //当前块行偏移
                    // Blanks column 0 of the <loop> row so the marker text does not reach the
                    // output.
                    clearTagRow(sheet, blockBeginRowIndex);
                    
                    // New space opens only while more passes follow. blockShift holds this
                    // pass's offset and is added to shift at the end of the pass.
                    if ((j + 1) < loopSize) {
                        POIUtils.shiftDown(sheet, blockBeginRowIndex, sheet.getLastRowNum(), block.getCrossRowNum(), blockShift);
                    }
                    // Blanks the </loop> row of the current pass, found at begin + crossRowNum - 1
                    // with the pass's starting shift; e.g. begin 5, crossRowNum 4 and shift 0 give
                    // row 8.
                    clearTagRow(sheet, (block.getBeginRowIndex() + block.getCrossRowNum() + shift.getNum() - 1));
                    
                    // Pass j reads entry j, so the loop data list needs at least loopSize entries.
                    ExcelData loopBlockData = loopBlockDataList.get(j);
                    
                    // Filled with shift and not blockShift, so the values land in this pass's
                    // rows; rows inserted inside fillData also grow shift before blockShift is
                    // added.
                    fillData(loopBlockData, sheet, dataMap, shift);
                    
                    shift.setNum(shift.getNum() + blockShift.getNum());
                }
            } else {
                // Fixed blocks take the fixed data set, which may be null; every fill method then
                // returns without writing.
                fillData(fixedBlockData, sheet, dataMap, shift);
            }
        }
    }
    
    private void fillData(ExcelData excelData, Sheet sheet, Map<String, ExcelTemplateData> dataMap, Shift shift) {
        // Static fields use shift as it stands; the two list fills that follow push later rows
        // down and add their inserted rows to shift for the next step and block.
        fillStaticData(excelData, sheet, dataMap, shift);
        fillDynamicSingleColumnData(excelData, sheet, dataMap, shift);
        fillDynamicData(excelData, sheet, dataMap, shift);
    }

    private void fillDynamicData(ExcelData excelData, Sheet sheet, Map<String, ExcelTemplateData> dataMap, Shift shift) {
        // Writes each element of the dynamic list as one row: every property whose name matches a
        // template field goes to that field's column, at the template row plus shift plus the rows
        // already inserted for this list. With the template row at 10 and no earlier shift,
        // element 0 lands in row 10, and element 1 in row 11 once innerShift reads 1.
        if (excelData == null) {
            return;
        }
        List<?> dynamicDataList = excelData.getDynamicDataList();
        if (dynamicDataList == null || dynamicDataList.isEmpty()) {
            return;
        }
        
        Shift innerShift = new Shift();//内存中的行偏移量
        
        int i = 0;
        int startRowIndex = 0;
        for (Object fixedDynamicData : dynamicDataList) {
            // Elements may be Maps or beans with getters; parseObject turns either into
            // name-to-value pairs.
            Map<String, Object> objectMap = parseObject(fixedDynamicData);
            
            for (String key : objectMap.keySet()) {
                ExcelTemplateData data = dataMap.get(key);
                if (data == null) {
                    continue;
                }
                int rowIndex = data.getRowIndex();
                // startRowIndex keeps the row of the last key that matched a template field, and
                // the insertion below uses it.
                startRowIndex = rowIndex + shift.getNum() + innerShift.getNum();
                Row row = sheet.getRow(startRowIndex);
                // Missing rows and cells are skipped and not created here, unlike static fields.
                if (row == null) {
                    log.logDebug("行为空：rowIndex=" + startRowIndex);
                    continue;
                }
                Cell cell = row.getCell(data.getColumnIndex());
                if (cell == null) {
                    continue;
                }
                setCellValue(cell, data.getAttribute(), objectMap.get(key));
                // The style comes from the template field, so every written row matches the
                // template cell.
                cell.setCellStyle(data.getStyle());
            }
            
            i++;
            // No row is inserted after the last element, so n elements add n - 1 rows.
            if (i < dynamicDataList.size()) {
                POIUtils.shiftDown(sheet, startRowIndex, sheet.getLastRowNum(), 1, innerShift);
            }
        }
        
        // Folds this list's inserted rows into shift so later fills and blocks start below them.
        shift.setNum(shift.getNum() + innerShift.getNum());
    }
    
    private void fillDynamicSingleColumnData(ExcelData excelData, Sheet sheet, Map<String, ExcelTemplateData> dataMap, Shift shift) {
        // Writes each named list down one column, starting at the matching #{key} template cell
        // moved by shift. Before each value except the last, a row is inserted at the current row;
        // a list of 3 values starting at row 4 writes rows 4, 5 and 6 and passes shiftDown 2
        // insertions. A missing row or cell ends that list.
        if (excelData == null) {
            return;
        }
        Map<String, List<String>> dynamicDataMap = excelData.getDynamicDataMap();
        if (dynamicDataMap == null || dynamicDataMap.isEmpty()) {
            return;
        }
        for (String key : dynamicDataMap.keySet()) {
            ExcelTemplateData data = dataMap.get(key);
            if (data == null) {
                log.logDebug("模板中无法定位参数#{" + key + "}，请检查模板！");
                continue;
            }
            int rowIndex = data.getRowIndex();
            int columnIndex = data.getColumnIndex();
            // Computed per key after shift has already grown by the rows that earlier keys
            // inserted.
            int startRowIndex = rowIndex + shift.getNum();
            
            int i = 0;
            
            List<String> dds = dynamicDataMap.get(key);
            
            Shift innerShift = new Shift();//内存中的行偏移量
            
            for (Object dd : dds) {
                Row row = sheet.getRow(startRowIndex);
                if (row == null) {
                    log.logDebug("无法读取该行！");
                    break;
                }
                Cell cell = row.getCell(columnIndex);
                if (cell == null) {
                    // columnIndex + 65 turns indices 0 to 25 into the letters A to Z for the
                    // message.
                    log.logDebug("第" + (startRowIndex + 1) + "行，第" + (char)(columnIndex + 65) + "列参数为空！");
                    break;
                }
                
                setCellValue(cell, data.getAttribute(), dd);
                
                cell.setCellStyle(data.getStyle());//设置数据样式，防止跟随动态块一起下移数据行格式紊乱
                
                i++;
                if (i < dds.size()) {
                    POIUtils.shiftDown(sheet, startRowIndex, sheet.getLastRowNum(), 1, innerShift);
                }
                startRowIndex++;
            }
            // Added per key, so a second list in the same block starts below the rows the first
            // one inserted.
            shift.setNum(shift.getNum() + innerShift.getNum());
        }
    }

    private void fillStaticData(ExcelData excelData, Sheet sheet, Map<String, ExcelTemplateData> dataMap, Shift shift) {
        // Writes each property of the static data object, a Map or a bean, into its template cell
        // at the template row plus shift, creating the row and cell when missing. Only fixed ${}
        // fields get a value; a #{} field of the same name is located but left unwritten.
        if (excelData == null) {
            return;
        }
        Object fixedStaticData = excelData.getStaticData();
        if (fixedStaticData == null) {
            return;
        }
        Map<String, Object> staticDataMap = parseObject(fixedStaticData);
        for (String key : staticDataMap.keySet()) {
            ExcelTemplateData data = dataMap.get(key);
            if (data == null) {
                continue;
            }
            int rowIndex = data.getRowIndex() + shift.getNum();
            int columnIndex = data.getColumnIndex();
            Row row = sheet.getRow(rowIndex);
            if (row == null) {
                row = sheet.createRow(rowIndex);
            }
            Cell cell = row.getCell(columnIndex);
            if (cell == null) {
                cell = row.createCell(columnIndex);
            }
            // A cell created above is blank, so setCellValue writes the field's default instead of
            // the value.
            if (data.isFixed()) {
                Object value = staticDataMap.get(key);
                setCellValue(cell, data.getAttribute(), value);
                cell.setCellStyle(data.getStyle());
            }
        }
    }
    
    public void generateOutfile(String outputFile) {
        // Writes the whole workbook to the given path; an IOException is only logged, so the
        // caller is not told whether the file was written.
        FileOutputStream fileOut = null;
        try {
//            将要生成的excel文件路径
            fileOut = new FileOutputStream(outputFile);
            workbook.write(fileOut);
        } catch (IOException e) {
            log.logError(e.getMessage());
        } finally {
            // The stream is closed even when writing fails.
            try {
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e1) {
                log.logError(e1.getMessage());
            }
        }
    }
    
    private void clearTagRow(Sheet sheet, int rowNum) {
        // Sets column 0 of the row to blank, which removes loop marker text; the row and its
        // column 0 cell must exist.
        Row tagRow = sheet.getRow(rowNum);            
        tagRow.getCell(0).setCellType(Cell.CELL_TYPE_BLANK);
    }
    
    private String getCellValue(Cell cell){
        // Reads a cell as trimmed text: numbers and booleans become their string form, e.g. 3
        // becomes "3.0", while formula and blank cells give null.
        String value = null;
        int cellType = cell.getCellType();
        switch(cellType){
                case Cell.CELL_TYPE_STRING:
                    value = cell.getStringCellValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    value = cell.getNumericCellValue()+"";
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    value = cell.getBooleanCellValue()+"";
                    break;
                case Cell.CELL_TYPE_BLANK:
                    break;
                default:
                    value = cell.getRichStringCellValue().getString();
                    break;
        }
        if(value != null)
            value = value.trim();
        return value;
    }

    private void setCellValue (Cell cell, FieldAttribute attribute, Object value) {
        // The write is chosen by the cell's existing type from the template, not by the value's
        // type. String cells get formatByPattern's text; numeric and boolean cells need the value
        // as a String to parse, e.g. "12.5" becomes 12.5; formula cells are left as they are;
        // blank cells get the field's default instead of the value.
        int cellType = cell.getCellType();
        switch(cellType){
        case Cell.CELL_TYPE_STRING:
            cell.setCellValue(formatByPattern(attribute.getPattern(), value));
            break;
        case Cell.CELL_TYPE_NUMERIC:
            cell.setCellValue(Double.parseDouble((String)value));
            break;
        case Cell.CELL_TYPE_FORMULA:
            break;
        case Cell.CELL_TYPE_BOOLEAN:
            cell.setCellValue(Boolean.parseBoolean((String)value));
            break;
        case Cell.CELL_TYPE_BLANK:
            cell.setCellValue(attribute.getDefaults());
            break;
        default:
            cell.setCellValue((String)value);
            break;
        }
    }
    
    /**
     * The pattern applies only to Date and BigDecimal. Integer and Long ignore it. With a pattern,
     * any other value must already be a String; without one, the value's own text is used.
     */
    private String formatByPattern(String pattern, Object value) {
        String _value =  "";
        if(StringUtils.isNotBlank(pattern)) {
            if(value instanceof Date){ // 日期型
                _value = DatetimeUtil.convertDateToStr((Date)value, pattern);
            } else if(value instanceof BigDecimal){ // 金额
                // For example, pattern "#,##0.00" turns 1234.5 into "1,234.50".
                DecimalFormat df = new DecimalFormat(pattern);
                _value = df.format(value);
            } else if (value instanceof Integer || value instanceof Long) {
                _value = value.toString();
            } else {
                _value = (String)value;
            }
        } else {
            // With no pattern, a null value gives null and not an empty string.
            _value = value != null ? value.toString() : null;
        }
        
        return _value;
    }
    
    private Map<String, Object> parseObject(Object object) {
        // A Map is returned as the same instance, and its keys are matched against template field
        // names directly. Any other object is read through the getters of the fields declared in
        // its own class, so superclass fields are not included.
        if (object instanceof Map) {
            return (Map)object;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Field[] fields = object.getClass().getDeclaredFields();  
        for (Field field : fields) {
            try {
                String key = field.getName();
                Object value = PropertyUtils.getProperty(object, key);
                map.put(key, value);
            } catch (IllegalAccessException e) {
                log.logError(e);
            } catch (InvocationTargetException e) {
                log.logError(e);
            } catch (NoSuchMethodException e) {
                // A field without a getter is logged and left out of the map, so it is never
                // written.
                log.logError("属性" + field.getName() + "无getter方法", e);
            }  
        }
        return map;
    }

}
