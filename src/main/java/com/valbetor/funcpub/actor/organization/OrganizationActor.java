/*
 * Serves organization maintenance: paged and unpaged queries, add, update, batch delete, Excel
 * export, template download and Excel import. Query, unpaged query and export all build their
 * filter with queryFilter, so the same request fields drive all three. Every write takes the
 * corporation code from the request context rather than from the submitted data. Import reads the
 * first sheet through getExcelValue and getCellValue, then validates, de-duplicates and inserts
 * row by row through insertObject, counting successes for the summary.
 */
package com.valbetor.funcpub.actor.organization;

import com.valbetor.funcpub.pojo.organization.Organization;
import com.valbetor.funcpub.service.organization.OrganizationService;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

public class OrganizationActor  extends Actor{

	/**
	 * Used by the export, template and import error paths; add, update and delete do not log their
	 * failures.
	 */
	private Log log = new Log(OrganizationActor.class);
	
	/**
	 * 
	 * @功能：查询组织
	 * @throws JDOMException 
	 */
	public void query() throws JDOMException{
		Organization org = queryFilter();
		Element result = new OrganizationService(commonDao).query(org,req.getReqPageInfo());
		req.addRspData(result.removeContent());
	}
	
	/**
	 * 
	 * @功能：查询组织，不分页
	 * @throws JDOMException 
	 */
	public void queryNoPager() throws JDOMException{
		Organization org = queryFilter();
		// Passing null page info is the only difference from query.
		Element result = new OrganizationService(commonDao).query(org,null);
		req.addRspData(result.removeContent());
	}
	
