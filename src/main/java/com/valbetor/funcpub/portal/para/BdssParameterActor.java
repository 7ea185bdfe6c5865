/*
 * Serves the data-dictionary screens. Each public method reads fields from the inherited req and
 * builds a parameter map scoped by the caller's corpcode. It then runs a named MyBatis statement
 * through the inherited commonDao and writes either rows or retCode/retMessage pairs back to the
 * response, with 200 meaning success and 300 failure. The import reads the first sheet of an
 * uploaded workbook through getExcelValue and getCellValue into SysParam objects, and inserts only
 * those whose main/sub class pair is not yet stored. The grid save and the delete each run their
 * statements inside one transaction, which is committed at the end or rolled back in the catch
 * block.
 */
package com.valbetor.funcpub.portal.para;

import com.valbetor.bimis.pcmc.factory.KnpParameter;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

public class BdssParameterActor extends Actor{
	private Log log = new Log(BdssParameterActor.class);

	/*数据字典管理---查询 */
	public void queryParamHeader(){
		try {
			HashMap<String, String> hashmap=new HashMap<String, String>();
			
			String subscd = req.getReqDataStr("subscd1");
			String paratp = req.getReqDataStr("paratp1");
			String parana= req.getReqDataStr("parana1");
			String pageNo = req.getReqDataStr("pageNum");
			// paracd is always the pattern '%' here, so no code filter is taken from the request.
			String paracd="%";
			hashmap.put("subscd", subscd);
			hashmap.put("paratp", paratp);		
			hashmap.put("paracd", paracd);     
			// parana is added only when it is non-empty, trimmed and wrapped for a partial match:
			// ' tax ' becomes '%tax%'. Otherwise the map has no parana entry at all.
			if(!StringUtil.isNullOrEmpty(parana))
				hashmap.put("parana", "%"+parana.trim()+"%");
			hashmap.put("corpcode", req.getCorpcode());
			
			// The page is set only when pageNum is present. A non-numeric value throws and is
			// reported as an error, so no data is returned.
			if(pageNo != null && !"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			
			// The page info from req, with the page number set above, limits the rows.
			// removeContent detaches the result's children so they can be moved into the response.
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.sysparam.querySysParamlistPage", req.getReqPageInfo(), hashmap);
			req.addRspData(e.removeContent());
		}catch (Exception e) {
			log.logError(e.getMessage());
			catchException(e);
		}
		
	}
	/*数据字典管理--导出*/
	public void exportSysParam(){
		try {
			HashMap<String, String> hashmap=new HashMap<String, String>();
			
			String subscd = req.getReqDataStr("subscd1");
			String paratp = req.getReqDataStr("paratp1");
			String parana = req.getReqDataStr("parana1");
			req.getReqDataStr("pageNum");
			String paracd="%";
			hashmap.put("subscd", subscd);
			hashmap.put("paratp", paratp);		
			hashmap.put("paracd", paracd);
			if(!StringUtil.isNullOrEmpty(parana))
				hashmap.put("parana", "%"+parana.trim()+"%");
			hashmap.put("corpcode", req.getCorpcode());
			// Uses the same filters as queryParamHeader but through the unpaged query, so every
			// matching row ends up in the exported file.
			Element sysParams = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.querySysParamlistPage",hashmap);
			
			// The nested list holds one inner list containing the single result element.
			List<List<Element>> list = new ArrayList<List<Element>>();
			list.add(new ArrayList<Element>());
			list.get(0).add(sysParams);
			// exportExcel returns a path to the generated file, which is paired with the download
			// name below.
			String filePath = ExcelUtil.exportExcel(list, null, "sysParaExport", "sysParaExport");
			String fileName = "数据字典管理.xls";
			req.addRspFilePathName(filePath, fileName);
		}catch (Exception e) {
			// On failure the response carries errMsg 'error' instead of a file. A JDOMException
			// while writing that is only printed.
			try {
				req.addRspData("errMsg", "error");
			} catch (JDOMException  e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	
	/*刷新缓存*/
	public void refreshData(){
		try {
			// A new KnpParameter is created just to call refresh. The response is 200 unless
			// refresh or a response write throws, in which case it is 300 and nothing is logged.
			KnpParameter bp = new KnpParameter();
			bp.refresh();
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "刷新成功！");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "刷新失败！");
			} catch (JDOMException  e1) {
				e1.printStackTrace();
			}
		}
	}
	/*private method*/
	private String genKey(String paramp,String paratp){
		// Joins the two values with a comma: 'A' and 'B' give 'A,B'.
		return paramp+","+paratp;
	}
	

	 /*数据字典管理--- 录入*/
	public void addSysParam() {
		try {
			HashMap<String, String> hashmap=new HashMap<String, String>();
			
			String subscd = req.getReqDataStr("subscd");//key
			String paratp = req.getReqDataStr("paratp");//key
			String parana = req.getReqDataStr("parana");//非key
			// New header rows always get paracd '%' and paraam '1'. Only subscd, paratp and parana
			// come from the request.
			String paracd="%";
			String paraam="1";
			hashmap.put("subscd", subscd);
			hashmap.put("paratp", paratp);
			hashmap.put("parana", parana);
			hashmap.put("paracd", paracd);
			hashmap.put("paraam", paraam);
			hashmap.put("corpcode", req.getCorpcode());
			
			// Any nonzero count for this main/sub class pair rejects the entry, so a pair is never
			// inserted twice through this method.
			Integer count = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.sysparam.existKnpPara", hashmap);
			if( count > 0 ){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "参数主类和次类已存在！");
				return;
			}

			// Success is judged by the affected-row count. Both outcomes send the same navigation
			// fields, and only retCode and retMessage differ.
			int result = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.insertSysParam",hashmap);
			if(result > 0){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "sysparam_main");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage","操作失败");			
				req.addRspData("navTabId", "sysparam_main");
				req.addRspData("callbackType",  "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				// Returns only the exception text from its last 'Cause' onwards. When 'Cause' is
				// absent, lastIndexOf gives -1, Math.max turns that into 0, and the whole text is
				// sent.
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));//将异常写入
				req.addRspData("navTabId", "sysparam_main");
				req.addRspData("callbackType",  "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException  e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}

	/*数据字段管理-- 下载模板*/
	public void downLoadSysParamTemplate(){
		try {
			// The template is a fixed file in the Excel directory. On failure the error is only
			// logged and no file is attached.
			String filePath = ExcelUtil.getExcelPath()+File.separator + "sysParaTemplate.xls"; 
			String fileName = "数据字典管理.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}
	
	/*数据字典管理-- 导入*/
	public void importSysParam() {
		InputStream is = null;
		try {
			Element ele = req.getReqData();
			// The upload arrives as a filename element whose fileid attribute identifies the
			// stored file. A missing element or a non-numeric id throws and ends in the generic
			// failure branch.
			Element filename = (Element) ele.getChildren("filename").get(0);
			String fileid = filename.getAttributeValue("fileid");
			BimisFile file = BimisFile.getInfo(JrafSession
					.getCurrentRootSession(), Long.parseLong(fileid));
			
			is = file.getFileDataAsStream();
			// The stream is opened before the extension check, so the finally block closes it on
			// every path, including the early return below.
			String fileStr = file.getFileExt();
			// The comparison is case-sensitive, so an extension such as 'XLS' is rejected.
			if (!fileStr.equals("xls") && !fileStr.equals("xlsx")) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}
			
			Workbook wbs = null;
			// HSSF reads the .xls format and XSSF reads .xlsx. The check above ensures one of the
			// two branches runs.
			if (fileStr.equals("xls")) {
				wbs = new HSSFWorkbook(is);
			} else if (fileStr.equals("xlsx")) {
				wbs = new XSSFWorkbook(is);
			}
			// 获得第一个表单
			Sheet sheet = wbs.getSheetAt(0);
			// 获得数据
			List<SysParam> list = getExcelValue(sheet);
			
			//导入操作，已存在的记录跳过
			int succ = 0;
			// Rows whose pair already exists are skipped and counted as not imported. For example,
			// 10 rows with 3 already present give succ 7, a message reporting 7 and 3, and retCode
			// 300 because succ differs from total.
			int total = list.size();
			for (SysParam object : list) {
				
				HashMap<String, String> hashmap=new HashMap<String, String>();
				
				String subscd = object.getSubscd();//key
				String paratp = object.getParatp();//key
				String parana = object.getParana();//非key
				String paracd="%";
				String paraam="1";
				hashmap.put("subscd", subscd);
				hashmap.put("paratp", paratp);
				hashmap.put("parana", parana);
				hashmap.put("paracd", paracd);
				hashmap.put("paraam", paraam);
				hashmap.put("corpcode", req.getCorpcode());
				
				Integer count = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.sysparam.existKnpPara", hashmap);
				if( count > 0 ){
					continue;
				}
				// succ counts every insert call that does not throw; the returned row count is not
				// checked.
				commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.insertSysParam",hashmap);
				succ++;
				
			}
			req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
			// An empty sheet gives total 0 and succ 0, so the retCode is 200.
			req.addRspData(new Element("retCode").setText(succ == total?"200":"300"));
			req.addRspData(new Element("callbackType").setText("closeCurrent"));
		} catch (BimisException re) {
			try {
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException  e) {
				log.logError(e.getMessage());
			}
		} catch (Exception e) {
			try {
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException  e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		} finally {
			// Close errors are ignored, so they cannot replace the response already written.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns true when any of the three fields read from a sheet row is null.
	 */
	private boolean isRequiredFieldNull(SysParam object){
		if (object.getSubscd() == null) {
			return true;
		}
		if (object.getParatp() == null) {
			return true;
		}
		if (object.getParana() == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Row 0 is treated as the header and skipped, as are missing rows. A row that exists but has
	 * empty cells still yields a SysParam, with empty strings, because getCellValue returns '' for
	 * absent cells. Columns 0 to 2 map to subscd, paratp and parana.
	 */
	private List<SysParam> getExcelValue(Sheet sheet) throws ParseException {
		List<SysParam> list = new ArrayList<SysParam>();
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			
			if (null == row)continue;
			SysParam object = new SysParam();
			String subscd = getCellValue(row.getCell(0));
			String paratp = getCellValue(row.getCell(1));
			String parana = getCellValue(row.getCell(2));
			
			object.setSubscd(subscd);
			object.setParatp(paratp);
			object.setParana(parana);
			list.add(object);
		}
		return list;
	}
	/**
	 * 获取单元格数据内容为字符串类型的数据
	 * 
	 * @param cell Excel单元格
	 * @return String 单元格数据内容
	 */
	public static String getCellValue(Cell cell) {
        String objValue = "";
        Object value = null;
        if (cell != null) {
            cell.setCellType(Cell.CELL_TYPE_STRING); // 把所有单元格都视为文本单元格
            switch (cell.getCellType()) {
            case Cell.CELL_TYPE_STRING:
                    value = cell.getRichStringCellValue();
                break;
            case Cell.CELL_TYPE_NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell)) {
                            value = cell.getDateCellValue();
                    } else {
                            value = cell.getNumericCellValue();
                    }
                    break;
            case Cell.CELL_TYPE_BOOLEAN:
                    value = cell.getBooleanCellValue();
                    break;
            // Formula cells leave value null, so they read as an empty string.
            case Cell.CELL_TYPE_FORMULA:
                    break;
            default:
                }
        }
        // A null cell or an unmatched type leaves value null, and the method returns ''. Otherwise
        // the text is trimmed: ' A01 ' gives 'A01'.
        if (value != null) {
                objValue = value.toString().trim();
        }
        return objValue;
   }
	
	
	/*数据字典可编辑表格单个保存*/
	public void addSysParam1() {
		try {
			String subscd = req.getReqDataStr("subscd");
			String paratp = req.getReqDataStr("paratp");
			String delStr = req.getReqDataStr("delstr");
            
            // Each map is one edited grid row, keyed by column name.
            List<Map> parampList = req.getReqDataMaps();
            //begin,加入Transaction控制
			commonDao.beginTransaction();
			
			// The transaction begun above covers the bulk delete and every per-row delete and
			// insert, so a failure anywhere rolls all of them back in the catch block.
			Map<String,Object> delMap = new HashMap<String,Object>();
			
			// delstr is comma-separated and becomes an array: 'A,B' becomes [A, B]. When it is
			// empty no delstr key is added, and delSysParam2 runs with only the class keys and
			// corpcode.
			if(!StringUtil.isNullOrEmpty(delStr)){
				delMap.put("delstr", delStr.split(","));
			}
			delMap.put("subscd", subscd);
			delMap.put("paratp", paratp);
			delMap.put("corpcode", req.getCorpcode());
			commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.delSysParam2", delMap);
			
			String paracd="",parana="",paradt="",parach="",parbch="",parcch="",pardch="",parech="",paraam="",sortno="",disable="";
			// One map is reused for every row and cleared after each insert, so no value carries
			// into the next row.
			HashMap<String, Object> hashmap=new HashMap<String, Object>();
			if(parampList!=null && parampList.size()>0){
				for(Map element: parampList){
					paracd = (String) element.get("paracd");
					// Rows whose code is missing or blank are skipped.
					if(paracd==null || "".equals(paracd.trim())){
						continue;
					}
					parana = (String) element.get("parana");
					paradt = (String) element.get("paradt");
					parach = (String) element.get("parach");
					parbch = (String) element.get("parbch");
					parcch = (String) element.get("parcch");
					pardch = (String) element.get("pardch");
					parech = (String) element.get("parech");
					paraam = (String) element.get("paraam");
					disable = (String) element.get("disable");
					sortno = (String) element.get("sortno");
					
					hashmap.put("subscd", subscd);
					hashmap.put("paratp", paratp);
					hashmap.put("paracd", paracd);
					hashmap.put("parana", parana);
					// paradt is bound as a date converted with the yyyy-MM-dd pattern, not as
					// text.
					hashmap.put("paradt", DatetimeUtil.changeToDate(paradt,"yyyy-MM-dd"));
					hashmap.put("parach", parach);
					hashmap.put("parbch", parbch);
					hashmap.put("parcch", parcch);
					hashmap.put("pardch", pardch);
					hashmap.put("parech", parech);
					hashmap.put("paraam", paraam);
					hashmap.put("disable", disable);
					hashmap.put("sortno", sortno);
					hashmap.put("corpcode", req.getCorpcode());
					
					//添加数据
					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.delSysParam",hashmap);
					commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.insertSysParam1",hashmap);
					
					hashmap.clear();
					
				}
            }
			//提交事务
			commonDao.commitTransaction();
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "sysparam_main");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");

			
		} catch (Exception e) {
			try {
				// Rollback runs before the response is written, so the response reports the error
				// even though the work has been undone.
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));//将异常写入
				req.addRspData("navTabId", "sysparam");
				req.addRspData("callbackType",  "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException  e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	/**
	 * 删除数据字典参数，参数格式为 主类-次类-参数代码
	 */
	public void delSysParam(){
		
		try {
			 
            /*获取参数*/
            List parampList = req.getReqDataTexts("paramp");
            // With no paramp entries nothing is deleted and nothing is written to the response.
            if(parampList!=null && parampList.size()>0){
            	//begin,加入Transaction控制
				commonDao.beginTransaction();
            	//循环获取参数
            	for(int i=0;i<parampList.size();i++){
            		String subscd="";
            		String paratp="";
            		String paracd="";
            		
            		String paramp1 = (String) parampList.get(i);
    				// Entries are split on '-', so 'A-B-C' gives three parts. The loop below only
    				// counts them, leaving k equal to primary.length.
    				String [] primary = paramp1.split("-");
    				int k;
    				for(k = 0;k<primary.length;k++);
    				
    				// One part deletes by main class only, two by main and sub class, three down
    				// to a single code. Any other count undoes the earlier deletes and returns at
    				// once with a failure, and later entries in the list are not processed.
    				if(k==1)
    					subscd=primary[0];
    				else if(k==2){
    					subscd=primary[0];
    					paratp=primary[1];
    				}else if(k==3){
    					subscd=primary[0];
    					paratp=primary[1];
    					paracd=primary[2];
    				}else{
    					commonDao.rollBack();
    					req.addRspData("retCode", "300");
    					req.addRspData("retMessage", "操作失败");
    					return;
    				}
	                // Levels not given stay as empty strings: 'A' sends subscd 'A' with paratp and
	                // paracd both ''.
	                HashMap<String,String> hashmap = new HashMap<String,String>();
	        		hashmap.put("subscd", subscd);
	        		hashmap.put("paratp", paratp);
	        		hashmap.put("paracd", paracd);
	        		hashmap.put("corpcode", req.getCorpcode());
	        		
	        		commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.delSysParam", hashmap);
            	}
            	//提交事务
				commonDao.commitTransaction();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurren");
				req.addRspData("forwardUrl", "");
				
            }							
       			
		} catch (Exception e) {
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));//将异常写入
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType",  "");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException  e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}	
	}
	/**
	 * Each paramp1 entry, either 'main' or 'main-sub', runs the unpaged list query with paracd '%'
	 * and appends its rows to the response, so several entries give concatenated results. An entry
	 * with more than two parts ends the method and keeps the rows already added. Failures are only
	 * logged.
	 */
	public void querySysParam() {
		try {
            /*获取参数*/
            List parampList = req.getReqDataTexts("paramp1");
            //循环获取参数
        	for(int i=0;i<parampList.size();i++){
        		String paramp="";
        		String paratp="";
        		String paracd="%";//查询所有paracd数据
        		
        		String paramp1 = (String) parampList.get(i);
				String [] primary = paramp1.split("-");
				int k;
				for(k = 0;k<primary.length;k++);
				
				if(k==1)
					paramp=primary[0];
				else if(k==2){
					paramp=primary[0];
					paratp=primary[1];
				}else
					return;
                HashMap<String,String> hashmap = new HashMap<String,String>();
        		hashmap.put("subscd", paramp);
        		hashmap.put("paratp", paratp);
        		hashmap.put("paracd", paracd);
        		hashmap.put("corpcode", req.getCorpcode());
        		
    			//查询多条数据
    			Element sysParams = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.querySysParamlistPage", hashmap);
    			req.addRspData(sysParams.removeContent());
    			
        	}
			
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}
	/**
	 * A paged group query in which paracd comes from the request instead of being '%'. The class
	 * keys are echoed back as subscd1 and paratp1, the same names queryParamHeader and
	 * exportSysParam read.
	 */
	public void querySysParam1(){
		try{
			HashMap< String, String> hashmap= new HashMap<String,String>();
			
			String subscd = req.getReqDataStr("subscd");
			String paratp = req.getReqDataStr("paratp");
			String paracd = req.getReqDataStr("paracd");
			String parana = req.getReqDataStr("parana");
			
			hashmap.put("subscd", subscd);
			hashmap.put("paratp", paratp);
			hashmap.put("paracd", paracd);
			if(!StringUtil.isNullOrEmpty(parana))
				hashmap.put("parana", "%"+parana.trim()+"%");
			hashmap.put("corpcode", req.getCorpcode());
			
			req.getReqPageInfo();
			Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.sysparam.querySysParamGrouplistPage", req.getReqPageInfo(), hashmap);
			req.addRspData(e.removeContent());
			
			req.addRspData("subscd1", subscd);
			req.addRspData("paratp1", paratp);
			
		}catch(Exception ex){
			catchException(ex);
		}
	}
	
	/*修改可编辑单元格*/
	public void updateSysParam(){
		
		try{
			HashMap<String, Object> hashmap=new HashMap<String, Object>();
			
			String subscd = req.getReqDataStr("subscd");//key
			String paratp = req.getReqDataStr("paratp");//key
			String paracd = req.getReqDataStr("paracd");//非key
			String parana = req.getReqDataStr("parana");//非key
			String paraam = req.getReqDataStr("paraam");//非key
			String paradt = req.getReqDataStr("paradt");//非key
			String parach = req.getReqDataStr("parach");//非key
			String parbch = req.getReqDataStr("parbch");//非key
			String parcch = req.getReqDataStr("parcch");//非key
			String pardch = req.getReqDataStr("pardch");//非key
			String parech = req.getReqDataStr("parech");//非key
			String sortno = req.getReqDataStr("sortno");//非key
			
			hashmap.put("subscd", subscd);
			hashmap.put("paratp", paratp);
			hashmap.put("paracd", paracd);
			hashmap.put("parana", parana);
			hashmap.put("paraam", paraam);
			hashmap.put("paradt", DatetimeUtil.changeToDate(paradt,"yyyy-MM-dd"));
			hashmap.put("parach", parach);
			hashmap.put("parbch", parbch);
			hashmap.put("parcch", parcch);
			hashmap.put("pardch", pardch);
			hashmap.put("parech", parech);
			hashmap.put("sortno", sortno);
			hashmap.put("corpcode", req.getCorpcode());
			
			// Runs without a transaction. Returns 200 only when at least one row was affected;
			// zero rows gives 300 without any exception.
			int result = commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.sysparam.updateSysParam",hashmap);
			if(result > 0){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage","操作失败");			
				req.addRspData("navTabId", "");
				req.addRspData("callbackType",  "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));//将异常写入
				req.addRspData("navTabId", "");
				req.addRspData("callbackType",  "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException  e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	
		
	}
	
}
