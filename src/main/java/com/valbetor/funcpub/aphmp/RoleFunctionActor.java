/*
 * Serves requests that manage which functions appear on a role's home page, as grid entries
 * ("config": cell coordinate, height, width rate) or tab entries ("tab": sort number). Each public
 * method reads parameters from the inherited req, runs named MyBatis statements through commonDao,
 * and writes retCode "200" or "300" with a retMessage back into req's response, logging and
 * reporting "300" on most failures. Existing entries are addressed by "type-id" strings, while
 * add, update and import take the type separately. aphmp_import reads the first sheet of an
 * uploaded workbook through getExcelValue and getCellValue into RoleFunction objects, then inserts
 * them with the same statements addRoleFunc uses. updateRoleFunc is the only method that wraps its
 * work in an explicit begin, commit or rollback.
 */
package com.valbetor.funcpub.aphmp;

import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleFunctionActor extends Actor {

    private Logger log =   LoggerFactory.getLogger(RoleFunctionActor.class);

    /**
    * 首页角色配置分页查询
	*/
	public void getRoleFuncPage() {
        try {
        	// Both filters are wrapped in "%" for LIKE matching, and a blank filter is left out of
        	// the map entirely rather than sent as an empty pattern.
        	String roleName = req.getReqDataStr("roleName");
        	String functionName = req.getReqDataStr("functionName");
        	HashMap<String,String> hashMap = new HashMap();
        	if(!StringUtil.isNullOrEmpty(roleName)){
        		hashMap.put("roleName", "%"+roleName.toString()+"%");
        	}
        	if(!StringUtil.isNullOrEmpty(functionName)){
        		hashMap.put("functionName", "%"+functionName.toString()+"%");
        	}
        	// corpcode is always put into the map, whatever filters are set.
        	hashMap.put("corpcode", req.getCorpcode());
			String pageNo=req.getReqDataStr("pageNum");
			// The page number only replaces req's current page when it is non-blank; a non-numeric
			// value throws NumberFormatException, which the JDOMException handler below does not
			// catch.
			if(pageNo!=null&&!"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Element roleElement = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.query_RoleFunc_listPage", req.getReqPageInfo(),hashMap);
			 // removeContent detaches the result rows from their wrapper element so they can be
			 // appended directly to the response.
			 req.addRspData(roleElement.removeContent());
        } catch (JDOMException e) {
        	log.error("操作失败");
        }
    }
	
	/**
	 * 导出excel
	*/
	public void aphmp_export() {
		try {
			String roleName = req.getReqDataStr("roleName");
        	String functionName = req.getReqDataStr("functionName");
        	HashMap<String,String> hashMap = new HashMap();
        	if(!StringUtil.isNullOrEmpty(roleName)){
        		hashMap.put("roleName", "%"+roleName.toString()+"%");
        	}
        	if(!StringUtil.isNullOrEmpty(functionName)){
        		hashMap.put("functionName", "%"+functionName.toString()+"%");
        	}
        	hashMap.put("corpcode", req.getCorpcode());
 			// Same named statement as the paged query but run without page info, so every matching
 			// row goes into the export.
 			Element element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.query_RoleFunc_listPage", hashMap);
 			// The single result element is wrapped as the only entry of the only inner list, the
 			// nested shape passed to ExcelUtil.exportExcel.
 			List<List<Element>> list = new ArrayList<List<Element>>();
			List<Element> roleElements = new ArrayList<Element>();
			list.add(roleElements);
			list.get(0).add(element);
			String filePath = ExcelUtil.exportExcel(list, null, "aphmpExport", "aphmpExport");
			String fileName = "角色首页功能配置.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			// Any failure, including in the export itself, is answered with errMsg "error" instead
			// of a file.
			try {
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				log.error("导入失败");
			}
			log.error("操作失败");
		}
	}
	
	/**
	 * ids has the form "type-id"; for example "tab-15" splits into registertype "tab" and id "15",
	 * while shapes such as "15" or "a-b-c" are answered with retCode 300.
	 */
	public void getRoleFuncDetail(){
		try{
			String ids = req.getReqDataStr("ids");
			// A missing ids parameter throws here and ends in the generic handler with retCode
			// 300.
			String[] idsArr = ids.split("-");
			Element e = null;
			if(idsArr.length == 2){
				String registertype = idsArr[0];
				String id = idsArr[1];
				Map<String,String> parameterObject = new HashMap<String, String>();
				parameterObject.put("id", id);
				parameterObject.put("corpcode", req.getCorpcode());
				// An unknown type leaves e null, so only the function register list below is
				// returned, still with retCode 200.
				if("config".equals(registertype)){
					e = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.getConfigDetail",parameterObject);
				}else if("tab".equals(registertype)){
					e = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.getTabDetail",parameterObject);
				}
				req.getReqDataStr("roleid");
				HashMap hashMap = new HashMap();
				// The pattern "%" alone matches any role id, so the whole function register list
				// for the company is fetched.
				hashMap.put("likeRoleID", "%");
				hashMap.put("corpcode", req.getCorpcode());
				
				// The function register list is sent under the name Results3, alongside the detail
				// rows.
				List<Element> functionRegister = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getFunctionRegister", hashMap).removeContent();
				req.addRspData("Results3",functionRegister);
				
				if(e != null){
					req.addRspData(e.removeContent());					
				}
				
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "查询成功");
				req.addRspData("navTabId", "functionRegisterList");
				req.addRspData("callbackType", "closeCurrent");
			}else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
			}
		}catch(Exception e){
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
			} catch (JDOMException e1) {
				
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
	
	/**
	 * Each entry of ids is a "type-id" string; malformed entries and unknown types are skipped
	 * silently, and deleteNum sums the rows each delete reports.
	 */
	public void deleteRoleFunc(){
		try{
			List<String> reqDataTexts = req.getReqDataTexts("ids");
			int deleteNum = 0;
			for(String ids : reqDataTexts){
				String[] idsArr = ids.split("-");
				if(idsArr.length == 2){
					String registertype = idsArr[0];
					String id = idsArr[1];
					Map<String,String> paraMap = new HashMap<String, String>();
					paraMap.put("id", id);
					paraMap.put("corpcode", req.getCorpcode());
					if("config".equals(registertype)){
						deleteNum += commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.deleteConfig", paraMap);
					}else if("tab".equals(registertype)){
						deleteNum += commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.deleteTab", paraMap);
					}
				}
			}
			// Failure is reported only when nothing at all was deleted, so a partly successful
			// batch gets 200; for example ["config-3","bad","tab-7"] with both records present
			// gives deleteNum 2.
			if(deleteNum <= 0){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败");
			}else{
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "删除成功");
				req.addRspData("navTabId", "roleCoordinate");
			}
		}catch(Exception e){
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败");
			} catch (JDOMException e1) {
				
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
	
	public void addRoleFunc(){
		try{
			String registertype = req.getReqDataStr("registertype");
			Map<String, Object> paraMap = new HashMap<String, Object>();
			// The request id sits in the map during the duplicate lookup and is replaced by a
			// fresh sequence number before either insert.
			paraMap.put("id", req.getReqDataStr("id"));
			paraMap.put("roleID", req.getReqDataStr("roleID"));
			paraMap.put("functionid", req.getReqDataStr("functionId"));
			String cellCoordinate = "";
			paraMap.put("createDt", new Date());
			paraMap.put("userID", req.getUserID());
			paraMap.put("corpcode", req.getCorpcode());
			int updateCount = 0;
			
			if("config".equals(registertype)){
				// The coordinate is the row and column strings joined, e.g. row "2" and column "3"
				// give "23".
				cellCoordinate = req.getReqDataStr("cellCoordinateRow")+req.getReqDataStr("cellCoordinateCol");
				paraMap.put("cellCoordinate", cellCoordinate);
				List<Map<String, Object>> configDetailList = commonDao.getSqlSession().selectList("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.getConfigDetail", paraMap);
				// Any row returned by getConfigDetail for these parameters refuses the insert.
				if(configDetailList.size() > 0){
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", "该角色已存在相应的窗体位置");
					return;
				}
				paraMap.put("height", req.getReqDataStr("height"));
				paraMap.put("widthRate", req.getReqDataStr("widthRate"));
				paraMap.put("id",  DBOprProxy.getNextSequenceNumber("ap_hmp_role_config"));
				updateCount = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.addConfig", paraMap);
			}else if("tab".equals(registertype)){
				paraMap.put("sortNum", req.getReqDataStr("sortNum"));
				paraMap.put("id",  DBOprProxy.getNextSequenceNumber("ap_hmp_role_tab"));
				updateCount = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.addTab", paraMap);
			}
			
			// Only exactly one inserted row counts as success; an unknown registertype leaves the
			// count at 0 and reports failure.
			if(updateCount == 1){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "增加成功");
				req.addRspData("navTabId", "");
				req.addRspData("callbackType", "closeCurrent");
			}else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "增加失败");
			}
		}catch(Exception e){
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "增加失败");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
	}
	
	/**
	 * 下载首页九宫格配置Excel模板
	*/
	public void downLoadAphmpConfigTemplate() {
		try {
			// The template is served from ExcelUtil's Excel directory under a fixed file name; on
			// failure only a log line is written and nothing is added to the response.
			String filePath = ExcelUtil.getExcelPath()+File.separator+"aphmpConfigTemplate.xls";
			String fileName="首页九宫格配置模板.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			log.error("下载失败");
		}
	}
		/**
		 * 下载页签配置Excel模板
		*/
		public void downLoadAphmpTabTemplate() {
			try {
				String filePath=ExcelUtil.getExcelPath()+File.separator+"aphmpTabTemplate.xls";
				String fileName="页签配置模板.xls";
				req.addRspFilePathName(filePath, fileName);
			} catch (Exception e) {
				log.error("下载失败");
			}
		}
		
		/**
		 * 导入excel
		*/
		public void aphmp_import(){
			// Declared outside the try so the finally block can close the stream on every exit
			// path.
			InputStream is=null;
			try{
				req.getReqDataStr("corpcode");
				Element ele=req.getReqData();
				// The upload is identified by the fileid attribute of the first filename child; a
				// missing child or non-numeric id throws and is reported as "导入失败。".
				Element filename = (Element) ele.getChildren("filename").get(0);
				String fileid = filename.getAttributeValue("fileid");
				BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
				is = file.getFileDataAsStream();
				String fileStr = file.getFileExt();
				// The extension check is an exact, case-sensitive match, so "XLS" is rejected
				// here.
				if(!(fileStr.equals("xls")) && !(fileStr.equals("xlsx"))){
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
					return;
				}
				//处理Excel,只读取第一个Sheet页。
				Workbook wbs = null;
				// HSSF parses the older binary .xls format and XSSF the .xlsx format.
				if(fileStr.equals("xls")){
					wbs = new HSSFWorkbook(is);
				}else if(fileStr.equals("xlsx")){
					wbs = new XSSFWorkbook(is);
				}
				Sheet sheet =wbs.getSheetAt(0);
				List<RoleFunction> list = getExcelValue(sheet);
				int succ = 0;
				int total = list.size();		
				for(RoleFunction roleFunction : list){
	     			Map<String, Object> paraMap = new HashMap<String, Object>();
	     			paraMap.put("roleID", roleFunction.getRoleID());
	     			paraMap.put("functionid", roleFunction.getFunctionid());
	     			paraMap.put("createDt", new Date());
	     			paraMap.put("userID", req.getUserID());
	     			paraMap.put("corpcode", req.getCorpcode());
	     			int updateCount = 0;
	     			
	     			// Rows of type "1" become grid entries and "0" tab entries; any other type is
	     			// inserted as neither and is counted as not imported, e.g. 5 rows with one of
	     			// type "2" report 4 successes, 1 failure and retCode 300.
	     			if("1".equals(roleFunction.getConfigType())){
	     				paraMap.put("cellCoordinate", roleFunction.getCellCoordinate());
	     				List<Map<String, Object>> configDetailList = commonDao.getSqlSession().selectList("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.getConfigDetail", paraMap);
	     				// The first row whose position is already taken ends the whole import with
	     				// this message; later rows are not processed and no summary is sent.
	     				if(configDetailList.size() > 0){
	     					req.addRspData("retCode", "300");
	     					req.addRspData("retMessage", "该角色已存在相应的窗体位置");
	     					return;
	     				}
	     				paraMap.put("height", roleFunction.getHeight());
	     				paraMap.put("widthRate", roleFunction.getWidth());
	     				paraMap.put("id",  DBOprProxy.getNextSequenceNumber("ap_hmp_role_config"));
	     				updateCount = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.addConfig", paraMap);
	     				// succ is raised once the insert call returns, whatever count it reports.
	     				succ++;
	     			}else if("0".equals(roleFunction.getConfigType())){
	     				paraMap.put("sortNum", roleFunction.getSortNum());
	     				paraMap.put("id",  DBOprProxy.getNextSequenceNumber("ap_hmp_role_tab"));
	     				updateCount = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.addTab", paraMap);
	     				succ++;
	     			}
				}
				req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
				// retCode 200 is sent only when every row read from the sheet was counted as
				// imported.
				req.addRspData(new Element("retCode").setText(succ==total?"200":"300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			}catch(BimisException re){
				try {
					// A BimisException's own message is shown to the user instead of the generic
					// import failure text.
					req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
					req.addRspData(new Element("retCode").setText("300"));
					req.addRspData(new Element("callbackType").setText("closeCurrent"));
				} catch (JDOMException e1) {
					log.error("导入失败");
				}
			}catch(Exception e){
				try {
					req.addRspData(new Element("retMessage").setText("导入失败。"));
					req.addRspData(new Element("retCode").setText("300"));
					req.addRspData(new Element("callbackType").setText("closeCurrent"));
				} catch (JDOMException e1) {
					log.error("操作失败");
				}
				log.error("操作失败");
			}finally{
				try {
					// Closing errors are ignored so they cannot replace the response already
					// built.
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
		}

		/**
		 * 验证必输项
		 * @param object
		 * @return
		 */
		private boolean isRequiredFieldNull(RoleFunction object) {
			// Returns true when a field required for the row is missing: roleID and functionid for
			// every row, plus coordinate, height and width for type "1".
			if (object.getRoleID() == null) {
				return true;
			}
			if (object.getFunctionid() == null) {
				return true;
			}
			if("1".equals(object.getConfigType())){
				if (object.getCellCoordinate() == null) {
					return true;
				}
				if (object.getHeight() == null) {
					return true;
				}
				if (object.getWidth() == null) {
					return true;
				}
			}else{
				String s = object.getSortNum()+"";
				if (s == null) {
					return true;
				}
			}
			return false;
		}
		
		/**
		* 读取excel单元格里面的值
		* @param sheet
		* @return
		* @throws ParseException
		 */
		private List<RoleFunction> getExcelValue(Sheet sheet) throws ParseException {
			// Row 0 is skipped as a header and absent rows are skipped; columns 0 to 4 hold type,
			// role id, function id, user id and corpcode, and the columns from 5 on depend on the
			// type.
			List<RoleFunction> list = new ArrayList<RoleFunction>();
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (null != row) {
					RoleFunction object = new RoleFunction();
					// Each value keeps only the text before its first "."; a numeric cell 12 reads
					// as "12.0" and becomes "12", while a cell without a "." (plain text, empty or
					// formula) makes indexOf return -1 and substring throw, aborting the whole
					// read.
					String config = getCellValue(row.getCell(0)).substring(0, getCellValue(row.getCell(0)).indexOf("."));
					String roleID = getCellValue(row.getCell(1)).substring(0, getCellValue(row.getCell(1)).indexOf("."));
					String functionid = getCellValue(row.getCell(2)).substring(0, getCellValue(row.getCell(2)).indexOf("."));
					Date createDt = new Date();
					String userID = getCellValue(row.getCell(3)).substring(0, getCellValue(row.getCell(3)).indexOf("."));
					String corpcode = getCellValue(row.getCell(4)).substring(0, getCellValue(row.getCell(4)).indexOf("."));
					
					object.setRoleID(roleID);
					object.setFunctionid(functionid);
					object.setCreateDt(createDt);
					object.setUserID(userID);
					object.setCorpcode(corpcode);
					
					if("1".equals(config)){
						// The coordinate joins columns 5 and 6, so cells 2 and 3 give "2.0" and
						// "3.0", trimmed to "23".
						String coordinate = getCellValue(row.getCell(5)).substring(0, getCellValue(row.getCell(5)).indexOf("."))+getCellValue(row.getCell(6)).substring(0, getCellValue(row.getCell(6)).indexOf("."));
						String height = getCellValue(row.getCell(7)).substring(0, getCellValue(row.getCell(7)).indexOf("."));
						String width = getCellValue(row.getCell(8)).substring(0, getCellValue(row.getCell(8)).indexOf("."));
						object.setCellCoordinate(coordinate);
						object.setHeight(height);
						object.setWidth(width);
					}else{
						// Every type other than "1" reads column 5 as the sort number and parses
						// it to an int, so a non-numeric value throws NumberFormatException.
						int sortNum = Integer.parseInt(getCellValue(row.getCell(5)).substring(0, getCellValue(row.getCell(5)).indexOf(".")));
						object.setSortNum(sortNum);
					}
					// The type is stored as the digit string before the "." of column 0, such as
					// "1" or "0".
					object.setConfigType(config);
					list.add(object);
				}

			}
			return list;
		}
		
		/**
		 * excel单元格格式化
		 * @param cell
		 * @return
		 */
		public static String getCellValue(Cell cell){
		    // Null cells, formula cells and unhandled types all fall through to the empty string.
		    String objValue = "";
		    Object value = null;
		    if (cell != null) {
		        switch (cell.getCellType()) {
		        case Cell.CELL_TYPE_FORMULA:
		        	break;
		        case Cell.CELL_TYPE_NUMERIC: {
		            // Date-formatted numbers become Date.toString text; other numbers use
		            // Double.toString, e.g. 5 gives "5.0", the form getExcelValue relies on.
		            if (DateUtil.isCellDateFormatted(cell)) {
		                value = cell.getDateCellValue();
		            } else {
		                value = cell.getNumericCellValue();
		            }
		            break;
		        }
		        case Cell.CELL_TYPE_STRING:
		            value = cell.getStringCellValue();
		            break;
		        case Cell.CELL_TYPE_BOOLEAN:
		            value = cell.getBooleanCellValue();
		            break;
		        default:
		           
		        }
		    } 
		    if (value != null) {
		        // Trimming strips surrounding spaces from string cells before callers cut or
		        // compare them.
		        objValue = value.toString().trim();
		    }
		    
		    return objValue;
		}
	/**
	* 更新首页角色配置
	*/
	public void updateRoleFunc() {
        try {
        	// Comparing registertype with oldRegistertype decides between updating the entry in
        	// place and changing its kind by deleting the old entry and inserting a new one.
        	String registertype = req.getReqDataStr("registertype");
        	String oldRegistertype = req.getReqDataStr("oldRegistertype");
        	String cellCoordinate = "";
        	int updateCount = 0;
        	
        	// The early returns below and any exception roll the transaction back instead of
        	// committing it.
        	commonDao.beginTransaction();
        	Map<String, Object> paraMap = new HashMap<String, Object>();
        	paraMap.put("roleID", req.getReqDataStr("roleid"));
 			paraMap.put("functionid", req.getReqDataStr("functionid"));
 			paraMap.put("createDt", new Date());
 			paraMap.put("userID", req.getUserID());
 			paraMap.put("corpcode", req.getCorpcode());
 			
 			// A missing registertype throws NullPointerException here, which rolls back and
 			// reports failure.
 			if(registertype.equals("tab")){
 				paraMap.put("id", req.getReqDataStr("id"));
 				paraMap.put("sortNum", req.getReqDataStr("sortnum"));
 				if(registertype.equals(oldRegistertype)){
 					updateCount = commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.updateTab", paraMap);
 				}else{
 					// Changing to a tab deletes the config entry with the request id, then inserts
 					// a new tab under a fresh sequence number.
 					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.deleteConfig", paraMap);
 					paraMap.put("id",  DBOprProxy.getNextSequenceNumber("ap_hmp_role_tab"));
 					updateCount = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.addTab", paraMap);
 				}
 			}else if(registertype.equals("config")){
 				cellCoordinate = req.getReqDataStr("cellCoordinateRow") + req.getReqDataStr("cellCoordinateCol");
 				paraMap.put("cellCoordinate", cellCoordinate);
 				paraMap.put("height", req.getReqDataStr("height"));
 				paraMap.put("widthRate", req.getReqDataStr("widthrate"));
 				// The lookup runs before the request id enters the map; the rows it returns are
 				// compared against that id below.
 				List<Map<String, Object>> configDetailList = commonDao.getSqlSession().selectList("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.getConfigDetail", paraMap);
 				paraMap.put("id", req.getReqDataStr("id"));
 				paraMap.put("corpcode", req.getCorpcode());
 				if(registertype.equals(oldRegistertype)){
 					// When the type is unchanged, the config itself may hold the position; any
 					// other match blocks the update.
 					if(configDetailList.size() > 1 || configDetailList.size() == 1 && !String.valueOf(configDetailList.get(0).get("id")).equals(paraMap.get("id"))){
     					req.addRspData("retCode", "300");
     					req.addRspData("retMessage", "该角色已存在相应的窗体位置");
     					commonDao.rollBack();
     					return;
     				}
 					updateCount = commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.updateConfig", paraMap);
 				}else{
 					// When an entry changes to a config, any match refuses the change, because the
 					// new entry has no existing row that could hold the position.
 					if(configDetailList.size() >= 1){
     					req.addRspData("retCode", "300");
     					req.addRspData("retMessage", "该角色已存在相应的窗体位置");
     					commonDao.rollBack();
     					return;
     				}
 					
 					// The tab with the request id is deleted before the config is inserted under a
 					// new sequence number, all inside the open transaction.
 					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.deleteTab", paraMap);
 					paraMap.put("id",  DBOprProxy.getNextSequenceNumber("ap_hmp_role_config"));
 					updateCount = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.aphmpRoleFunc.addConfig", paraMap);
 				}
 			}
 	
			// The commit happens before updateCount is checked, so an update that affected no rows
			// is still committed and reported as "修改失败".
			commonDao.commitTransaction();
 			if(updateCount == 1){
 				req.addRspData("retCode", "200");
 				req.addRspData("retMessage", "修改成功");
 				req.addRspData("navTabId", "");
 				req.addRspData("callbackType", "closeCurrent");
 			}else{
 				req.addRspData("retCode", "300");
 				req.addRspData("retMessage", "修改失败");
 			}
        } catch (Exception e) {
			// Any exception undoes the deletes and inserts made since beginTransaction.
			commonDao.rollBack();
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "修改失败");
			} catch (JDOMException e1) {
				log.error("操作失败");
			}
			log.error("操作失败");
		}
    }
	
	public void getRoleFunction(){
		try{
			String roleID = req.getReqDataStr("roleid");
			HashMap hashMap = new HashMap();
			hashMap.put("corpcode", req.getCorpcode());
			
			// A non-blank roleid is passed both as a number and as a LIKE pattern; a non-numeric
			// value makes new BigDecimal throw, which is only logged and leaves the response
			// without Results3.
			if (!StringUtil.isNullOrEmpty(roleID)) {
				hashMap.put("roleID", new BigDecimal(roleID));
				hashMap.put("likeRoleID", "%" + roleID + "%");
			} else {
				// With no role id, roleID is null and "%" matches any role id.
				hashMap.put("roleID", null);
				hashMap.put("likeRoleID", "%");
			}
			
			List<Element> functionRegister = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.aphmp.getFunctionRegister", hashMap).removeContent();
			req.addRspData("Results3",functionRegister);
		}catch(Exception e){
			log.error("操作失败");
		}
	}
}