	/**
	 * 
	 * @功能：新增组织
	 * @throws JDOMException 
	 */
	public void add() throws JDOMException{
		Organization org = new Organization();
		try {
			BeanUtils.populate(org, req.getReqDataMap());
			// Code and name are checked before the corporation code is set and before any service
			// call, so a rejected form saves nothing.
			if(StringUtil.isNullOrEmpty(new String[]{
					org.getOrgcode(),
					org.getOrgname()})){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "组织编码或名称不能为空！");
				return;
			}
			// Set after populate, so a corpcode sent in the form cannot override the caller's.
			org.setCorpcode(req.getCorpcode());
			//新增组织
			new OrganizationService(commonDao).add(org);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
		}
	}
	
	/**
	 * 
	 * @功能：修改组织
	 * @throws JDOMException 
	 */
	public void update() throws JDOMException{
		Organization org = new Organization();
		try {
			BeanUtils.populate(org, req.getReqDataMap());
			org.setCorpcode(req.getCorpcode());
			new OrganizationService(commonDao).update(org);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "修改成功！");
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败！");
		}
	}
	
	/**
	 * 
	 * @功能：删除组织
	 * @throws JDOMException 
	 */
	public void delete() throws JDOMException{
		List<String> orgcodes = req.getReqDataTexts("orgcode");
		// A missing or empty selection gets retCode 300 and no service call.
		if(orgcodes==null || orgcodes.isEmpty()){
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "请勾选要删除的值！");
		}else{
			List<Organization> orgs = new ArrayList<Organization>();
			for(String orgcode:orgcodes){
				// Each key carries only the code and the caller's corporation code; the other
				// constructor fields stay null.
				orgs.add(new Organization(orgcode, null, req.getCorpcode(), null, null, null, null));
			}
			try{
				new OrganizationService(commonDao).delete(orgs);
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "删除成功！");
			}catch(BimisException e){
				req.addRspData("retCode", "300");
				// The service's own error message is passed to the client.
				req.addRspData("retMessage", e.getErrmsg());
			}
		}
	}
	
	
	
	
	/**
	 * @功能：查询、不分页查询与导出共用的组织查询条件
	 */
	private Organization queryFilter() {
		// A blank field leaves its filter property unset. The name is wrapped in % on both sides,
		// while code and type are set exactly as sent.
		String orgName = req.getReqDataStr("orgname");
		String orgcode = req.getReqDataStr("orgcode");
		String orgType = req.getReqDataStr("orgType");
		Organization org = new Organization();
		if(!StringUtil.isNullOrEmpty(orgName)){
			org.setOrgname("%"+orgName+"%");
		}
		if(!StringUtil.isNullOrEmpty(orgcode)){
			org.setOrgcode(orgcode);
		}
		if(!StringUtil.isNullOrEmpty(orgType)){
			org.setOrgType(orgType);
		}
		return org;
	}

	/**
	 * excel导出
	 */
	public void organization_export(){
		try {
			Organization org = queryFilter();
			Element element = new OrganizationService(commonDao).query(org, null);
			List<List<Element>> list = new ArrayList<List<Element>>();
			// ExcelUtil takes a list of lists of elements; here it is one inner list holding the
			// whole unpaged result element.
			list.add(new ArrayList<Element>());
			list.get(0).add(element);
			String filePath = ExcelUtil.exportExcel(list, null, "organizationExport", "organizationExport");
			String fileName = "组织管理.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			try {
				// The client only gets errMsg=error, and the cause goes to the log.
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}		
	}
	
	/**
	 * excel 模板下载
	 */
	public void downLoadOrganizationTemplate(){
		try{
			// The template is a fixed file in ExcelUtil's Excel directory; nothing is generated.
			String filePath = ExcelUtil.getExcelPath() + File.separator + "organizationTemplate.xls";
			String fileName = "组织管理模板.xls";
		req.addRspFilePathName(filePath, fileName);
			
		}catch (Exception e) {
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * excel导入
	 */
	public void organization_import(){
		InputStream is = null;	
		try {
			req.getReqDataStr("corpcode");
			Element ele = req.getReqData();
			// The upload is found by the fileid attribute of the first filename element. If that
			// element is missing or the id is not numeric, an exception is thrown and the client
			// gets the generic failure reply.
			Element filename = (Element)ele.getChildren("filename").get(0);
			String fileid = filename.getAttributeValue("fileid");
			BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(),Long.parseLong(fileid));
			is = file.getFileDataAsStream();
			
			String fileStr=file.getFileExt();
			// The extension is checked before any workbook is built: xls goes to HSSFWorkbook and
			// xlsx to XSSFWorkbook. The early return still passes through finally, which closes
			// the stream already opened.
			if(!(fileStr.equals("xls")||fileStr.equals("xlsx"))){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage","请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}
			
			// 读取Excel文档
			Workbook wbs = null;
			if(fileStr.equals("xls")){
				wbs = new HSSFWorkbook(is);
			}else if(fileStr.equals("xlsx")){
				wbs = new XSSFWorkbook(is);
			}
			// Only the first sheet is imported.
			Sheet sheet = wbs.getSheetAt(0);
			
			//获取要导入的表格数据
			List<Organization> list= getExcelValue(sheet);
			int succ = 0;
			// total counts every non-null row read, including rows that are skipped later.
			int total = list.size();
			// A row is skipped and counted as not imported when a required field is empty, when
			// its code already exists for this corporation, or when the insert throws. For
			// example, 5 rows with one duplicate code give succ 4 and "4 imported, 1 not".
			for(Organization org : list) {
				org.setCorpcode(req.getCorpcode());
				//必输字段为空处理
				if(isRequiredFieldNull(org)){
					continue;
				}
				//查询主键码值是否已经存在，存在的话，不保存 
				Organization isExist = new OrganizationService().getOrganization(org.getOrgcode(), req.getCorpcode());
				if(isExist != null){
					continue;
				}
				//插入数据到表格中
				try {
					insertObject(org);
				} catch (RuntimeException e) {
					continue;
				}
				succ++;
			}
			req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
			// retCode is 200 only when every row is imported. An empty sheet gives total 0 and
			// succ 0, and so 200.
			req.addRspData(new Element("retCode").setText(succ==total?"200":"300"));
			req.addRspData(new Element("callbackType").setText("closeCurrent"));
		}catch(BimisException re) {
			try {
				// BimisException messages are shown to the client; any other exception gets the
				// fixed 导入失败。 text.
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e) {
				log.logError(e.getMessage());
			}
			
		}catch (Exception e) {
			try {
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}finally{
			// Runs on success, failure and the early extension return alike.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// 关闭失败时忽略
				}
			}
		}
	}
	/**
	 * 必填字段为空处理
	 * @param object
	 * @return
	 */
	private boolean isRequiredFieldNull(Organization object){
		// Null or an empty string counts as missing.
		if(StringUtil.isNullOrEmpty(object.getOrgcode())){
			return true;
		}
		if(StringUtil.isNullOrEmpty(object.getOrgname())){
			return true;
		}
		// The disable flag is required as well; type, sort number and remark may be empty.
		if(StringUtil.isNullOrEmpty(object.getDisable())){
			return true;
		}
		return false;
	}

	/**
	 * The unchecked wrapper lets the import loop catch it, skip the row and go on with the rest.
	 */
	private void insertObject(Organization object){
		// Insert errors are logged and rethrown unchecked.
		try {
			new OrganizationService(commonDao).add(object);
		} catch (Exception e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 读取excel中的值并封装为list
	 * @param sheet
	 * @return
	 * @throws ParseException 
	 */
	private List<Organization> getExcelValue(Sheet sheet) throws ParseException {
		List<Organization> list = new ArrayList<Organization>();
		// Row 0 is the header. getLastRowNum is an inclusive index, so the loop reaches the last
		// row.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			// row here will be null if it has no cells defined in it.
			if (null != row) {
				Organization object = new Organization();
				//封装字段
				String orgcode = getCellValue(row.getCell(0));
				String orgname = getCellValue(row.getCell(1));
				String orgType = getCellValue(row.getCell(2));
				// Cells 3 and 4 are read as numbers, whose text looks like "12.0"; the part before
				// the dot is kept, and text without a dot is taken whole. An empty sort cell gives no sort number.
				String disable = getCellValue(row.getCell(3)).split("\\.")[0];
				String sortStr = getCellValue(row.getCell(4)).split("\\.")[0];
				// "12.5" keeps "12". Text that is not a number makes Integer.valueOf throw
				// NumberFormatException, which ends the whole import in the generic failure reply,
				// because all rows are read before any is saved.
				Integer sortNum = sortStr.length() == 0 ? null : Integer.valueOf(sortStr);
				String remark = getCellValue(row.getCell(5));
				object.setOrgcode(orgcode);
				object.setOrgname(orgname);
				object.setOrgType(orgType);
				object.setDisable(disable);
				object.setSortNum(sortNum);
				object.setRemark(remark);
				list.add(object);
			}
		}
		return list;
	}
	
	/**
	 * @param cell
	 * @return String objValue
	 * @Description 获取单元格的值
	 */
	public static String getCellValue(Cell cell) {
		// A null cell and blank, formula or error cells give an empty string, so callers never get
		// null. A numeric 3 gives "3.0", a date gives Date.toString(), a boolean gives "true" or
		// "false", and every result is trimmed.
		String objValue = "";
		Object value = null;

		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			case Cell.CELL_TYPE_NUMERIC:
				if ( DateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue();
				} else {
					value = cell.getNumericCellValue();
				}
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

}
