/*
 * Holds the file extensions tried when loading a template and the markers that set off ${static}
 * fields, #{dynamic} fields and <loop> blocks in template cells.
 */
package com.valbetor.funcpub.excel;

public final class ExcelConstants {
    
    public static final String EXCEL_97_EXTENSION = ".xls";
    public static final String EXCEL_07_EXTENSION = ".xlsx";
    
    public static final String STATIC_DATA_FLAG = "${";
    
    public static final String DYNAMIC_DATA_FLAG = "#{";
    
    public static final String END_DATA_FLAG = "}";
    
    public static final String LOOP_FLAG = "<loop";
    
    public static final String END_LOOP_FLAG = "</loop>";
}
