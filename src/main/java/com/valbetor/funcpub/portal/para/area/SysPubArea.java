/*
 * Serves request actions for area records: each public action reads parameters from the request,
 * runs named SQL through the inherited commonDao, and writes retCode (200 for success, 300 for
 * failure) and retMessage into the response. addArea, updateArea and delArea call flushArea in
 * their finally blocks, so the shared "area" parameter is refreshed whatever the outcome. Import
 * reads an uploaded spreadsheet through getExcelValue and getCellValue into Area objects, then
 * inserts each one that passes the same duplicate checks as addArea. Export and template download
 * answer with a file path and a display name instead of row data.
 */
package com.valbetor.funcpub.portal.para.area;

import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.AbstractParameterFactory;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

public class SysPubArea extends Actor {
	// 设置日志
	private Log log = new Log(SysPubArea.class);
	
	/**
	 * Returns one page of areas matching the optional number and name filters; the page number is
	 * set on the request before its page info is passed to the DAO.
	 */
	public void queryArea(){
		try {
			HashMap<String, Object> hashmap=new HashMap<String,Object>();
	        String areaNo = req.getReqDataStr("areaNo");
	        String areaName = req.getReqDataStr("areaName");
	        String pageNo= req.getReqDataStr("pageNum");
	        // areaNo is always put, even when null; areaName is put only when non-empty, trimmed
	        // and wrapped in % on both sides, so " North " becomes "%North%".
	        hashmap.put("areaNo", areaNo);
	        if(!StringUtil.isNullOrEmpty(areaName)){
	        	 hashmap.put("areaName", "%"+areaName.trim()+"%");
	        }
	        
	        // A non-numeric page number throws here and the request ends with an error code.
	        if(pageNo!=null&&!"".equals(pageNo)){
	        	req.setReqPageNo(Integer.parseInt(pageNo));
	        }
	        Element e=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.syspubarea.queryArealistPage",req.getReqPageInfo(), hashmap);
	        // removeContent detaches the result rows from the query element and adds them directly
	        // to the response.
	        req.addRspData(
					e.removeContent());
		} catch (Exception e) {
			// Failures are logged and reported to the caller with an error code.
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "程序异常,请联系管理员!");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
       
	}
	
