/*
 * Static entry points for template-driven Excel import and export. Exports find a template under
 * the WEB-INF excel config directory and an output path in a per-template temp folder. They fill
 * the template with XML elements, beans or one page of rows and return the output file path.
 * Imports resolve the template the same way and read a file into typed objects. exprotData2 runs
 * exports from config tables: pub_excel_model lists the files, and pub_excel_fixed and
 * pub_excel_dynamic hold each module's SQL. getCellValue and setCellValue convert between POI
 * cells and Java values.
 */
package com.valbetor.funcpub.util.poi;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.ConnectionDispenser;
import com.valbetor.jraf.db.PlatformDao;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Workbook;
import org.jdom.Element;

/**
 * 本类为导出通用方法 
 */
public class ExcelUtil {

  private static Log log = new Log(ExcelUtil.class);

  /**
   * 导出Excel模版文件路径
   */
  public static final String EXCELTEMPLATE_PATH = "excel-template";

  /**
   * 导入导出路径
   */
  public static final String GROUP_EXCEL = "config" + File.separator + "excel";

  /**
   * Private constructor.
   */
  private ExcelUtil() {
    // Do nothing
  }

  /**
   * 
   * @param exportObjects
   * @param exportInfo
   * @param templateFilename
   * @param fileName
   * @return
   * @throws Exception
   */
  public static String exportExcel(List<List<Element>> exportObjects, List<Element> exportInfo,
      String templateFilename, String fileName) throws Exception {
    // exportObjects holds one list per sheet of dynamic data elements and exportInfo one
    // fixed-value element per sheet, as exprotData2 builds them.
    ExcelTemplate template = initializeExcelTemplate(templateFilename, fileName);
    template.generate(exportObjects, exportInfo);
    return template.getOutputFile();
  }
  
  /**
   * 支持导出bean导入导出
   * @param exportObjects
   * @param exportInfo
   * @param templateFilename
   * @param fileName
   * @return
   * @throws Exception
   */
  public static String exportExcelWithObject(List<List<Object>> exportObjects, List<Object> exportInfo,
          String templateFilename, String fileName) throws Exception {
      // Same path resolution as exportExcel, but the data are plain objects instead of XML
      // elements.
      ExcelTemplate template = initializeExcelTemplate(templateFilename, fileName);
      template.generateObject(exportObjects, exportInfo);
      return template.getOutputFile();
  }

  /**
   * 导出大数据量Excel
   * @param exportObjects
   * @param exportInfo
   * @param templateFilename
   * @param fileName
   * @return
   * @throws Exception
   */
  public static String exportExcelForBigData(List<Object> exportObjects, Object exportInfo,
      String templateFilename, String fileName) throws Exception {
    // ExcelExportCallable calls this once per page, so fileName may already carry its _index
    // suffix.
    ExcelTemplate template = initializeExcelTemplate(templateFilename, fileName);
    template.generateObjectForBigData(exportObjects, exportInfo);
    return template.getOutputFile();
  }
  
  /**
   * @param templateFilename 模板文件名
   * @param fileName         导入文件名
   * @param object        	 数据类型
   * @throws Exception
   */
  public static <T> List<T> importSimpleExcel(String templateFilename, String fileName,Class<T> object)
      throws Exception {
    // A separator is added only when missing, so the template name is joined correctly whether or
    // not the configured path ends with one.
    String templateDir = getExcelPath();
    if (!templateDir.endsWith(File.separator)) {
      templateDir = templateDir + File.separator;
    }
    String templateFile = templateDir + templateFilename;
    // For import, the second argument names the file to read, not an output file.
    ExcelTemplate template = new ExcelTemplate(templateFile, fileName);
    return template.importSimpleExcel(object);
  }
  
  
  /**
   * @param templateFilename 模板文件名
   * @param fileName         导入文件名
   * @param object        	 数据类型
   * @throws Exception
   */
  public static <T> Map<String,List<T>> importSimpleExcelGetSheetna(String templateFilename,
          String fileName, Class<T> object) throws Exception {
    String templateDir = getExcelPath();
    if (!templateDir.endsWith(File.separator)) {
      templateDir = templateDir + File.separator;
    }
    String templateFile = templateDir + templateFilename;
    ExcelTemplate template = new ExcelTemplate(templateFile, fileName);
    return template.importSimpleExcelGetSheetna(object); 
  }

