/*
 * Imports departments and users from an uploaded Excel workbook into the organization tables for
 * the request's corp code. deptUserImport loads the stored file by its id and opens it as an .xls
 * or .xlsx workbook. It reads sheet 0 as department rows and sheet 1 as user rows through
 * getExcelValue and getCellValue. It writes the departments first, so users can be linked to them,
 * then the users, and answers with a retCode and message. Each department or user is matched by
 * its code and either updated or inserted, and PcmcUserDeptServer records the matching history
 * rows. Department rows whose parent cannot be found yet are held back and retried in a recursive
 * pass, so a child may appear in the sheet before its parent.
 */
package com.valbetor.funcpub.excel.actor;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.funcpub.portal.organization.service.PcmcUserDeptServer;
import com.valbetor.funcpub.service.pcmcuserh.PcmcUserHServer;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Uses the req and commonDao members it inherits from Actor: req for the request data, corp code
 * and response, commonDao for every query and write.
 */
public class DeptUserExcelImport extends Actor {

	/**
	 * Prefix for the named SQL statement ids; each call appends a statement name such as
	 * "isExistUser".
	 */
	private static final String MYBATISID = "com.valbetor.funcpub.mybatis.public.deptuserexport.";
	private Log log = new Log(DeptUserExcelImport.class);