	/**
	 * Runs the same listing statement as queryArea, but without page info, so every matching row
	 * is exported.
	 */
	public void area_export(){
		try {
			HashMap<String, Object> hashmap=new HashMap<String,Object>();
	        String areaNo = req.getReqDataStr("areaNo");
	        String areaName = req.getReqDataStr("areaName");
	        req.getReqDataStr("pageNum");
	        hashmap.put("areaNo", areaNo);
	        if(!StringUtil.isNullOrEmpty(areaName)){
	        	 hashmap.put("areaName", "%"+areaName.trim()+"%");
	        }
			
	        Element areas=commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.queryArealistPage",hashmap);
	        // exportExcel takes a list of lists of elements; here it gets one inner list holding
	        // the single result element.
	        List<List<Element>> list = new ArrayList<List<Element>>();
			list.add(new ArrayList<Element>());
			list.get(0).add(areas);
			String filePath = ExcelUtil.exportExcel(list, null,"areaExport","areaExport");
			String fileName = "区域管理.xls";
			// The client receives the generated file under a fixed display name; on failure only
			// errMsg is set, with no retCode.
			this.req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			try {
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
       
	}
	
	
	
	
	/**
	 * Writes all seven request fields through the updateArea statement keyed by areaNo; zero
	 * affected rows is reported as failure with code 300.
	 */
	public void updateArea(){
		try {
			HashMap<String, Object> hashmap=new HashMap<String,Object>();
	        String areaNo = req.getReqDataStr("areaNo");
	        String areaName = req.getReqDataStr("areaName");
	        BigDecimal sortNum=req.getReqDataBigDecimal("sortNum");
	        String hoFlag = req.getReqDataStr("hoFlag");
	        String hqFlag = req.getReqDataStr("hqFlag");
	        String tabSpace = req.getReqDataStr("tabSpace");
	        String orgStr = req.getReqDataStr("orgStr");
	        hashmap.put("areaNo", areaNo);
	        hashmap.put("areaName", areaName);
	        hashmap.put("sortNum", sortNum);
	        hashmap.put("hoFlag", hoFlag);
	        hashmap.put("hqFlag", hqFlag);
	        hashmap.put("tabSpace", tabSpace);
	        hashmap.put("orgStr", orgStr);
	        int result =commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.updateArea",hashmap);
	        if(result > 0) {
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				// Only the text from the last "Cause" onward is returned to the caller, or the whole
				// text when it has none.
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}finally{
			flushArea();
		}
       
	}
	
	/**
	 * Rejects a new area whose number exists, and then one whose name exists, before inserting;
	 * the number is checked first, so a row clashing on both gets the number message.
	 */
	public void addArea(){
		try{
			HashMap<String, Object> hashmap=new HashMap<String,Object>();
	        String areaNo = req.getReqDataStr("areaNo");
	        String areaName = req.getReqDataStr("areaName");
	        BigDecimal sortNum=req.getReqDataBigDecimal("sortNum");
	        String hoFlag = req.getReqDataStr("hoFlag");
	        String hqFlag = req.getReqDataStr("hqFlag");
	        String tabSpace = req.getReqDataStr("tabSpace");
	        String orgStr = req.getReqDataStr("orgStr");
	        hashmap.put("areaNo", areaNo);
	        hashmap.put("areaName", areaName);
	        hashmap.put("sortNum", sortNum);
	        hashmap.put("hoFlag", hoFlag);
	        hashmap.put("hqFlag", hqFlag);
	        hashmap.put("tabSpace", tabSpace);
	        hashmap.put("orgStr", orgStr);
	        Element areasWithNo = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.queryAreaNo", hashmap);
			if (areasWithNo.getContentSize()>0) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "区域编号已存在，请重新填写区域编号");
				// This return still passes through finally, so flushArea runs even though nothing
				// was inserted.
				return;
			}
			Element areasWithName = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.queryAreaName", hashmap);
			if (areasWithName.getContentSize()>0) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "区域名称已存在，请重新填写区域名称");
				return;
			}
	        int result=commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.addArea",hashmap);
	        if(result > 0) {
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "程序异常,请联系管理员!");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}finally{
			flushArea();
		}
       
	}
	/**
	 * Points the response at a fixed template file in the Excel directory; failures are only
	 * logged, so the caller gets no error code.
	 */
	public void downLoadAreaTemplate() {
		try{
			String filePath = ExcelUtil.getExcelPath() +File.separator+ "areaTemplate.xls";
			String fileName = "区域管理模板.xls";
			this.req.addRspFilePathName(filePath, fileName);
		}
		catch(Exception e){
			log.logError(e.getMessage());
		}
	}
	public void area_import() {
	    InputStream is = null;
		try {
			this.req.getReqDataStr("corpcode");
			Element ele = this.req.getReqData();
		
			@SuppressWarnings("unchecked")
			List<Element> filenameLs = ele.getChildren("filename");
			// Only the first filename child is used; with none, get(0) throws and the generic
			// import failure message is returned.
			Element filename = filenameLs.get(0);
			String fileid = filename.getAttributeValue("fileid");
			// fileid must parse as a long; otherwise NumberFormatException ends in the generic
			// failure message.
			BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			is = file.getFileDataAsStream();
			String fileExt = file.getFileExt();
			// The extension test is exact and case-sensitive, so "XLS" is rejected; the stream
			// already opened above is still closed by the finally block on this early return.
			if(!fileExt.equals("xls")&&!fileExt.equals("xlsx")){//判断导入文件是否以.xls或.xlsx结尾
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}
			Workbook wbs = null;
			// xls is read with HSSFWorkbook (binary format) and xlsx with XSSFWorkbook (OOXML);
			// the check above ensures one of them is built.
			if(fileExt.equals("xls")){
				wbs = new HSSFWorkbook(is);
			}else if(fileExt.equals("xlsx")){
				wbs = new XSSFWorkbook(is);
			}
			
			// Only the first sheet is read.
			Sheet sheet = wbs.getSheetAt(0);
			List<Area> list = this.getExcelValue(sheet);
			
			int succ = 0;
			int total = list.size();
			
			for(Area area:list){
				HashMap<String, Object> hashmap=new HashMap<String,Object>();
		        hashmap.put("areaNo", area.getAreaNo());
		        hashmap.put("areaName", area.getAreaName());
		        hashmap.put("sortNum", area.getSortNum());
		        hashmap.put("hoFlag", area.getHoFlag());
		        hashmap.put("hqFlag", area.getHqFlag());
		        hashmap.put("tabSpace", area.getTabSpace());
		        hashmap.put("orgStr", area.getOrgStr());
		        // Rows whose number, or else whose name, already exists are skipped without a
		        // message and counted as not imported.
		        Element areasWithNo = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.queryAreaNo", hashmap);
				if (areasWithNo.getContentSize()>0) {
					continue;
				}
				Element areasWithName = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.queryAreaName", hashmap);
				if (areasWithName.getContentSize()>0) {
					continue;
				}
		        
		        commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.addArea",hashmap);
		        // succ grows for each row whose insert call returns without throwing.
		        succ++;
			}
			
			// For example, 10 data rows with 3 duplicates report 7 imported and 3 not imported
			// with retCode 300; only when every row is inserted is it 200, including an empty
			// sheet, where 0 equals 0.
			req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
			req.addRspData(new Element("retCode").setText(succ==total ? "200" : "300"));
			
			req.addRspData(new Element("callbackType").setText("closeCurrent"));
		} catch (BimisException re) {
			try {
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e) {
				log.logError(e.getMessage());
			}
		} catch (Exception e) {
			try {
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}finally{
			// Close errors are swallowed so they cannot replace the response already built.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * True when the area number or name is null; the other five fields are not checked.
	 */
	private boolean isRequiredFieldNull(Area object){
		if (object.getAreaNo()==null) return true;
		if (object.getAreaName()==null) return true;
		return false;
	}
	
	
	private List<Area> getExcelValue(Sheet sheet) throws ParseException {
		List<Area> list = new ArrayList<Area>();
		// Row 0 is treated as a header and skipped; getLastRowNum is the last index, so the loop
		// includes it, and rows missing from the sheet are skipped.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row row=sheet.getRow(i);
			if (null == row) {
				continue;
			}
			
			Area object = new Area();
			// Numeric cells come back from getCellValue as text like "12.0", and the part before
			// the first "." is kept, giving "12". A cell whose text has no "." (a text cell "12"
			// or an empty cell) makes substring(0,-1) throw, which aborts the whole import with
			// the generic failure message. Columns 0, 2, 3, 4 and 5 follow this rule.
			String area_no=(getCellValue(row.getCell(0))).substring(0,getCellValue(row.getCell(0)).indexOf("."));
			// Name (column 1) and org string (column 6) are taken whole; a missing cell gives an
			// empty string, not null.
			String area_name=getCellValue(row.getCell(1));
			BigDecimal sort_num = new BigDecimal(getCellValue((row.getCell(2))).substring(0,getCellValue((row.getCell(2))).indexOf(".")));
			String ho_flag = (getCellValue(row.getCell(3))).substring(0,getCellValue(row.getCell(3)).indexOf("."));
			String hq_flag = (getCellValue(row.getCell(4))).substring(0,getCellValue(row.getCell(4)).indexOf("."));
			String tab_space = (getCellValue(row.getCell(5))).substring(0,getCellValue(row.getCell(5)).indexOf("."));
				
			String org_str = getCellValue(row.getCell(6));
			
			object.setAreaNo(area_no);
			object.setAreaName(area_name);
			object.setSortNum(sort_num);
			object.setHoFlag(ho_flag);
			object.setHqFlag(hq_flag);
			object.setTabSpace(tab_space);
			object.setOrgStr(org_str);
			
			
			list.add(object);
		}
		return list;
	}
	
	
	/**
	 * 读取单元格数据内容为字符串
	 * 
	 * @param cell
	 * @return
	 */
	public static String getCellValue(Cell cell) {
	    // A null cell, and cell types other than string, numeric and boolean (blank, formula,
	    // error), all give the empty string.
	    String objValue = "";
	    Object value = null;
	    if (cell != null) {
	        switch (cell.getCellType()) {
	        case Cell.CELL_TYPE_STRING:
	            value = cell.getStringCellValue();
	            break;
	        case Cell.CELL_TYPE_NUMERIC:
	            if (DateUtil.isCellDateFormatted(cell)) {
	                value = cell.getDateCellValue();
	            } else {
	                // Plain numbers become a Double and print with a decimal point, so 3 gives
	                // "3.0"; date-formatted cells print through Date.toString.
	                value = cell.getNumericCellValue();
	            }
	            break;
	        case Cell.CELL_TYPE_BOOLEAN:
	            value = cell.getBooleanCellValue();
	            break;
	        default:
	        }
	    }
	    if (value != null) {
	        // Trimming applies to every type, so string cells lose surrounding spaces.
	        objValue = value.toString().trim();
	    }
	    return objValue;
	}
	
	/**
	 * Deletes each area number listed under paramp inside one transaction, so a failure rolls back
	 * the deletions already made in this call.
	 */
	public void delArea(){
		try {
			List<String> parampList=req.getReqDataTexts("paramp");
			commonDao.beginTransaction();
			// A null or empty list still commits and reports success, with nothing deleted.
			if(parampList!=null&&parampList.size()>0){
				for(int i=0;i<parampList.size();i++){
					String areaNo=parampList.get(i);
					HashMap<String, String> hashmap=new HashMap<String,String>();
					hashmap.put("areaNo", areaNo);
					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.syspubarea.delArea",hashmap);
				}
			}
			commonDao.commitTransaction();
			req.addRspData("retCode","200");
			req.addRspData("retMessage","操作成功");
            req.addRspData("navTabId", "area_main");
            req.addRspData("callbackType", "");
            req.addRspData("forwardUrl", "");
		
		} catch (Exception e) {
			try {
				// Rollback runs before the error response is written.
				commonDao.rollBack();
				req.addRspData("retCode","300");
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
	            req.addRspData("navTabId", "area_main");
	            req.addRspData("callbackType", "");
	            req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}finally{
			flushArea();
		}
	}

	/**
	 * Refreshes the factory's "area" parameter; add, update and delete call it from finally, so it
	 * runs after each of their attempts.
	 */
	private void flushArea(){
		AbstractParameterFactory.getInstance().getParameter("area").refresh();
	}
}