  /**
   * @param templateFilename 模板文件名
   * @param file             导入文件
   * @param clazz            数据类型
   * @throws Exception
   */
  public static <T> List<T> importSimpleExcel(String templateFilename, BimisFile file,Class<T> clazz)
      throws Exception {
      // A null file is rejected before any path is resolved.
      if(file==null){
          throw  new RuntimeException("传入文件错误！");
      }
    String templateDir = getExcelPath();
    if (!templateDir.endsWith(File.separator)) {
      templateDir = templateDir + File.separator;
    }
    String templateFile = templateDir + templateFilename;
    // No file name is given because the data are read from the BimisFile passed to
    // importSimpleExcel.
    ExcelTemplate template = new ExcelTemplate(templateFile, null);
    return template.importSimpleExcel(file,clazz);
  }

  
  /**
   * Initialize an excel template.
   * 
   * @param templateFilename The template file name.
   * @param fileName The output file name.
   * 
   * @return The excel template instance.
   */
  private static ExcelTemplate initializeExcelTemplate(String templateFilename, String fileName) {
    String templateDir = getExcelPath();
    String tempPath = getTempPath(); 

    if (!templateDir.endsWith(File.separator)) {
      templateDir = templateDir + File.separator;
    }
    // getTempPath ends in EXCELTEMPLATE_PATH, not a separator, so this branch runs and gives each
    // template its own output subfolder.
    if (!tempPath.endsWith(File.separator)) {
    	tempPath = tempPath + File.separator;
    	// The folder is named after the template; the extension is cut off only when the lowercase
    	// name contains both ExcelTemplate extensions, and otherwise the full name is used.
    	if (templateFilename.toLowerCase().indexOf(ExcelTemplate.EXCEL_2003_EXTENSION) != -1
    			&& templateFilename.toLowerCase().indexOf(ExcelTemplate.EXCEL_2007_EXTENSION) != -1) {
    		tempPath = tempPath + templateFilename.substring(0,templateFilename.lastIndexOf("."));
    	}else{
    		tempPath = tempPath + templateFilename;
    	}
      tempPath = tempPath + File.separator;
    }
    
    File file = new File(tempPath);
    if (file.exists()==false) {
      // mkdir creates only the last level, so the parent directories must already exist.
      file.mkdir();
    }
    
    String templateFile = templateDir + templateFilename;
    // fileName is appended as given, so callers must include the extension, as exprotData2 does.
    String outputFile = tempPath + fileName;
    
    return new ExcelTemplate(templateFile, outputFile);
  }
  
    /**
     * 获取导入导出配置根路径
     * @return
     */
    public static String getExcelPath() {
        // Built on each call from the context real path, e.g. <root>/WEB-INF/config/excel.
        return FileUtil.getContextRealPath() + File.separator + "WEB-INF" + File.separator + GROUP_EXCEL;
    }

    /**
     * 获取导入导出模板路径
     * @return
     */
    public static String getTempPath() {
        // Output root below the config path, e.g. <root>/WEB-INF/config/excel/excel-template; each
        // template gets a subfolder here.
        String tempPath = getExcelPath() + File.separator + EXCELTEMPLATE_PATH;
        if (tempPath == null || "".equals(tempPath)) {
      	     tempPath = FileUtil.getContextRealPath() + File.pathSeparator
      	             + "WEB-INF" + File.pathSeparator + GROUP_EXCEL + "ExcelTemplate";
        }
        return tempPath;
    }
    
    /**
     * @param pDao PlatformDao类实例
     * @param sql 查询条件 替换?
     * @param paramValues 传入参数
     * @return
     * @throws Exception
     */
    private static Element executeDynamicSQL(PlatformDao pDao,String sql,ArrayList<Object> paramValues) throws Exception{
    	// An empty SQL gives null instead of a query; the fixed-data builder skips a null, while
    	// the dynamic builder stores it.
    	if(StringUtil.isObjNullOrEmpty(sql)){
    		return null;
    	}
        pDao.setSql(sql);
        if(null != paramValues) {
        	// Bind values are set only when given, so SQL without placeholders can pass null.
        	pDao.setBindValues(paramValues);
        }
        // The result is an element whose Record children are the rows, which is how every caller
        // reads it.
        Element resultEle = pDao.executeQuerySql(-1, -1);
        // The statement is closed after each query because the same PlatformDao is reused for the
        // next SQL.
        pDao.closeStatement();
        
        return resultEle;
    }
    