	//导入方法
	public void deptUserImport() {
		// Declared outside the try so the finally block can close the stream on every path.
		InputStream is = null;
		try {   
			Element ele = req.getReqData();	//filename
			// Takes the first "filename" child; if there is none, get(0) throws and the generic
			// "upload failed" branch answers.
			Element filename = (Element) ele.getChildren("filename").get(0);
			
			String fileid = filename.getAttributeValue("fileid");	//fileid
	        // A fileid that is not numeric throws NumberFormatException, which also ends in the
	        // generic failure branch.
	        BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
	        //文件流
	        is = file.getFileDataAsStream();
	        
	        String fileStr = file.getFileExt();
	        // The extension check is case-sensitive, so "XLS" or "XLSX" gets the wrong-format
	        // reply.
	        if(fileStr.equals("xls") || fileStr.equals("xlsx")){
	        	Workbook wbs = null;
	        	if (fileStr.equals("xls"))
	        		wbs = new HSSFWorkbook(is);
	            else if (fileStr.equals("xlsx"))
	            	wbs = new XSSFWorkbook(is) ;
	            // 获取Sheet表
	            Sheet sheet = wbs.getSheetAt(0);	//机构
	            // The workbook needs at least two sheets; with only one, getSheetAt(1) throws and
	            // the import reports failure before anything is written.
	            Sheet userSheet = wbs.getSheetAt(1);	//用户
	            // Both sheets are read completely before the first database write.
	            List<String[]> deptExcelValue = getExcelValue(sheet);
	            List<String[]> userExcelValue = getExcelValue(userSheet);
	            //机构
	            inserRowValue(deptExcelValue);
	            //用户
	      		insertUserValue(userExcelValue);
	            
	     		// Called only after both sheets have been written.
	     		new OrgService().freshDeptOrgseq();
	     		req.addRspData(new Element("retMessage")
						.setText("上传成功。"));
				req.addRspData(new Element("retCode").setText("200"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
	            
	        }else{
	        	// The wrong-format reply sets no callbackType, unlike the other replies.
	        	req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
	        }
		} catch (BimisException re) {
			try {
				// BimisException messages, such as the parent-department lists built in
				// inserRowValue, are shown to the user as they are.
				req.addRspData(new Element("retMessage")
						.setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e) {
				log.logError(e.getMessage());
			}
		} catch (Exception e) {
			try {
				// Any other exception, including the RuntimeExceptions the insert and update
				// helpers throw, gets a fixed message; the cause goes only to the log.
				req.addRspData(new Element("retMessage")
						.setText("上传失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
		finally{
			// An error while closing the stream is ignored, so it cannot replace the reply already
			// written.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}
	

	//插入用户数据
	public void insertUserValue(List<String[]> userExcelValue) throws Exception {
		// Each user row needs at least 8 cells; the cell at index 3 is not read.
		for (String[] user : userExcelValue) {
			String userCode = user[0];
			String userName = user[1];
			String deptCode = user[2];
			String phone = user[4];
			String email = user[5];
			String disable = user[6];
			String remark = user[7];
			
			// Rows without a code, a name or a department code are skipped with no message.
			if (StringUtil.isNullOrEmpty(userCode) || StringUtil.isNullOrEmpty(userName) || StringUtil.isNullOrEmpty(deptCode))
				continue;
			if (StringUtil.isNullOrEmpty(phone))
				phone = "";
			if (StringUtil.isNullOrEmpty(email))
				email = "";
			// A blank disable cell defaults to "0".
			if (StringUtil.isNullOrEmpty(disable))
				disable = "0";
			if (StringUtil.isNullOrEmpty(remark))
				remark = "";
			
			// "-1" resolves to "-1" without a query; an unknown department code resolves to "",
			// and the user is still written with that empty deptId.
			String deptId = getpDeptIdBypDeptCode(deptCode);

			PcmcUserDeptServer pud = new PcmcUserDeptServer(commonDao);
			// A user with the same code in the same corp is updated and its history refreshed;
			// otherwise it is inserted and then synced and given its history rows, in that order.
			if (isExistUser(userCode)) {
				updateUserByExcel(userCode, userName, deptId, phone, email, disable, remark);
				
				pud.updateUserH(userCode,req.getCorpcode());
			} else {
				inserUserByExcel(userCode, userName, deptId, phone, email, disable, remark);
				
				PcmcUserHServer puhs = new PcmcUserHServer(commonDao);
				puhs.synPcmcUser(req.getCorpcode(),userCode);
				
				pud.addUser(userCode,req.getCorpcode(),DatetimeUtil.getCurrentDate());
				pud.addUserH(userCode,req.getCorpcode());
			}
		}
	}
	
	//用户修改
	public void updateUserByExcel(String userCode, String userName, String deptId, String phone, String email, String disable, String remark) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userCode", userCode);
		param.put("userName", userName);
		param.put("deptId", deptId);
		param.put("phone", phone);
		param.put("email", email);
		param.put("disable", disable);
		param.put("remark", remark);
		param.put("corpcode", req.getCorpcode());
		
		try {
			// Failures are logged and rethrown, so the import stops and reports failure.
			commonDao.updateByNamedSql(MYBATISID + "updateUserByExcel", param);
		} catch (BimisException e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}

	}
	
	//插入用户
	public void inserUserByExcel(String userCode, String userName, String deptId, String phone, String email, String disable, String remark) throws BimisException {
		try {
			//未配置默认密码参数时使用888888
			String userPwd = ParameterService.getParaDataValue("userDefaultPwd");
			if(StringUtil.isNullOrEmpty(userPwd)){
				userPwd = "888888";
			}else{
				userPwd = Crypto.decodeByKey("CHANGEME", userPwd);
			}
			//md5摘要+salt方式加密
			userPwd = Crypto.jrafEncodeMD5Salt(userCode, Crypto.encodeMD5(userPwd));
			
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userCode", userCode);
			param.put("userName", userName);
			param.put("deptId", deptId);
			param.put("phone", phone);
			param.put("email", email);
			param.put("disable", disable);
			param.put("remark", remark);
			param.put("corpcode", req.getCorpcode());
			param.put("userPwd", userPwd);
			// The new id comes from the "pcmc_user" sequence before the insert, so a failed insert
			// still uses up a number.
			long userId = DBOprProxy.getNextSequenceNumber("pcmc_user");
			param.put("userId", userId);
			param.put("date", new Date());
			commonDao.insertByNamedSql(MYBATISID + "insertUserByExcel", param);			
		} catch (Exception e) {
			// Any failure is logged and rethrown, so the import stops and reports failure.
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	//查询是否存在用户（根据用户编号）
	public boolean isExistUser(String userCode) {
		// If the query fails, the error is logged and false is returned, so the caller goes on to
		// insert.
		boolean flag = false;
		Map<String, String> param = new HashMap<String, String>();
		param.put("userCode", userCode);
		param.put("corpcode", req.getCorpcode());
		
		try {
			List<PcmcUser> userList = commonDao.queryByNamedSqlForList(MYBATISID + "isExistUser", param);
			if(userList.size()>0)
				flag = true;
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return flag;
	}
	
	//判断机构excel父节点是否满足要求（根据父节点编号查询机构是否存在）
	private int hasPid(List<String[]> deptExcelValue) {
		StringBuffer inStr = new StringBuffer();
		// Every parent code in the list is gathered into one comma-separated string.
		for (String[] dept : deptExcelValue) {
			String pDeptCode = dept[2];
		    inStr.append(pDeptCode+",");
			// Any row whose parent is the root code "-1" passes the check at once, without a
			// query.
			if("-1".equals(pDeptCode)){
				return 1;
			}
		}
		String newStr=inStr.length()>0? inStr.substring(0, inStr.length() - 1):"";//去掉最后一个“，”
		// The codes are split into chunks of PublicValidateUtil.SIZE and passed together as
		// "codes".
		List<List<String>> inList = PublicValidateUtil.splitListStr(newStr,PublicValidateUtil.SIZE);
		if(inList!=null && inList.size()>0){
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("corpcode", req.getCorpcode());
			param.put("codes", inList);
			// Any count above zero passes: with parents A, B and C where only A exists, the count
			// is 1, and rows under B and C are deferred later.
			int count = (Integer) commonDao.getSqlSession().selectOne(MYBATISID + "getpDeptIdBypDeptCodeCount", param);//查询excel中已存在的父节点数量
			return count;
		}
		// If the split gives no chunks, 0 is returned, which inserRowValue treats as a failed
		// check.
		return 0;
	}
	
	//插入机构数据
	public void inserRowValue(List<String[]> deptExcelValue) throws Exception {		
		//插入机构数据之前判断excel上父节点是否满足要求
		if(hasPid(deptExcelValue)<=0){
			StringBuffer str = new StringBuffer();
			this.getLog().logError("机构导入错误，以下机构 导入失败，不存在 父节点:");
			str.append("机构导入错误，以下机构 导入失败，不存在 父节点:");
			for (String[] dept : deptExcelValue) {
				StringBuffer str1 = new StringBuffer();
				for(int c=0;c<dept.length;c++){
					// Each row's cells are logged joined by "-", while the thrown message lists
					// only code, name and parent.
					str1.append(dept[c] + "-");
				}
				
				str.append("编号："+dept[0]+"，名称："+dept[1]+",父节点："+dept[2]+"");
				this.getLog().logError(str1.toString());
			}
			throw new BimisException("0", str.toString());
		}
		// Collects rows whose parent id or level cannot be found yet, for the retry pass below.
		List<String[]> tempList = new ArrayList<String[]>();
		for (String[] dept : deptExcelValue) {
			String deptCode = dept[0];
			String deptName = dept[1];
			String pDeptCode = dept[2];
			// Each department row needs at least 12 cells; the cell at index 3 is not read.
			String brsmna = dept[4];
			String disable = dept[5];
			String orgtype = dept[6];
			String areano = dept[7];
			String linkman = dept[8];
			String phone = dept[9];
			//ORGBUSSSIZE ORGNATURETYPE ORGBUSSTYPE 
			String orgbusssize = null;
			// orgbusssize and orgnaturetype are never read from the sheet, so both are always
			// written as "".
			String orgnaturetype = null;
			String orgbusstype = dept[10];
			String remark = dept[11];
			
			
			//不能为空
			if (StringUtil.isNullOrEmpty(deptCode) || StringUtil.isNullOrEmpty(deptName) || StringUtil.isNullOrEmpty(pDeptCode))
				continue;
						
			// The parent is looked up in the database for each row, not in the sheet.
			String pDeptId =getpDeptIdBypDeptCode(pDeptCode);
			if(StringUtil.isNullOrEmpty(pDeptId)){
				tempList.add(dept);
				continue;
			}
			
			// A parent that exists but has no level is deferred just like a missing parent.
			String leveLp = getLeveLp(pDeptCode);
			if(StringUtil.isNullOrEmpty((leveLp))){
				tempList.add(dept);
				continue;
			}
			if (StringUtil.isNullOrEmpty(disable))
				disable = "0";
			
			// Null cells are stored as "", so the SQL receives no nulls for these keys.
			Map<String,String> paraMap = new HashMap<String, String>();
			paraMap.put("deptCode", deptCode);
			paraMap.put("deptName", deptName);
			paraMap.put("pDeptId", pDeptId);
			paraMap.put("leveLp", leveLp);
			paraMap.put("brsmna", brsmna==null?"":brsmna);
			paraMap.put("disable", disable==null?"":disable);
			paraMap.put("orgtype", orgtype==null?"":orgtype);
			paraMap.put("areano", areano==null?"":areano);
			paraMap.put("linkman", linkman==null?"":linkman);
			paraMap.put("phone", phone==null?"":phone);
			paraMap.put("orgbusssize", orgbusssize==null?"":orgbusssize);	//待定值
			paraMap.put("orgnaturetype", orgnaturetype==null?"":orgnaturetype);	//待定值
			paraMap.put("orgbusstype", orgbusstype==null?"":orgbusstype);
			paraMap.put("remark", remark==null?"":remark);

			PcmcUserDeptServer pud = new PcmcUserDeptServer(commonDao);
			// Matched by code within the corp: an existing department is updated and its history
			// refreshed, a new one is inserted and given a history row.
			if (isExistDept(deptCode)) {
				updateDept(paraMap);			
				pud.updateDeptH(deptCode,req.getCorpcode());
			} else {
				inserDeptByExcel(paraMap);
				pud.addDeptH(deptCode,req.getCorpcode());
			}
		}
		if(tempList.size()!=0){
			// If every row was deferred, no progress is possible, so the pass stops with an error.
			// Otherwise rows that were written or skipped drop out, so each recursive call gets a
			// shorter list and the recursion ends. Example: rows C under B and B under A, with A
			// stored. Pass 1 inserts B and defers C; pass 2 gets [C], finds B, and inserts C.
			if(tempList.size()==deptExcelValue.size()){
				StringBuffer str = new StringBuffer("机构导入错误，以下机构 导入失败，父节点无效:");
				for (String[] dept : tempList) {
					str.append("编号："+dept[0]+"，名称："+dept[1]+",父节点："+dept[2]+"");
				}
				throw new BimisException("0", str.toString());
			}
			inserRowValue(tempList);
		}
	}
	
	//机构插入
	public void inserDeptByExcel(Map<String, String> map) {
		Map<String, String> param = new HashMap<String, String>();
		// The id comes from the "pcmc_dept" sequence and is passed as a string.
		String deptId = DBOprProxy.getNextSequenceNumber("pcmc_dept")+"";
		
		param.put("deptId", deptId);
		param.put("deptCode", map.get("deptCode"));
		param.put("deptName", map.get("deptName"));
		param.put("pDeptId", map.get("pDeptId"));
		param.put("leveLp", map.get("leveLp"));
		param.put("brsmna", map.get("brsmna"));
		param.put("disable", map.get("disable"));
		param.put("orgtype", map.get("orgtype"));
		param.put("areano", map.get("areano"));
		param.put("linkman", map.get("linkman"));
		param.put("phone", map.get("phone"));
		//ORGBUSSSIZE ORGNATURETYPE ORGBUSSTYPE 
		param.put("orgbusssize", map.get("orgbusssize"));	//待定值
		param.put("orgnaturetype", map.get("orgnaturetype"));	//待定值
		param.put("orgbusstype", map.get("orgbusstype"));
		param.put("remark", map.get("remark"));
		param.put("corpcode", req.getCorpcode());
		// The map built in inserRowValue has no "orgcode" key, so this is null for sheet rows.
		param.put("orgcode", map.get("orgcode"));
		
		try {
			commonDao.insertByNamedSql(MYBATISID + "inserDeptByExcel", param);
		} catch (BimisException e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}

	}
	
	//机构修改
	public void updateDept(Map<String, String> map) {
		Map<String, String> param = new HashMap<String, String>();

		param.put("deptCode", map.get("deptCode"));
		param.put("deptName", map.get("deptName"));
		param.put("pDeptId", map.get("pDeptId"));
		param.put("leveLp", map.get("leveLp"));
		param.put("brsmna", map.get("brsmna"));
		param.put("disable", map.get("disable"));
		param.put("orgtype", map.get("orgtype"));
		param.put("areano", map.get("areano"));
		param.put("linkman", map.get("linkman"));
		param.put("phone", map.get("phone"));
		//ORGBUSSSIZE ORGNATURETYPE ORGBUSSTYPE 
		param.put("orgbusssize", map.get("orgbusssize"));	//待定值
		param.put("orgnaturetype", map.get("orgnaturetype"));	//待定值
		param.put("orgbusstype", map.get("orgbusstype"));
		param.put("remark", map.get("remark"));
		param.put("corpcode", req.getCorpcode());
		param.put("orgcode", map.get("orgcode"));
		try {
			commonDao.updateByNamedSql(MYBATISID + "updateDeptByExcel", param);			
		} catch (BimisException e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}

	}
	
	/*
	 * leveLp = pleveLp + 1
	 */
	public String getLeveLp(String pDeptCode) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("deptCode", pDeptCode);
		param.put("corpcode",req.getCorpcode());
		String leveLp = null;
		if("-1".equals(pDeptCode)){
			leveLp = "1";
			return leveLp;
		}
		// MyBatis selectOne throws if more than one department matches the code in the corp.
		PcmcDept dept = commonDao.getSqlSession().selectOne(MYBATISID + "getLeveLp", param);
		if (null!=dept) {
			String pLeveLp = dept.getLevelp();
			if(!StringUtil.isObjNullOrEmpty(pLeveLp)){
				int pLeveLpInt = Integer.parseInt(pLeveLp);
				leveLp = (pLeveLpInt + 1) + "";
			}
		}
		return leveLp;
	
	}
	
	//查询是否存在机构信息（根据机构编码）
	public boolean isExistDept(String deptCode) {
		boolean flag = false;
		Map<String, String> param = new HashMap<String, String>();
		param.put("deptCode", deptCode);
		param.put("corpcode", req.getCorpcode());
		
		try {
			List<PcmcDept> deptList = commonDao.queryByNamedSqlForList(MYBATISID + "isExistDept", param);
			if(deptList.size()>0)
				flag = true;
		} catch (BimisException e) {
			// As in isExistUser, a failed query is logged and reported as absent.
			log.logError(e.getMessage());
		}
		return flag;
	} 
	
	/**
	 * Returns "-1" for the root code, the stored deptid for a known code, and "" for null, empty
	 * or unknown codes.
	 */
	public String getpDeptIdBypDeptCode(String pDeptCode){
		String pDeptId = "";
		Map<String, String> param = new HashMap<String, String>();
		param.put("corpcode", req.getCorpcode());
		if("-1".equals(pDeptCode)){
			pDeptId = "-1";
			return pDeptId;
		}
		//根据代码查询父节点id
		if(pDeptCode!=null && pDeptCode !=""){
			param.put("deptCode", pDeptCode);
			
			PcmcDept dept = commonDao.getSqlSession().selectOne(MYBATISID + "getpDeptIdBypDeptCode", param);
			if(null!=dept){
				pDeptId = dept.getDeptid();
			} 
			return pDeptId;
		}else {
			return pDeptId;
		}	
	}
	
	/**
	 * Builds one String array per data row; the arrays all have the header row's width.
	 */
	public List<String[]> getExcelValue(Sheet sheet){
		
		// 得到最后一行的行号
		int rownum = sheet.getLastRowNum();
		// The width runs to the header row's last cell, and a missing header row throws.
		// Department rows need at least 12 columns and user rows at least 8, or reading them fails.
		int colnum =  sheet.getRow(0).getLastCellNum();
		
		Row row = null;
        Cell cell = null;
        
        // 正文内容应该从第二行开始,第一行为表头的标题
        List<String[]> excelValue = new ArrayList<String[]>();
        // getLastRowNum is zero-based and inclusive, so starting at 1 skips the header and still
        // reaches the last row.
        for (int i = 1; i <= rownum; i++) {
        	row = sheet.getRow(i);
            // Rows that were never created in the sheet are left out, but a row that exists with
            // only blank cells becomes an all-null array.
            if (null == row)
                continue;
            // Cells past the header width are ignored, and cells a row lacks come back as null.
            String[] rowArray = new String[colnum];
		    for(int j=0; j < colnum; j++){
		    	cell = row.getCell(j);
		    	String cellValue = getCellValue(cell);
		    	rowArray[j] = cellValue;
		    }
			excelValue.add(rowArray);
		}
		return excelValue;
	}
	
	/**
	 * Returns null for a missing or blank cell; otherwise returns the text as shown in the sheet,
	 * trimmed.
	 */
	public static String getCellValue(Cell cell) {
		String value = null;
        if (null == cell) 
            return null;
        
        int cellType = cell.getCellType();
        switch (cellType) {
	        case Cell.CELL_TYPE_NUMERIC:
	        	// Formats the number with the cell's display format, so a code typed as 1001
	        	// becomes "1001" and not "1001.0".
	        	HSSFDataFormatter dataFormatter = new HSSFDataFormatter();
	        	value = dataFormatter.formatCellValue(cell);
	            break ;
            case Cell.CELL_TYPE_STRING:
            	value = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_FORMULA:
            	// The cached result of the formula is returned, not its text.
            	if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC)
            		value = new HSSFDataFormatter().formatRawCellContents(cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
            	else if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING)
            		value = cell.getStringCellValue();
            	else if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_BOOLEAN)
            		value = cell.getBooleanCellValue() + "";
                break;
            case Cell.CELL_TYPE_BLANK:
                break;
            case Cell.CELL_TYPE_BOOLEAN:
            	value =  cell.getBooleanCellValue() + "";
                break;
            default:
                // Any other cell type falls back to its rich-text string.
                value =  cell.getRichStringCellValue().getString();
        }
        if (value != null) {
			// Whitespace-only text becomes "", as does leading and trailing space around codes.
			value = value.trim();
		}
        return value;
    }
}
