/*
 * Constants and path helpers for the POI export: file suffixes, a per-file row limit, a thread
 * count, and the template and temp directories under WEB-INF, built from the context real path.
 */
package com.valbetor.funcpub.util.poi;

import com.valbetor.jraf.util.FileUtil;

import java.io.File;

public class PoiExcelUtil {
    
    /**
     * 属性设置Excel存放临时文件的目录
     */
    public static final String EXCEL_PATH = "excel-temp";

    /**
     * 模板文件存放路径
     */
    public static final String EXCEL_TEMPLATE_PATH = "config" + File.separator +"excel";

    /**
     * Excel后缀，2003版
     */
    public static final String EXCEL_2003_SUFFIX = ".xls";
    
    /**
     * Excel后缀，2007版
     */
    public static final String EXCEL_2007_SUFFIX = ".xlsx";
    
    /**
     * 2003Excel最大行数
     */
    public static final Integer EXCEL_MAXROW = 50000;
    
    /**
     * 最大线程数 
     */
    public static final Integer MAX_THREAD = 10; 
    
    /**
     * 获取模板主目录，注：使用本目录，使用ContextRealPath，需要保证导入文件跟配置文件在同一目录下
     * @return
     */
    public static String getExcelTemplatePath(){
    	// Computed on each call, e.g. <root>/WEB-INF/config/excel.
    	return FileUtil.getContextRealPath() + File.separator + "WEB-INF" + File.separator + EXCEL_TEMPLATE_PATH;
    }
    
    /**
     * 获取Excel临时文件存放目录，注：使用本目录，使用ContextRealPath，需要保证导入文件跟配置文件在同一目录下
     * @return
     */
    public static String getExcelPath(){
    	// The temp directory sits inside the template directory, e.g.
    	// <root>/WEB-INF/config/excel/excel-temp.
    	return getExcelTemplatePath() + File.separator + EXCEL_PATH;
    }

}