    /**
     * @param pDao       PlatformDao类实例
     * @param moduleId   modeid
     * @param qryCondition 查询条件
     * @return
     * @throws Exception 
     */
    private static List<Element> createSheetDynamicTableDate(PlatformDao pDao, String moduleId, String qryCondition) throws Exception {
    	Element dataEle = null;
    	
    	// 查询需要生产SHEET表的数据
    	ArrayList paramValues = new ArrayList();
    	paramValues.add(moduleId);
    	// Each pub_excel_dynamic row for the module holds one SQL in dynasql, and each one yields
    	// one dynamic table of the sheet.
    	dataEle = executeDynamicSQL(pDao,"select * from pub_excel_dynamic where modeid=?", paramValues);
    	if(dataEle == null) return null;
    	
    	// The list is reused as bind values for the per-table SQL, now holding only qryCondition,
    	// which is bound only where isparam is 1.
    	paramValues.clear();
    	paramValues.add(qryCondition);
    	List<Element> recordTableSQLList = dataEle.getChildren("Record");

    	List<Element> dynamicTableDataList = new ArrayList();
    	for(Element recoredEle : recordTableSQLList){
    		boolean hasConditions = false;// 是否输入查询条件
    		String isparam = recoredEle.getChildText("isparam");
    		if("1".equals(isparam)) {
    			hasConditions = true;
    		}
    		dataEle = executeDynamicSQL(pDao, recoredEle.getChildTextTrim("dynasql"), hasConditions ? paramValues : null);
    		// The result list has one entry per config row in config order, null where that row's
    		// SQL was empty.
    		dynamicTableDataList.add(dataEle);
    	}
    	
    	return dynamicTableDataList;
    }
    
    /**
     * @param pDao        PlatformDao类实例
     * @param moduleId    modeid
     * @param qryCondition 查询条件
     * @return
     * @throws Exception 
     */
    private static Element createSheetFixedDate(PlatformDao pDao, String moduleId, String qryCondition) throws Exception {
    	Element dataEle = null;
    	
    	// 查询需要生产SHEET表的数据
    	ArrayList paramValues = new ArrayList();
    	paramValues.add(moduleId);
    	dataEle = executeDynamicSQL(pDao,"select * from pub_excel_fixed where modeid=?", paramValues);
    	if(dataEle == null) return null;
    	
    	paramValues.clear();
    	paramValues.add(qryCondition);
    	List<Element> recordTableSQLList = dataEle.getChildren("Record");
    	// All fixed values are merged into one Data element: removeContent moves the children of
    	// only the first Record of each query into it.
    	Element dataEleTmp = new Element("Data");
    	for(Element recoredEle : recordTableSQLList){
    		boolean hasConditions = false;// 是否输入查询条件
    		if("1".equals(recoredEle.getChildText("isparam"))) {
    			hasConditions = true;
    		}
    		dataEle = executeDynamicSQL(pDao, recoredEle.getChildTextTrim("fixsql"), hasConditions?paramValues:null);
    		// A query that returns no rows adds nothing and only prints a message.
    		if(dataEle!=null && dataEle.getChild("Record") != null)
    			dataEleTmp.addContent(((Element)dataEle.getChildren("Record").get(0)).removeContent());
    		else
    			System.out.println("未找到固定部分参数值");
    	}
    	
    	return dataEleTmp;
    }
    
    @SuppressWarnings({ "nls", "rawtypes", "unchecked" })
    public static void exprotData2() throws Exception{
    	// Both lists are reused for every file and cleared after each export, so each exportExcel
    	// call sees one file's single sheet.
    	List<List<Element>> sheetDynamicDataList = new ArrayList();
    	List<Element> sheetFixedInfoList = new ArrayList();
    	
    	Connection conn = ConnectionDispenser.getConnection(null, false);
    	PlatformDao pDao = new PlatformDao(conn);
    	PreparedStatement model_sqlPS = null;
    	
		try {
			Element dataEle = null;
			// 查询需要生产SHEET表的数据
			model_sqlPS = conn.prepareStatement("SELECT * FROM pub_excel_model");
		
			ResultSet model_result = model_sqlPS.executeQuery();
	     
			while(model_result.next()){
		      String modename = model_result.getString("modename");
		      String modeid = model_result.getString("modeid");
		      
		      // modesql lists the files to build for the module; the first column of each row is
		      // both the output name and the query condition.
		      dataEle = executeDynamicSQL(pDao, model_result.getString("modesql"),null);

		      List<Element> recordFileSQLList = dataEle.getChildren("Record");
		      
		      for(Element rocord :recordFileSQLList){
		    	  String fileName = ((Element)rocord.getChildren().get(0)).getText();
		    	  
		    	  sheetFixedInfoList.add(createSheetFixedDate(pDao, modeid, fileName));
		    	  sheetDynamicDataList.add(createSheetDynamicTableDate(pDao, modeid, fileName));
			   
		    	  // modename serves as the template file name, and the output name gets
		    	  // ExcelTemplate.EXCEL_2003_EXTENSION appended.
		    	  exportExcel(sheetDynamicDataList, sheetFixedInfoList, modename, fileName+ExcelTemplate.EXCEL_2003_EXTENSION);
			   
		    	  sheetDynamicDataList.clear();
		    	  sheetFixedInfoList.clear();
			   }
			 }
			 model_result.close();
			 
			 pDao.closeStatement();
			 pDao.releaseConnection();
			 // Setting conn to null after the normal release keeps the finally block from
			 // releasing it again; that block releases only when the try ended early.
			 conn = null;
			
		} catch (Exception e) {
			// Errors are logged by message only and not rethrown, so a failure ends the whole loop
			// and the caller gets no exception.
			log.logError(e.getMessage());
		} finally {
			if(model_sqlPS!=null)model_sqlPS.close();
			if(conn!=null)pDao.releaseConnection();
		}
    }
    
