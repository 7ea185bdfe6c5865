/*
 * Serves requests for a register of home-page functions and for each role's home-page grid:
 * listing, exporting, adding, importing from a spreadsheet, editing and deleting function entries,
 * and storing a role's grid size and the function placed in each grid cell. Handlers read fields
 * from req, put them with the request's corpcode into a HashMap, run a named SQL statement through
 * commonDao and write result elements or retCode/retMessage back into the response. Imports run
 * functionRegister_import, then getExcelValue, which calls getCellValue for each cell, then
 * insertObject for each row. Deletes and role-grid edits run between beginTransaction and
 * commitTransaction and call rollBack when anything fails.
 */
package com.valbetor.funcpub.aphmp;

import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AphmpFunctionRegister extends Actor {
	private Logger log = LoggerFactory.getLogger(AphmpFunctionRegister.class);// 日志
	

	/**
	 * 获取功能列表
	 */
	public void getFunctionRegisterList() {
		
		// Only JDOMException is caught here, so a non-numeric pageNum makes Integer.parseInt throw
		// NumberFormatException, which leaves the method.
		try {
			HashMap<String,String> hashMap = new HashMap<String,String>();
			String functionName = req.getReqDataStr("functionName");
			hashMap.put("corpcode", req.getCorpcode());
			if(functionName!=null&&!"".equals(functionName)){
				// The name gets a percent sign on each side, so "log" becomes "%log%". When the
				// name is null or empty the key is left out of the map.
				hashMap.put("functionName","%"+functionName+"%");
			}
			String pageNo = req.getReqDataStr("pageNum");
			if(pageNo!=null&&!"".equals(pageNo)){
				 // The page number must be set before req.getReqPageInfo() is read below, or the
				 // paged query would not see it.
				 req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Element functionRegisterElement = this.commonDao.queryByNamedSqlWithPage(
					"com.valbetor.funcpub.mybatis.public.aphmp.getFunctionRegisterlistPage",
					req.getReqPageInfo(),hashMap);
			// removeContent detaches the result's children from the query element so they can be
			// added to the response, because JDOM lets a node have only one parent.
			req.addRspData(functionRegisterElement.removeContent());
		}catch(JDOMException e){
			log.error("操作失败");
		}	
	}
	
	/**
	 * 导出excel
	 */
	public void functionRegister_export() {
		
		try {
			HashMap<String,String> hashMap = new HashMap<String,String>();
			String functionName = req.getReqDataStr("functionName");//功能名称
			hashMap.put("corpcode", req.getCorpcode());
			if(functionName!=null&&!"".equals(functionName)){
				hashMap.put("functionName","%"+functionName+"%");
			}
			req.getReqDataStr("pageNum");
			// This uses the unpaged queryByNamedSql with the same statement name and filter as the
			// list view.
			Element functionRegisterElement = this.commonDao.queryByNamedSql(
					"com.valbetor.funcpub.mybatis.public.aphmp.getFunctionRegisterlistPage",
					hashMap);
			// The export input is a list of lists with a single inner list, whose only item is the
			// whole query result element.
			List<List<Element>> list = new ArrayList<List<Element>>();
			list.add(new ArrayList<Element>());
			list.get(0).add(functionRegisterElement);	
			String tempFile = ExcelUtil.exportExcel(list, null, "functionRegisterExport", "functionRegisterExport");
			String fileName = "首页功能管理.xls";
			// The temporary file path is sent with a fixed display name, so the user downloads the
			// export under that name.
			this.req.addRspFilePathName(tempFile, fileName);
		} catch (Exception e) {
			
			// Any failure in the export, including one from ExcelUtil, is reported only as errMsg
			// "error".
			try {
				this.req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
	
	
	/**
	 * 添加功能
	 */
	public void addFunctionRegister(){
		
		try {
			// The id comes from the sequence before the insert runs and is wrapped in a BigDecimal
			// for the statement.
			long functionId = DBOprProxy.getNextSequenceNumber("ap_hmp_function_register");
			String functionName = this.req.getReqDataStr("functionName");//功能名称
			String functionUrl = this.req.getReqDataStr("functionUrl");//功能URL
			String functionParams = this.req.getReqDataStr("functionParams");//功能参数
			String describe = this.req.getReqDataStr("describe");//备注
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			hashMap.put("functionId", new BigDecimal(functionId));
			hashMap.put("functionName", functionName);
			hashMap.put("functionUrl", functionUrl);
			hashMap.put("functionParams", functionParams);
			hashMap.put("describe", describe);
			hashMap.put("corpcode", req.getCorpcode());
			this.commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.insertFunctionRegister", hashMap);
			// retCode 200 marks success and 300 marks failure, here and in the other write
			// handlers; callbackType closeCurrent goes with both.
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "添加成功");
			this.req.addRspData("navTabId", "");
			this.req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "添加失败");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
	
	/**
	 * 下载模板
	 */
	public void downLoadFunctionRegisterTemplate(){
		
		try {
			// The template is a fixed file name under the directory returned by
			// ExcelUtil.getExcelPath().
			String filePath = ExcelUtil.getExcelPath()+File.separator+"functionRegisterTemplate.xls";
			String fileName = "首页功能管理模板.xls";
			this.req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			
			log.error("下载失败");
		}
		
	}
	
	public void functionRegister_import(){
		InputStream is = null;
		try {
			this.req.getReqDataStr("corpcode");
			Element ele = this.req.getReqData();
			// A request with no filename child makes get(0) throw IndexOutOfBoundsException, and a
			// missing fileid makes Long.parseLong throw. Both fall to the generic catch and return
			// "导入失败。" with retCode 300.
			Element filename = (Element) ele.getChildren("filename").get(0);
			String fileid = filename.getAttributeValue("fileid");
			BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			
			is = file.getFileDataAsStream();
			String fileStr = file.getFileExt();
			// String.equals is case-sensitive, so an extension such as "XLS" is rejected with this
			// message. The early return still runs the finally block, which closes the stream.
			if(!fileStr.equals("xls")&&!fileStr.equals("xlsx")){
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}
			Workbook wbs = null;
			// HSSFWorkbook reads the older binary .xls format and XSSFWorkbook reads .xlsx. The
			// extension check above guarantees that one of the two branches runs.
			if (fileStr.equals("xls")) {
				wbs = new HSSFWorkbook(is);
			} else if (fileStr.equals("xlsx")) {
				wbs = new XSSFWorkbook(is);
			}
			// Only the first sheet is read; any other sheets in the workbook are ignored.
			Sheet sheet = wbs.getSheetAt(0);
			List<AphmpFunction> functionList = getExcelValue(sheet);
			int succ = 0;
			int total = functionList.size();
			// insertObject logs a failing row and rethrows; it is skipped here, so it does not stop
			// the loop.
			for (AphmpFunction function : functionList) {
				try {
					 insertObject(function);
					 succ++;
				} catch (RuntimeException rowEx) {
				}
			}
			// Given 10 parsed rows of which 2 fail to insert, this reports "8条数据导入成功,2条数据未导入成功",
			// and retCode becomes 300 because succ is not equal to total.
			this.req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
			// An empty sheet gives total 0 and succ 0, so the result is still 200.
			this.req.addRspData(new Element("retCode").setText(succ==total?"200":"300"));
			this.req.addRspData(new Element("callbackType").setText("closeCurrent"));
		} catch (BimisException re) {
			try {
				this.req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				this.req.addRspData(new Element("retCode").setText("300"));
				this.req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e) {
				log.error("导入失败");
			}
		} catch (Exception e) {
			try {
				this.req.addRspData(new Element("retMessage").setText("导入失败。"));
				this.req.addRspData(new Element("retCode").setText("300"));
				this.req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		} finally{
			// The stream is closed on every path; an IOException while closing is swallowed so it
			// cannot hide the response already written.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		
	}
	
	private boolean isRequiredFieldNull(AphmpFunction object){
		if(object.getFunctionName()==null){
			return true;
		}
		if(object.getFunctionUrl()==null){
			return true;
		}
		return false;
	}
	
	/**
	 * Each row gets its own sequence id and the corpcode of the current request. Errors are logged
	 * and rethrown as unchecked exceptions.
	 */
	private void insertObject(AphmpFunction object){
		try {
			long functionId = DBOprProxy.getNextSequenceNumber("ap_hmp_function_register");
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			hashMap.put("functionId", new BigDecimal(functionId));
			hashMap.put("functionName", object.getFunctionName());
			hashMap.put("functionUrl", object.getFunctionUrl());
			hashMap.put("functionParams", object.getFunctionParams());
			hashMap.put("describe", object.getDescribe());
			hashMap.put("corpcode", req.getCorpcode());
			this.commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.insertFunctionRegister", hashMap);
		} catch (Exception e) {
			
			log.error("操作失败");
			throw new RuntimeException(e);
		}
	}
	
	
	private List<AphmpFunction> getExcelValue(Sheet sheet) throws ParseException {
		List<AphmpFunction> list = new ArrayList<AphmpFunction>();
		// Row 0 is skipped as the header. getLastRowNum is zero-based and the loop bound is
		// inclusive, so a header plus three data rows gives lastRowNum 3 and the loop runs for i =
		// 1, 2 and 3.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			// getRow returns null for rows that were never created in the sheet, and such gaps are
			// skipped without adding an entry.
			Row row = sheet.getRow(i);
			if (null != row) {
				AphmpFunction object = new AphmpFunction();
				// Columns 0 to 3 map, in order, to name, URL, parameters and description. Missing
				// cells become "", not null.
				String functionName = AphmpFunctionRegister.getCellValue(row.getCell(0));
				String functionUrl = AphmpFunctionRegister.getCellValue(row.getCell(1));
				String functionParams = AphmpFunctionRegister.getCellValue(row.getCell((2)));
				String describe = AphmpFunctionRegister.getCellValue(row.getCell(3));
				object.setFunctionName(functionName);
				object.setFunctionUrl(functionUrl);
				object.setFunctionParams(functionParams);
				object.setDescribe(describe);
				list.add(object);
			}
		}
		return list;
	}

	/**
	 * Returns a trimmed string and never null. Null, blank, formula and error cells all fall
	 * through to "".
	 */
	public static String getCellValue(Cell cell) {
		String objValue = "";
		Object value = null;
		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				// A numeric cell with a date format yields a Date, whose toString is used.
				// Otherwise the value is a Double, so a cell holding 5 comes out as "5.0".
				if (DateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue();
				} else {
					value = cell.getNumericCellValue();
				}
				break;

			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;

			case Cell.CELL_TYPE_BOOLEAN:
				value = cell.getBooleanCellValue();
				break;
			default:
				break;
			}
		}

		if (value != null) {
			objValue = value.toString().trim();
		}
		return objValue;
	}
	
	/**
	 * 根据ID查找功能
	 */
	public void getFunctionRegisterById(){
		
		try {
			String functionId = this.req.getReqDataStr("functionId");
			HashMap<String,String> hashMap = new HashMap<String,String>();
			hashMap.put("functionId", functionId);
			hashMap.put("corpcode", req.getCorpcode());
			// The lookup is filtered by corpcode as well as by id.
			Element functionElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getFunctionRegisterById", hashMap);
			req.addRspData(functionElement.removeContent());
			this.req.getRspDataMap();
		} catch (Exception e) {
			
			log.error("操作失败");
		}
		
	}
	
	/**
	 * 修改功能
	 */
	public void updateFunctionRegister(){
		
		try {
			// This handler reads snake_case request keys (function_id and the like), unlike
			// addFunctionRegister, which reads camelCase keys.
			String functionId = this.req.getReqDataStr("function_id");
			String functionName = this.req.getReqDataStr("function_name");//功能名称
			String functionUrl = this.req.getReqDataStr("function_url");//功能URL
			String functionParams = this.req.getReqDataStr("function_params");//功能参数
			String describe = this.req.getReqDataStr("describe");//备注
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			// A null or non-numeric id makes the BigDecimal constructor throw before the update
			// runs, which leads to the 300 reply.
			hashMap.put("functionId", new BigDecimal(functionId));
			hashMap.put("functionName", functionName);
			hashMap.put("functionUrl", functionUrl);
			hashMap.put("functionParams", functionParams);
			hashMap.put("describe", describe);
			hashMap.put("corpcode", req.getCorpcode());
			this.commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.updateFunctionRegister", hashMap);
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "修改成功");
			this.req.addRspData("navTabId", "");
			this.req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "修改失败");
				
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "closeCurrent");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
	/**
	 * 删除功能
	 */
	public void delFunctionRegister(){
		
		try {
			// Each repeated functionId value in the request becomes one delete, and all of them
			// run in one transaction.
			List<String> functionIdList = this.req.getReqDataTexts("functionId");
			this.commonDao.beginTransaction();
			for (String functionId : functionIdList) {
				HashMap<String,String> hashMap = new HashMap<String,String>();
				hashMap.put("functionId", functionId);
				hashMap.put("corpcode", req.getCorpcode());
				this.commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.delFunctionRegister", hashMap);
			}
			this.commonDao.commitTransaction();
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "删除成功");
		} catch (Exception e) {
			// Any failing delete rolls back the whole batch, so either every listed id is removed
			// or none is.
			this.commonDao.rollBack();
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "删除失败");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
	
	/**
     * 查询角色
     */
    public void getRole(){
    	
    	try {
    		String rolename = this.req.getReqDataStr("rolename");
			HashMap<String,String> hashMap = new HashMap<String,String>();
    		if(!StringUtil.isNullOrEmpty(rolename)){
    			// The role name is trimmed before the wildcards are added, so "  admin " becomes
    			// "%admin%".
    			hashMap.put("rolename","%"+rolename.trim()+"%");
    		}
			String pageNo = this.req.getReqDataStr("pageNum");
			if(pageNo!=null&&!"".equals(pageNo)){
				 req.setReqPageNo(Integer.parseInt(pageNo));
			}
			hashMap.put("corpcode", req.getCorpcode());
			Element roleElement = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.aphmp.getRolelistPage", req.getReqPageInfo(),hashMap);
			req.addRspData(roleElement.removeContent());
		} catch (JDOMException e) {
			log.error("获取失败");
		}
    }
    
    /**
	 * 根据角色ID查询角色配置
	 */
    public void getRoleCoordinate(){		
		try {
			// This reads request key "roleID", while checkRoleCoordinate and getRoleFunction read
			// "roleid".
			String roleID = this.req.getReqDataStr("roleID");
			HashMap<String,String> hashMap = new HashMap<String,String>();
			hashMap.put("roleID", roleID);
			hashMap.put("corpcode", req.getCorpcode());
			Element roleCoordinateElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getRoleCoordinateByRoleId", hashMap);
			req.addRspData(roleCoordinateElement.removeContent());			
		} catch (Exception e) {
			log.error("获取失败");
		}
	}
    
    /**
	 * 编辑角色配置
	 */
    public void editRoleCoordinate(){		
		try {
			String roleid = this.req.getReqDataStr("roleID");
			String row_num = this.req.getReqDataStr("rowNum");
			String column_num = this.req.getReqDataStr("columnNum");
			long userid = this.req.getUserID();
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			// These BigDecimal conversions throw on null or non-numeric input before
			// beginTransaction is reached, and the method then answers with retCode 300.
			hashMap.put("roleid", new BigDecimal(roleid));
			hashMap.put("row_num", new BigDecimal(row_num));
			hashMap.put("column_num", new BigDecimal(column_num));
			hashMap.put("userid", userid);
			hashMap.put("createDate", DatetimeUtil.getCurrentDate());
			hashMap.put("corpcode", req.getCorpcode());
			// The delete and the insert share one transaction, so a failed insert also undoes the
			// removal of the old coordinate rows.
			this.commonDao.beginTransaction();
			this.commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.delRoleCoordinateByRoleId", hashMap);
			this.commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.insertRoleCoordinate", hashMap);
			this.commonDao.commitTransaction();
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "操作成功");
			this.req.addRspData("navTabId", "");
			this.req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			this.commonDao.rollBack();
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "操作失败");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
    
    /**
	 * 检查角色配置
	 */
    public void checkRoleCoordinate(){		
		try {
			String roleID = this.req.getReqDataStr("roleid");
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			hashMap.put("roleID", new BigDecimal(roleID));
			hashMap.put("corpcode", req.getCorpcode());
			Element roleCoordinateElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getRoleCoordinateByRoleId", hashMap);
			List<Element> roleCoordinate = roleCoordinateElement.removeContent();
			// An empty result means no grid is configured for the role, so the client is asked to
			// configure it first; "success" means a grid exists.
			if(null==roleCoordinate||roleCoordinate.size()<=0){
				this.req.addRspData("msg", "请先配置角色首页!");
			}else{
				this.req.addRspData("msg", "success");
			}
		} catch (Exception e) {
			try {
				this.req.addRspData("msg", "系统异常,请联系管理员!");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
    
    /**
	 * 角色分配首页获取角色已配置的功能信息
	 */
    public void getRoleFunction(){		
		try {
			String roleID = this.req.getReqDataStr("roleid");
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			hashMap.put("roleID", new BigDecimal(roleID));
			hashMap.put("corpcode", req.getCorpcode());
			Element roleCoordinateElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getRoleCoordinateByRoleId", hashMap);
			List<Element> roleCoordinate = roleCoordinateElement.removeContent();
			// All three queries use the same map of roleID and corpcode. Their results go out as
			// Results1 (grid size), Results2 (role's cell assignments) and Results3 (function
			// register).
			Element roleFunctionElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getRoleFunctionByRoleId", hashMap);
			List<Element> roleFunction = roleFunctionElement.removeContent();
			Element functionRegisterElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getFunctionRegister", hashMap);
			List<Element> functionRegister = functionRegisterElement.removeContent();
			req.addRspData("Results1", roleCoordinate);
			req.addRspData("Results2", roleFunction);
			req.addRspData("Results3", functionRegister);	
		} catch (Exception e) {
			log.error("操作失败");
		}
	}
    
    /**
	 * 角色分配首页编辑角色配置
	 */
    public void editRoleFunction(){		
		try {
			String roleID = this.req.getReqDataStr("roleID");
			int columnNum = req.getReqDataInteger("columnNum");
			int rowNum = req.getReqDataInteger("rowNum");
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			hashMap.put("roleID", new BigDecimal(roleID));
			hashMap.put("corpcode", req.getCorpcode());
			this.commonDao.beginTransaction();
			// The role's existing cell assignments are cleared first, inside the transaction, so
			// the grid is rebuilt only from the cells sent in this request.
			this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.delRoleFunctionByRoleId", hashMap);
			for(int r=1;r<=rowNum;r++){
				for(int c=1;c<=columnNum;c++){
					// The cell key is the row number followed by the column number, so row 2,
					// column 3 gives "23" and the request field functionID_23.
					String index = r+""+c;
					String functionID = this.req.getReqDataStr("functionID_"+index);
					if(null!=functionID&&!"".equals(functionID)){
						// The map is reused, so it is cleared and roleID and corpcode are put back
						// for each cell. Cells whose function id is empty get no row.
						hashMap.clear();
						hashMap.put("roleID", new BigDecimal(roleID));
						hashMap.put("cellCoordinate", index);
						hashMap.put("functionID", functionID);
						hashMap.put("createDate", DatetimeUtil.getCurrentDate());
						hashMap.put("userID", req.getUserID());		
						hashMap.put("corpcode", req.getCorpcode());
						this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.addRoleFunction", hashMap);	
					}
				}
			}
			this.commonDao.commitTransaction();
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "操作成功");
			this.req.addRspData("navTabId", "");
			this.req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			this.commonDao.rollBack();
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "操作失败");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
		}
	}
    
    /**
	 * 角色附属首页初始化
	 */
    public void initHomePage(){
    	// These elements are created before the try so the catch block can still add them to the
    	// response, holding whatever content was copied before the failure.
    	Element roleFunctionEle = new Element("roleFunction");//角色附属首页配置
		Element roleCoordinateEle = new Element("roleCoordinate");//角色附属首页
		try {
			// The role id comes from the session part of the request packet and falls back to "1"
			// when it is absent or empty.
			String roleid = this.req.getSingleNodeString("/DataPacket/Session/roleid");
			if(null==roleid||"".equals(roleid)){
				roleid = "1";
			}
			String row_num ="";
			String column_num ="";
			HashMap<String,String> hashMap = new HashMap<String,String>();
			hashMap.put("roleID", roleid);
			hashMap.put("corpcode", req.getCorpcode());
			Element roleFunctionElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getRoleFunctionByRoleId", hashMap);
			roleFunctionEle.addContent(roleFunctionElement.removeContent());
			Element roleCoordinateElement = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getRoleCoordinateByRoleId", hashMap);
			// When the coordinate query returns no Record child, getChild returns null and this
			// line throws NullPointerException, which ends in the catch with flag false.
			row_num = roleCoordinateElement.getChild("Record").getChildTextTrim("row_num");
			column_num = roleCoordinateElement.getChild("Record").getChildTextTrim("column_num");
			roleCoordinateEle.addContent(roleCoordinateElement.removeContent());
			this.req.addRspData(roleFunctionEle);
			this.req.addRspData(roleCoordinateEle);
			// getChildTextTrim returns null for a missing child, so flag is "true" only when both
			// row_num and column_num are present in the first record.
			if(row_num==null || column_num==null){
				this.req.addRspData("flag", "false");
			}else{
				this.req.addRspData("flag", "true");
			}
		} catch (Exception e) {
			
			try {
				this.req.addRspData("flag", "false");
				this.req.addRspData(roleFunctionEle);
				this.req.addRspData(roleCoordinateEle);
			} catch (JDOMException e3) {
				log.error("初始化失败");
			}
		}
	}
	
}