    /**
     * 
     * @description 大数据量Excel导出   
     * @param namedSQL 文件导出SQL语句
     * @param param SQL语句对应的查询条件参数
     * @param fixedDataInfo 文件导出模板的固定数据
     * @param excelTemp 导出的模板文件
     * @param fileName 输出文件名
     * @return
     */
    public static String exportExcelForBigData(String namedSQL, Object param, Object fixedDataInfo, String excelTemp, String fileName) throws Exception {
        // Only timing and progress are handled here; ExcelExportPool.export, given a new
        // CommonDao, does the paging and file writing.
        Date startDate = DatetimeUtil.getCurrentDate();
        System.out.println("===============开始导出===================");
        CommonDao cDao=new CommonDao();
        String filePath = ExcelExportPool.export(namedSQL, param, fixedDataInfo, excelTemp, fileName, cDao);
        Date endDate = DatetimeUtil.getCurrentDate();
        System.out.println(filePath);
        System.out.println("开始时间："+DatetimeUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss"));
        System.out.println("结束时间："+DatetimeUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss"));
        System.out.println("================结束导出==================");
        return filePath;
    }
    
    /**
     * Manual run: sets the home path, opens a session and exports a named query with no
     * parameters, passing args as the fixed data.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        FileUtil.setHomePath("D:\\JRAF\\Jraf_trunk\\workspace\\jraf-base\\jraf-pkg\\target\\web\\WEB-INF\\sunline");

        JrafSessionFactory.getInstance().openSession();

        try {
            exportExcelForBigData("com.valbetor.funcpub.mybatis.public.exceltest.queryexceltest", null, args, "excel_export_test.xlsx", "excel_export_test");
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }
    
    /**
     * The caller picks T, and the cast is unchecked, so a wrong T fails only at the caller's
     * assignment. String and unknown cells give a RichTextString. Booleans and plain numbers give
     * a String, so 3 becomes "3.0". Date-formatted numbers give a Date. Formula cells are read
     * with getNumericCellValue and returned as a String.
     */
    @SuppressWarnings("unchecked")
	public static <T> T getCellValue(Cell cell){
		T value =  null;
		int cellType = cell.getCellType();
		switch (cellType ) {
		case Cell.CELL_TYPE_STRING:
			value =  (T) cell.getRichStringCellValue();
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			value = (T) (cell.getBooleanCellValue()+"");
			break;
		case Cell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				value = (T) cell.getDateCellValue();
			}else{
				value =(T) (cell.getNumericCellValue()+"");
			}
			break;
		case Cell.CELL_TYPE_FORMULA:
			value = (T) (cell.getNumericCellValue()+"");
			break;
		default:
			value =  (T) cell.getRichStringCellValue();
			break;
		}
		return value;
	}
    
    /**
     * 设置Cell的值，Cell的值类型
     * @description   
     * @param cell
     * @param value 
     */
    public static void setCellValue(Cell cell,Object value){
    	// java.sql.Date is a Date subclass. The workbook's first style with the date format is
    	// used, and one is created only when there is none, so the style count stays bounded.
    	if (value instanceof Date || value instanceof java.sql.Date) {
    		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
    		Workbook wb = cell.getSheet().getWorkbook();
    		CellStyle cellStyle = null;
    		CreationHelper creationHelper = wb.getCreationHelper();  
    		// getFormat returns the workbook's index for this pattern and adds the pattern if the
    		// workbook lacks it.
    		short dateFormat = creationHelper.createDataFormat().getFormat("yyyy-MM-dd hh:mm:ss");
    		for (short i = 0; i < wb.getNumCellStyles() && cellStyle == null; i++) {
    			if (wb.getCellStyleAt(i).getDataFormat() == dateFormat) cellStyle = wb.getCellStyleAt(i);
    		}
    		if (cellStyle == null) {
    			cellStyle = wb.createCellStyle();
    			cellStyle.setDataFormat(dateFormat);
    		}
    		// The date is stored as a serial number; the style is what makes it display as a date.
    		cell.setCellValue((Date)value); 
    		cell.setCellStyle(cellStyle);
    	}
		// Only Date, Integer, Boolean, String and Double are written; any other type, or null,
		// leaves the cell unchanged.
		if (value instanceof Integer) {
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue((Integer)value);
		}
		if (value instanceof Boolean) {
			cell.setCellType(Cell.CELL_TYPE_BOOLEAN);
			cell.setCellValue((Boolean)value);
		}
		if (value instanceof String) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue((String)value);
		}
		if (value instanceof Double) {
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue((Double)value);
		}
    }

}
