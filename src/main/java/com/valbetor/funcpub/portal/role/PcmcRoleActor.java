/*
 * Serves role administration requests. Each public method reads request values from req, builds a
 * parameter map for named MyBatis statements run through commonDao, and writes result elements or
 * retCode/retMessage pairs back into the response. Role and user lookups are scoped by the
 * caller's corpcode, and some are also scoped by privilege codes that a PrivilegeService grants to
 * the current user. Write operations wrap their statements in beginTransaction/commitTransaction
 * and call rollBack when an exception is caught. Excel import turns the first sheet into PcmcRole
 * objects through getExcelValue and getCellValue, then inserts each row through insertObject; the
 * role-menu tree is built recursively by getMenuTree.
 */
package com.valbetor.funcpub.portal.role;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.portal.func.method.service.FuncMethodPrivService;
import com.valbetor.funcpub.portal.func.page.service.FuncPagePrivService;
import com.valbetor.funcpub.portal.func.page.service.FuncPageService;
import com.valbetor.funcpub.portal.role.service.PcmcRoleService;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.JsonUtil;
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

/**
 * 角色管理Actor
 */
public class PcmcRoleActor extends Actor
{   
    /**
     * Used for error logging in most catch blocks; check() writes its debug line through getLog()
     * instead.
     */
    private Log log = new Log(PcmcRoleActor.class);

    /**
    * 分页查询角色信息
    * @throws Exception 参数
    */
    public void queryRole() throws Exception
    {
        
        // Reads the filters that the paged role list accepts; userid is optional and is added to
        // the map only when it is present.
        String subsys = req.getReqDataStr("subsys");// 子系统编码
        String roleName = req.getReqDataStr("rolename");// 角色名称
        String roleid = req.getReqDataStr("roleid");//角色id
        String userid= req.getReqDataStr("userid");//用户id
        
        //用于mybatis输入参数
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        
        paramMap.put("subsys", subsys);
        // Wraps the name in % wildcards so the named statement receives a LIKE pattern; an empty
        // name gives "%%".
        paramMap.put("rolename", "%" + roleName + "%");
        paramMap.put("roleid", roleid);
        paramMap.put("corpcode", req.getCorpcode());
        // userid is parsed as a Long only when non-empty, so a non-numeric value throws
        // NumberFormatException out of this method.
        if(!StringUtil.isNullOrEmpty(userid))
        {
            paramMap.put("userid", Long.valueOf(userid));
        }        

        // Asks the privilege service registered for "pcmc"/"role" for the codes granted to the
        // current user code; the list goes to the statement as roleidList.
        PrivilegeServiceManager manager = new PrivilegeServiceManager("pcmc", "role");
        PrivilegeService service = manager.getPrivilegeService();
        List<String> privcdList = service.queryGrantedPrivilegeData(req.getUserCD());
        paramMap.put("roleidList", privcdList);

        // The paged query returns one wrapper element; removeContent detaches its children (rows
        // plus paging data) so they can be added directly to the response.
        Element resultEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.pcmcrole.queryPcmcRolelistPage", req.getReqPageInfo(), paramMap);
        
        req.addRspData(resultEle.removeContent());
    }
	/**
     * 导出角色信息
     */
	public void exportRole()
	{
		// Builds the same parameter map as queryRole, but passes null page info to the paged
		// statement before writing the rows to an Excel file.
		try
		{
	        String subsys = req.getReqDataStr("subsys");// 子系统编码
	        String roleName = req.getReqDataStr("rolename");// 角色名称
	        String roleid = req.getReqDataStr("roleid"); //角色id
	        String userid= req.getReqDataStr("userid");//用户id
	        
	        //用于mybatis输入参数
	        HashMap<String, Object> paramMap = new HashMap<String, Object>();
	        
	        paramMap.put("subsys", subsys);
	        paramMap.put("rolename", "%" + roleName + "%");
	        paramMap.put("roleid", roleid);
	        paramMap.put("corpcode", req.getCorpcode());
	        if(!StringUtil.isNullOrEmpty(userid))
	        {
	            paramMap.put("userid", Long.valueOf(userid));
	        } 
	        PrivilegeServiceManager manager = new PrivilegeServiceManager("pcmc", "role");
	        PrivilegeService service = manager.getPrivilegeService();
	        List<String> privcdList = service.queryGrantedPrivilegeData(req.getUserCD());
	        paramMap.put("roleidList", privcdList);

	        Element roleEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.pcmcrole.queryPcmcRolelistPage",null, paramMap);
	        
	        // ExcelUtil.exportExcel takes a nested list, so the single result element is put into
	        // a one-element inner list inside a one-element outer list.
	        List<List<Element>> list = new ArrayList<List<Element>>();
	        list.add(new ArrayList<Element>());
	        list.get(0).add(roleEle);
	        // exportExcel returns the path of the generated file; addRspFilePathName attaches it
	        // under the download name on the next line.
	        String filePath = ExcelUtil.exportExcel(list, null, "roleExport", "roleExport");
	        String fileName = "角色管理.xls";
            req.addRspFilePathName(filePath, fileName);
		}
        catch(Exception e)
        {
			// On any failure no file is attached; the response carries errMsg "error", and the
			// exception message is logged.
			try
			{
				req.addRspData("errMsg", "error");
			}
			catch (JDOMException e1)
			{
				e1.printStackTrace();
			}
        	log.logError(e.getMessage());
        }
		
	}
    /**
     * 新增角色
     */
    public void addRole()
    {
        try
        {
            String rolename = req.getReqDataStr("rolename");//角色名称
            String subsysid = req.getReqDataStr("subsysid");//子系统id
            req.getReqDataStr("deptname");//机构名称
            String remark = req.getReqDataStr("remark");//备注
            String roletype = req.getReqDataStr("roletp");//角色类型
            String deptid = req.getReqDataStr("deptid");//机构id
            
            // The new role id comes from the pcmc_role sequence and is drawn before the duplicate
            // check runs.
            long roleid = DBOprProxy.getNextSequenceNumber("pcmc_role");
            
            HashMap<String, String> roleHashMap = new HashMap<String, String>();//角色
            // Every value in this map is a String, roleid included; the Excel path in insertObject
            // builds the same keys with numeric values instead.
            roleHashMap.put("roleid", String.valueOf(roleid));
            roleHashMap.put("rolename", rolename);
            roleHashMap.put("subsysid", subsysid);
            roleHashMap.put("deptid", deptid);
            roleHashMap.put("remark", remark);
            roleHashMap.put("roletp", roletype);
            roleHashMap.put("corpcode", req.getCorpcode());
            
            // check() runs existRole with this full map; it returns false when the count is above
            // zero, and the add stops before any transaction is opened.
            boolean pass = check(roleHashMap);//判断新增角色是否已存在
            if(!pass)
            {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage","角色名已存在");
                return;
            }
            
            // Only the insert runs inside the transaction, so a failed insert is undone by the
            // rollBack in the catch block.
            commonDao.beginTransaction();//数据事务开始
            //插入新增角色表
            int result =  commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.insertRole", roleHashMap);
            commonDao.commitTransaction();//数据事务提交
            
            // An insert count of zero is reported as a failure with retCode 300; a positive count
            // gives retCode 200 and tells the page to close the current dialog.
            if (result > 0)
            {
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "操作成功");
                req.addRspData("navTabId", "role_main");
                req.addRspData("callbackType", "closeCurrent");   
                req.addRspData("forwardUrl", "");
                // The new id is written into the request data, not the response data.
                req.addReqData("roleid",""+roleid);
            }
            else
            {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage","操作失败");
                
            }
        }
        catch (Exception e)
        {
            // Undoes any uncommitted insert, then reports the exception text with retCode 300 and
            // passes both exceptions to catchException.
            commonDao.rollBack();
            try
            {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage",e.toString());
            }
            catch (JDOMException e1)
            {
            	super.catchException(e1);
            }
            super.catchException(e);         
        }
    }

    /**
     * 验证新增角色是有已存在
     * @param param 输入的参数
     * @return 存在还是不存在
     * @throws Exception 
     */
    private boolean check(Map param) throws Exception
    {      
        // existRole is expected to return a single Integer count of matching roles; any count
        // above zero counts as a duplicate.
        Integer result = commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.pcmcrole.existRole", param);
        if (result.intValue() > 0)
        {
            getLog().logDebug("新增角色校验失败,角色名已存在");
            return false;
        }
        return true;
    }
    
    /**
    * Excel导入角色模板下载
    */
    public void downLoadRoleTemplate()
    {   
       try
       {
    	   // The template is a fixed file named roleTemplate.xls in ExcelUtil's Excel directory;
    	   // it is sent under a localized download name.
    	   String filePath = ExcelUtil.getExcelPath() + File.separator + "roleTemplate.xls";
   		   String fileName = "角色管理模板.xls";
   	       req.addRspFilePathName(filePath, fileName);
       }
       catch(Exception e)
       {
    	   log.logError(e.getMessage());
       }
    }    
    
    /**
    * 角色导入
    */
    public void role_import()
    {
        InputStream is = null;
        try
        {
            // The request must contain at least one filename child whose fileid attribute is the
            // numeric id of an uploaded BimisFile. If the child is missing, the list lookup throws
            // and the generic catch reports the import as failed.
            Element ele = req.getReqData();
            
            Element filename = (Element) ele.getChildren("filename").get(0);           
            String fileid = filename.getAttributeValue("fileid");
        	// Loads the file record through the current root session; is holds the stream until
        	// the finally block closes it.
        	BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));            
            is = file.getFileDataAsStream();
            String fileStr = file.getFileExt();
            // The extension check is case-sensitive, so a file stored with "XLS" is rejected with
            // retCode 300 and nothing is parsed.
            if(!(fileStr.equals("xls")||fileStr.equals("xlsx")))
        	{
        		req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");				
        	}
            else
            {
	            Workbook wbs = null;
	            // POI's HSSFWorkbook reads the binary .xls format and XSSFWorkbook reads .xlsx;
	            // the extension check above means exactly one of these branches runs.
	            if(fileStr.equals("xls"))
	            {
	            	wbs = new HSSFWorkbook(is);
	            }
	            else if(fileStr.equals("xlsx"))
	            {
	            	wbs = new XSSFWorkbook(is);
	            }
	            // Only the first sheet is imported; any other sheets are ignored.
	            Sheet sheet = wbs.getSheetAt(0);
	            List<PcmcRole> list = getExcelValue(sheet);
	            // getExcelValue returns null as soon as one row's department code is not found, so
	            // the whole import is abandoned before any row is inserted.
	            if(list==null)
	            {
	            	log.logError("所属机构编号不存在");	  
	            	req.addRspData(new Element("retMessage").setText("导入失败，所属机构编号不存在"));
	    			req.addRspData(new Element("retCode").setText("300"));
	    			req.addRspData(new Element("callbackType").setText("closeCurrent"));
	            	return;
	            }
	            // succ counts rows that were actually inserted. total also counts rows skipped for
	            // a blank subsystem or name, rows whose name already exists, and rows whose insert
	            // failed. For example, 10 parsed rows with 2 duplicates report 8 imported and 2
	            // not imported.
	            int succ = 0;
	            int total = list.size();
	            for(PcmcRole object : list)
	            {
	            	if (this.isRequiredFieldNull(object))
	                {
	                    continue;
	                }
	            	int isExist = this.insertObject(object);
	            	if(isExist<=0)
	            	{
	            		continue;
	            	}
	            	succ++;
	            }
	            req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
    			// retCode is 200 only when every parsed row was inserted; a partial import still
    			// keeps the committed rows but reports 300.
    			req.addRspData(new Element("retCode").setText((succ==total)?"200":"300"));
    			req.addRspData(new Element("callbackType").setText("closeCurrent"));	            
            }
        }
        catch(BimisException re)
        {
        	try
			{
				// A BimisException carries its own user-facing text, which is passed through as
				// retMessage instead of the generic failure message.
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			}
			catch (JDOMException e)
			{
				log.logError(e.getMessage());
			}
        }
        catch(Exception e)
        {
        	try
			{
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			}
			catch (JDOMException e1)
			{
				e1.printStackTrace();
			}
        	log.logError(e.getMessage());
        }        
        finally
        {
            
            // Closes the upload stream on every path; an IOException on close is ignored because
            // the response has already been set.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
            	
            }
        }
    }
    
    /**
     * 判断必输项是否为空
     */
    private boolean isRequiredFieldNull(PcmcRole object) 
    {
        // Subsystem id and role name are the only required columns; department is already resolved
        // by getExcelValue, and role type and remark may be blank.
        if(StringUtil.isNullOrEmpty(object.getSubsysid()))
        {
            return true;
        }
        if(StringUtil.isNullOrEmpty(object.getRolename()))
        {
            return true;
        }
        return false;
    }
    /**
     * 新增信息
     */
    private int insertObject(PcmcRole object)
    {    	    	
	    	try			
			{    			
	    		// Each imported row gets its own sequence value and its own transaction, so rows
	    		// committed earlier stay in place if a later row fails.
	    		long roleid = DBOprProxy.getNextSequenceNumber("pcmc_role");	            
	            
	            HashMap<String, Object> roleHashMap = new HashMap<String, Object>();//角色
	            roleHashMap.put("roleid", roleid);
	            roleHashMap.put("rolename", object.getRolename());
	            // getCellValue renders numeric cells as double text, so a subsystem cell holding 3
	            // arrives as "3.0"; new BigDecimal("3.0").intValue() turns it back into 3.
	            roleHashMap.put("subsysid", new BigDecimal(object.getSubsysid()).intValue());
	            // deptid holds the id copied from the matched PcmcDept and must parse as an int,
	            // otherwise the catch below returns 0.
	            roleHashMap.put("deptid", Integer.parseInt(object.getDeptid()));
	            roleHashMap.put("remark", object.getRemark());
	            roleHashMap.put("roletp", object.getRoletype());
	            roleHashMap.put("corpcode", req.getCorpcode());
	            
	            // The same existRole check as addRole; a duplicate returns -1 without opening a
	            // transaction.
	            boolean pass = check(roleHashMap);//判断新增角色是否已存在
	            if(!pass)
	            {
	                return -1;
	            }
	            
	            commonDao.beginTransaction();//数据事务开始
	            //插入新增角色表
	            int result =  commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.insertRole", roleHashMap);
	            commonDao.commitTransaction();//数据事务提交	            
	            
	            // Returns the insert count. role_import treats -1 (duplicate), 0 (exception) and
	            // any other non-positive value as a row that was not imported.
	            return result;
			}
			catch (Exception e)
			{
				// Rolls back only this row's transaction and logs the error, so the import loop
				// can go on to the next row.
				commonDao.rollBack();
				log.logError(e.getMessage());				
			}
			return 0;
    }
    /**
     * 解析Excel数据
     * @param sheet
     * @throws ParseException
     */
    private List<PcmcRole> getExcelValue(Sheet sheet) throws ParseException
    {
    	List<PcmcRole> list = new ArrayList<PcmcRole>();
    	// Row 0 is the template's header. getLastRowNum is the zero-based index of the last row,
    	// so the loop includes it; rows that POI never created come back as null and are skipped.
    	for (int i = 1; i <= sheet.getLastRowNum(); i++)
        {
            Row row = sheet.getRow(i);
            if (null == row)
            {
                continue;
            }
            PcmcRole object = new PcmcRole();
            //子系统、角色名、机构编号
            String subsysid = PcmcRoleActor.getCellValue(row.getCell(0));//子系统id
            String rolename = PcmcRoleActor.getCellValue(row.getCell(1));//角色名称
            String deptid = PcmcRoleActor.getCellValue(row.getCell(2));//机构编号
            String roletype = PcmcRoleActor.getCellValue(row.getCell(3));//角色类型
            String remark = PcmcRoleActor.getCellValue(row.getCell(4));//备注说明
            
            // Looks up the department by the code in column 2 with a new PublicCommonDao per row;
            // the role stores the department's id, not the code.
            PcmcDept pcmcDept = new PublicCommonDao().findPcmcDeptByCode(deptid);
            if(pcmcDept==null)
            {
            	// The first unmatched code discards every row parsed so far by returning null
            	// instead of a partial list.
            	return null;
            }
            
            object.setRolename(rolename);
            object.setSubsysid(subsysid);
            object.setDeptid(pcmcDept.getDeptid());
            object.setRoletype(roletype);
            object.setRemark(remark);            
            list.add(object);
        }  
    	return list;
    }
    /**
	 * 获取单元格值
	 * @param cell 单元格
	 * @return String 属性值
	 */
	public static String getCellValue(Cell cell)
	{
		// A null cell, or a cell of a type not handled below (blank, formula, error), yields "".
		String objValue = "";
		Object value = null;
		if (cell != null)
		{
			switch (cell.getCellType())
			{
				case Cell.CELL_TYPE_STRING : //文本
					value = cell.getStringCellValue();
					break;
				case Cell.CELL_TYPE_NUMERIC : //数字、日期
					// Numeric cells with a date format return a Date, whose toString becomes the
					// text; other numbers are Doubles, so 5 becomes "5.0".
					if (DateUtil.isCellDateFormatted(cell))
					{ //日期型 
						value = cell.getDateCellValue();
					}
					else
					{ //数字
						value = cell.getNumericCellValue();
					}
					break;
				case Cell.CELL_TYPE_BOOLEAN : //布尔型
					value = cell.getBooleanCellValue();
					break;
				default :
					break;
			}
		}
		if (value != null)
		{
			// Every non-null value is converted with toString and trimmed, so string cells lose
			// leading and trailing spaces.
			objValue = value.toString().trim();
		}
		return objValue;
	}

    /**
    * 删除角色
    */
    public void delRole()
    {
        try
        {
        	// Each paramp text is one role id to delete.
        	List<String> parampList = req.getReqDataTexts("paramp");
        	// The transaction starts before the loop, so when role "1" is reached, deletions
        	// already made for earlier ids in the same request are rolled back too. For example,
        	// ids ["5","1"] leave role 5 intact.
        	commonDao.beginTransaction();
        	if(parampList!=null && parampList.size()>0)
        	{
        		HashMap<String, String> paramMap = new HashMap<String, String>();
        		for(int i=0,len=parampList.size(); i<len; i++)
                {
                    String roleid = parampList.get(i);
                    paramMap.put("roleid", roleid);
                    
                    // Role id "1" is refused with retCode 300, and the method returns after
                    // rolling back.
                    if("1".equals(roleid))
                    {
                    	req.addRspData("retCode", "300");
                        req.addRspData("retMessage", "系统管理员角色不可删除！");
                        commonDao.rollBack();
                        return;
                    }
                    
                    // 先 角色表
                    commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.delRole", paramMap);
                    // 再 角色-菜单关系表
                    commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.delRoleMenuByRoleId", paramMap);
                    // 最后 用户-角色关系表
                    commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.delUserRoleByRoleId", paramMap);                        
                    
                    // The map is reused for the next id, and clearing it leaves only the next
                    // roleid in it.
                    paramMap.clear();
                }
        	}
        	
            // An empty or absent paramp list still commits an empty transaction and reports
            // success.
            commonDao.commitTransaction();
            
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "");        	
        }
        catch (Exception e)
        {
        	try
        	{
        		commonDao.rollBack();
        		req.addRspData("retCode", "300");
                req.addRspData("retMessage",e.getMessage());
        	}
        	catch (JDOMException e1)
            {
        		super.catchException(e1);
            }
        	super.catchException(e);
        }
    }

    /**
    * 修改角色
    */
    public void updateRole()
    {
        try
        {
            String rolename = req.getReqDataStr("rolename");//角色名称
            String subsysid = req.getReqDataStr("subsysid");//子系统id
            String deptid = req.getReqDataStr("deptid");//机构id
            String gorgtype = req.getReqDataStr("gorgtype");//机构类型
            req.getReqDataStr("gorgtype1");//本部门以及下属部门

            String remark = req.getReqDataStr("remark");//备注
            String roletp = req.getReqDataStr("roletp");//角色类型
            String roleid = req.getReqDataStr("roleid");//角色id
            

            HashMap<String, String> roleHashMap = new HashMap<String, String>();//角色
            HashMap<String, String> rlorgtpHashMap = new HashMap<String, String>();//角色机构类型
            HashMap<String, String> hashmap = new HashMap<String, String>();//角色机构类型
           
            // The transaction covers only the single updateRole statement; gorgtype is read into
            // rlorgtpHashMap, which this method does not pass to any statement.
            commonDao.beginTransaction();//数据事务开始
            roleHashMap.put("roleid", roleid);
            roleHashMap.put("rolename", rolename);
            roleHashMap.put("subsysid", subsysid);
            roleHashMap.put("deptid", deptid);
            roleHashMap.put("remark", remark);
            roleHashMap.put("roletp", roletp);
            
            rlorgtpHashMap.put("roleid", roleid);
            rlorgtpHashMap.put("gorgtype", gorgtype);
         
            hashmap.put("roleid", roleid);

            //修改角色表
            int result =  commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.updateRole", roleHashMap);
            commonDao.commitTransaction();//数据事务提交
            
            // An update count of zero (no role with that roleid) is reported as a failure with
            // retCode 300.
            if (result > 0)
            {
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "操作成功");
            }
            else
            {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage","操作失败");
                
            }
        }
        catch (Exception e)
        {
            commonDao.rollBack();
            try
            {
                req.addRspData("retCode", "300");
                String errMsg = e.toString();
                // Trims the exception text to start at its last "Cause" occurrence; text without
                // "Cause" is sent whole.
                int causeIndex = errMsg.lastIndexOf("Cause");
                req.addRspData("retMessage", causeIndex >= 0 ? errMsg.substring(causeIndex) : errMsg);
            }
            catch (JDOMException e1)
            {
            	super.catchException(e1);
            }
            super.catchException(e);
        }
    }							
    
    /**
    * 分页查询角色分配用户信息
    * @throws Exception 参数
    */
    @SuppressWarnings("unchecked")
	public void queryRoleUser() throws Exception 
    {

        String roleid = req.getReqDataStr("roleid");//角色id
        String username = req.getReqDataStr("username");//用户名
        // selected is a comma-joined list of user ids the page already treats as chosen; when it
        // is empty, the current assignments are read from the database.
        String selected = req.getReqDataStr("selected");
        
        //用于mybatis查询数据的输入参数
        HashMap<String, String> paraMap = new HashMap<String, String>();
        
        paraMap.put("roleid", roleid);
        
        if(null==selected || "".equals(selected))// 第一次加载页面
        {
        	selected="";
        	// 从数据库中取已选用户id列表
        	List<HashMap<String, Object>> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.pcmcrole.getSelectedUser",paraMap);
        	if(null!=list && list.size()>0)
        	{
        		for(HashMap<String, Object> map:list)
        		{
        			// Builds ",12,15" for users 12 and 15; substring(1) drops the leading comma,
        			// giving "12,15".
        			selected += ","+map.get("userid").toString();
        		}
        		selected = selected.substring(1);// 去掉开头的,
        	}
        }
        if(!StringUtil.isNullOrEmpty(username))
        {
            paraMap.put("username", "%" + username.trim() + "%");
        }        
        paraMap.put("corpcode", req.getCorpcode());
        
 
        // The paged result contains the user rows plus a PageInfo element, which the marking loop
        // skips.
        List<Element> roleUserList = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.pcmcrole.queryRoleUserlistPage", req.getReqPageInfo(), paraMap).removeContent();
       
        // 前台传过来的已选用户id列表
        // 作为属性，判断每个roleuser的是否是已选用户
        String[] selectedArray = selected.split(",");
        // When nothing is selected, "".split(",") yields one empty string, so no real user id
        // matches and every row is marked "0".
        for(Element element:roleUserList)
        {
        	if("PageInfo".equals(element.getName()))
        	{
        		continue;
        	}
        	
        	// Each user row gets an isSelected child: "1" when its trimmed userid appears in
        	// selected, "0" otherwise.
        	String userID = element.getChildTextTrim("userid");
        	boolean addChild = true;
        	for(String selectedUserID : selectedArray)
        	{
        		if(userID.equals(selectedUserID))
        		{
        			element.addContent(new Element("isSelected").setText("1"));// 已选择
        			addChild = false;
        			break;
        		}
        	}
        	if(addChild)
        	{
        		element.addContent(new Element("isSelected").setText("0"));// 未选择
        	}
        }
        
        // selected is sent back with the page, and a later request that supplies it skips the
        // database lookup of assigned users.
        req.addRspData("selected", selected);
        req.addRspData(roleUserList);        
    }
    
    /**
    * 查询用户已授权的角色信息
    * @throws JDOMException
    * @throws BimisException
    */
    public void queryGrantRole() throws JDOMException, BimisException
    {
        //根据登录用户判断是否为系统管理员
        String userid = req.getReqDataStr("userid");//用户id
        // The caller's own id and admin flag go to the statement alongside the target userid and
        // corpcode.
        String userid_login = req.getUserID().toString();//用户id_登录
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // Admin status is decided from the logged-in user, not from the user whose roles are
        // listed.
        boolean isAdmin = new PublicCommonDao().isSystemAdmin(req.getUserID());
        paramMap.put("userid", userid);
        paramMap.put("userid_login", userid_login);
        paramMap.put("isAdmin", isAdmin);
        paramMap.put("corpcode", req.getCorpcode());
        
        Element roleInfo = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.queryGrantRole", paramMap);
        req.addRspData(roleInfo.removeContent());
    }

    /**
    * 查询用户未授权的角色信息
    * @throws JDOMException
    * @throws BimisException
    */
    public void queryUngrantRole() throws JDOMException, BimisException
    {
        //根据登录用户判断是否为系统管理员
        String userid = req.getReqDataStr("userid");
        // Same parameters as queryGrantRole, sent to the statement that lists roles not yet
        // granted to the user.
        String userid_login = req.getUserID().toString();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        boolean isAdmin = new PublicCommonDao().isSystemAdmin(req.getUserID());
        paramMap.put("userid", userid);
        paramMap.put("userid_login", userid_login);
        paramMap.put("isAdmin", isAdmin);
        paramMap.put("corpcode", req.getCorpcode());
        
        Element roleInfo = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.queryUngrantRoleByUserId", paramMap);
        req.addRspData(roleInfo.removeContent());
    }
    
    /**
    * 分页查询角色已分配用户信息
    * @throws Exception 参数
    */
    public void queryGrantRoleUser() throws Exception
    {
        String roleid = req.getReqDataStr("roleid");//角色id
        String username = req.getReqDataStr("username");//用户姓名
        String deptname = req.getReqDataStr("deptname");//机构名称
        HashMap<String,Object> hashmap = new HashMap<String,Object>();
        
        if(!StringUtil.isNullOrEmpty(username))
        {
            hashmap.put("username", "%" + username.trim() + "%");
        }
        
        hashmap.put("roleid", roleid);
        if(!StringUtil.isNullOrEmpty(deptname))
        {
            hashmap.put("deptname", "%" + deptname.trim() + "%");
        }
        hashmap.put("corpcode", req.getCorpcode());
        
        // Uses the "pcmc"/"dept" privilege service, so the statement receives department codes the
        // current user may see, not role ids.
        PrivilegeServiceManager manager = new PrivilegeServiceManager("pcmc", "dept");
        PrivilegeService service = manager.getPrivilegeService();
        
        List<String> privcdList = service.queryGrantedPrivilegeData(req.getUserCD());
        List<List<String>> listList = new ArrayList<List<String>>();
        
        // Ceiling division into chunks of 1000: 2500 codes give 3 chunks covering [0,1000),
        // [1000,2000) and [2000,2500); an empty list gives no chunks.
        int size = privcdList.size()%1000==0 ? privcdList.size()/1000 : privcdList.size()/1000+1;
        for(int i=0; i<size; i++)
        {
            int s = i*1000;
            int e = (i+1)*1000;
            if(e>privcdList.size())
            {
                e = privcdList.size();
            }
            // subList returns views over privcdList, so the chunks share elements with it instead
            // of copying them.
            listList.add(privcdList.subList(s, e));
        }        
        hashmap.put("deptCodeList", listList);
        
        List<Element> grantRoleUserList = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.pcmcrole.queryGrantRoleUserlistPage", req.getReqPageInfo(), hashmap).removeContent();
        
        req.addRspData(grantRoleUserList);        
        
    }
    
    /**
     * Lists users not yet holding the role, optionally filtered by user name and department name,
     * and scoped to departments the current user is granted.
     */
    public void queryUngrantRoleUser() throws Exception
    {
        String roleid = req.getReqDataStr("roleid");//角色id
        String username = req.getReqDataStr("username");//用户姓名
        String deptname = req.getReqDataStr("deptname");//机构名称
        // A pageNum request value overrides the request's page number before getReqPageInfo is
        // read below; it must be an integer string.
        String pageNo = req.getReqDataStr("pageNum");//页码
        if(pageNo!=null && !"".equals(pageNo))
        {
        	req.setReqPageNo(Integer.parseInt(pageNo));
        }
        
        HashMap<String,Object> hashmap = new HashMap<String,Object>();
        
        if(!StringUtil.isNullOrEmpty(username))
        {
            hashmap.put("username", "%" + username.trim() + "%");
        }
        hashmap.put("roleid", roleid);
        if(!StringUtil.isNullOrEmpty(deptname))
        {
            hashmap.put("deptname", "%" + deptname.trim() + "%");
        }
        hashmap.put("corpcode", req.getCorpcode());
        
        PrivilegeServiceManager manager = new PrivilegeServiceManager("pcmc", "dept");
        PrivilegeService service = manager.getPrivilegeService();
        
        List<String> privcdList = service.queryGrantedPrivilegeData(req.getUserCD());
        // Chunks the department codes with PublicValidateUtil.splitList and
        // PublicValidateUtil.SIZE rather than the hand-written 1000-element loop in
        // queryGrantRoleUser.
        List<List<String>> privcdLists = PublicValidateUtil.splitList(privcdList, PublicValidateUtil.SIZE);
        hashmap.put("deptCodeList", privcdLists);
        List<Element> ungrantRoleUserList = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.pcmcrole.queryUngrantRoleUserlistPage", req.getReqPageInfo(), hashmap).removeContent();
        
        req.addRspData(ungrantRoleUserList);        
        
    }

    /**
    * 授权角色-》用户
    */
    public void grantRoleUser()
    {
        try
        {
        	String roleid = req.getReqDataStr("roleid");
        	// Each paramp text is a user id to link to roleid; the method inserts without checking
        	// for an existing link.
        	List<String> addList = req.getReqDataTexts("paramp");        	
        	HashMap<String,Object> param = new HashMap<String,Object>();
        	
        	commonDao.beginTransaction();
        	if(addList.size()>0)
        	{
        		//插入新增用户角色表
        		for(String userid:addList)
	        	{
        	    	// The map is reused: all three keys are overwritten on each pass, with a fresh
        	    	// pcmc_user_role sequence value each time.
        	    	param.put("userroleid", DBOprProxy.getNextSequenceNumber("pcmc_user_role"));	        	    			        	
					// roleid and userid must be numeric; a NumberFormatException on any id rolls
					// back every link inserted earlier in this request.
					param.put("roleid", new BigDecimal(roleid));
	        		param.put("userid", new BigDecimal(userid));
	        		commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.addRoleUser", param);
	        	}
        	}        	
        	commonDao.commitTransaction();
        	        	
        	req.addRspData("retCode", "200");
            req.addRspData("retMessage", "授权成功");
            
        }
        catch (Exception e)
        {
        	commonDao.rollBack();        	
            try
            {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage",e.toString());
            }
            catch (JDOMException e1)
            {
            	super.catchException(e1);
            }
            super.catchException(e);
        }
    }
    
    /**
    * 取消授权角色-》用户
    */
    public void cancleGrantRoleUser()
    {
        try
        {
        	String roleid = req.getReqDataStr("roleid");
        	// Each paramp text is a user id whose link to roleid is removed; all deletions share
        	// one transaction.
        	List<String> delList = req.getReqDataTexts("paramp");        	        	
        	HashMap<String,Object> param = new HashMap<String,Object>();
        	
        	commonDao.beginTransaction();        	
	        if(delList.size()>0)
	        {
	        	//删除用户角色表	        	
	        	for(String userid:delList)
	        	{
		        	param.put("roleid", new BigDecimal(roleid));
					param.put("userid", new BigDecimal(userid));
		        	commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.delRoleUser", param);
	        	}
	        }
	        commonDao.commitTransaction();

            
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "取消授权成功");
            
        }
        catch (Exception e)
        {
        	commonDao.rollBack();        	
            try
            {
                req.addRspData("retCode", "300");
                String errMsg = e.toString();
                // Same "Cause" trimming of the error text as updateRole.
                int causeIndex = errMsg.lastIndexOf("Cause");
                req.addRspData("retMessage", causeIndex >= 0 ? errMsg.substring(causeIndex) : errMsg);
            }
            catch (JDOMException e1)
            {
            	super.catchException(e1);
            }
            super.catchException(e);
        }
    }
    
    /**
     * Makes the role's user set match the posted paramp list. It reads the current links, computes
     * users to add and users to remove, then applies both in one transaction. For example, old
     * {1,2} and new {2,3} give addList [3] and delList [1].
     */
    public void mergeRoleUser()
    {
    	try
        {
        	String roleid = req.getReqDataStr("roleid");
        	List parampList = req.getReqDataTexts("paramp");  
        	
        	// 取旧的已选用户
        	HashMap<String,Object> param = new HashMap<String,Object>();
        	param.put("roleid", roleid);
        	// getSelectedUser returns one map per user currently linked to the role, each with a
        	// userid value.
        	List<HashMap<String, Object>> oldSelected = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.pcmcrole.getSelectedUser",param);
        	
        	List<String> addList = new ArrayList<String>();
        	List<String> delList = new ArrayList<String>();
        	
        	if(parampList!=null && parampList.size()>0)
        	{
        		// 取要增加的，比较新老用户之后
        		for(int i=0,len=parampList.size();i<len;i++)
                {
        			String newUserID = (String)parampList.get(i);
        			
        			// Blank ids in paramp are skipped in both comparisons, so they never cause an
        			// insert or save a user from removal.
        			if("".equals(newUserID))
        			{
        				continue;// userid是空的。
        			}
        			
        			boolean isAdd = true;// 是否需要增加
                    for(HashMap<String, Object> oldUser : oldSelected)
                    {
                    	String oldUserID = oldUser.get("userid").toString();// 老用户id
                    	if(newUserID.equals(oldUserID))
                    	{
                    		isAdd = false;// 如果id一样，不需要增加
                    		break;
                    	}
                    }
                    if(isAdd)
                    {
                    	addList.add(newUserID);
                    }
                }
        		
        		// 取要删除的，比较新老用户之后
        		for(HashMap<String, Object> oldUser : oldSelected)
                {
                	String oldUserID = oldUser.get("userid").toString();// 老用户id
                	boolean isDel = true;// 是否需要删除
                	for(int i=0,len=parampList.size();i<len;i++)
                    {
                		String newUserID = (String)parampList.get(i);
                		if("".equals(newUserID))
            			{
            				continue;// userid是空的。
            			}
                		if(oldUserID.equals(newUserID))
                    	{
                    		isDel = false;// 如果id一样，仍被选中，不需要删除
                    		break;
                    	}
                    }
                    if(isDel)
                    {
                    	delList.add(oldUserID);
                    }
                }
        		
        		// Removals run before insertions, and both run inside one transaction, so a
        		// failure leaves the old links untouched.
        		commonDao.beginTransaction();        	
    	        if(delList.size()>0)
    	        {
    	        	//删除用户角色表	        	
    	        	for(String userid:delList)
    	        	{
    	        		// Clearing drops keys left by the previous statement, such as userroleid
    	        		// from an insert or the String roleid used by the lookup.
    	        		param.clear();
    		        	param.put("roleid", new BigDecimal(roleid));
    					param.put("userid", new BigDecimal(userid));
    		        	commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.delRoleUser", param);
    	        	}
    	        }
    	        
    	        if(addList.size()>0)
            	{
            		//插入新增用户角色表
            		for(String userid:addList)
    	        	{
            	    	param.clear();
            	    	param.put("userroleid", DBOprProxy.getNextSequenceNumber("pcmc_user_role"));	        	    			        	
    					param.put("roleid", new BigDecimal(roleid));
    	        		param.put("userid", new BigDecimal(userid));
    	        		commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.addRoleUser", param);
    	        	}
            	}
    	        commonDao.commitTransaction();
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "操作成功");
                req.addRspData("callbackType", "closeCurrent");
        	}            
        }
        catch (Exception e)
        {
        	commonDao.rollBack();
            try
            {
                req.addRspData("retCode", "300");
                String errMsg = e.toString();
                int causeIndex = errMsg.lastIndexOf("Cause");
                req.addRspData("retMessage", causeIndex >= 0 ? errMsg.substring(causeIndex) : errMsg);
            }
            catch (JDOMException e1)
            {
            	super.catchException(e1);
            }
            super.catchException(e);
        }
    }
    
	/**
    * 查询角色-菜单树
    */
    public void queryRoleMenu()  
    {

        try{
        	
        	String roleid = req.getReqDataStr("roleid");//角色id
        	
        	// An empty id starts the tree at the subsystem level; the tree is built in full in one
        	// pass, not expanded lazily.
        	String id = req.getReqDataStr("id");//子系统或菜单或页面id
        	String level = req.getReqDataStr("level");//层级
            
        	List<ZTree> treeList = new ArrayList<ZTree>();
        	
        	treeList = getMenuTree(id, level,roleid, treeList);
            
            // The flat list of ZTree nodes is returned as JSON; nodes refer to their parents by
            // id.
            req.addRspData("menutree", JsonUtil.convertObject2Json(treeList));
            
            setErrorNo("0");
            
        }catch(Exception e)
        {
        	log.logError(e.getMessage());
        	super.catchException(e);
        }
    }
    
    /**
     * 递归获取菜单树
     * @param id 展开的子系统或菜单id
     * @param level 菜单层级
     * @param roleid 角色id
     * @param treeList 最终菜单树对象
     * @return 菜单树
     */
    private List<ZTree> getMenuTree(String id,String level,String roleid,List<ZTree> treeList)
    {    
        // The same id is put in both subsysid and menuid, because the statement chosen below
        // depends on the level and reads whichever key it needs.
        HashMap<String,String> hashMap = new HashMap<String, String>();
        
        hashMap.put("subsysid", id);
        hashMap.put("roleid", roleid);
        hashMap.put("menuid", id);
        hashMap.put("corpcode", req.getCorpcode());
        
        try 
        {
            // 如果id为空，展开子系统
        	if(id==null || "".equals(id))
        	{
        		List<Element> subsysList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.getMenuManagerSubsys", hashMap).removeContent();
        		
        		if(subsysList!=null && subsysList.size()>0)
        		{        			
        			for(Element subsys:subsysList)
        			{
        				// Subsystem node ids get a "sys" prefix so they cannot collide with menu
        				// ids; each subsystem is then expanded with level "0".
        				treeList.add(new ZTree("sys"+subsys.getChildTextTrim("subsysid"), "", subsys.getChildTextTrim("cnname"), "", "ajax", "", 0, true, true, false, true));
        				getMenuTree(subsys.getChildTextTrim("subsysid"), "0",roleid, treeList);
        			}
        		}
        		
        		// The subsystem branch returns here, after recursion has already added every menu
        		// below each subsystem.
        		return treeList;
        	}
        	// 展开一级菜单
        	else if("0".equals(level))
        	{
        		List<Element> oneLevelMenuList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.getOneLevelMenu", hashMap).removeContent();
        		
        		if(oneLevelMenuList!=null && oneLevelMenuList.size()>0)
        		{
        			for(Element menu:oneLevelMenuList)
        			{
        				boolean cheaked = false;
        				// A node is checked when the row's checked column has any non-empty text,
        				// which marks menus already linked to the role.
        				if(!StringUtil.isNullOrEmpty(menu.getChildTextTrim("checked")))
        				{
        					cheaked = true;
        				}
        				// First-level menus name "sys"+id as their parent, matching the subsystem
        				// node id, and are then expanded with level "1" whether they are leaves or
        				// not.
        				treeList.add(new ZTree(menu.getChildTextTrim("menuid"), "sys"+id, menu.getChildTextTrim("menuname"), "", "ajax", "", 1, true, false, cheaked, false));
        				getMenuTree(menu.getChildTextTrim("menuid"), "1",roleid, treeList);
        			}
        		}
        	}
        	// 展开子菜单(计算权限)
        	else
        	{
        		List<Element> oneLevelMenuList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.getChildMenu", hashMap).removeContent();
        		
        		if(oneLevelMenuList!=null && oneLevelMenuList.size()>0)
        		{
        			ZTree ztree = null;
         			for(Element menu:oneLevelMenuList)
        			{
         				boolean cheaked = false;
        				if(!StringUtil.isNullOrEmpty(menu.getChildTextTrim("checked")))
        				{
        					cheaked = true;
        				}
        				// isleaf "0" marks a menu with children. Node depth is level+1, so
        				// children found at level "1" sit at depth 2, and only non-leaf menus
        				// recurse.
        				boolean isParent = "0".equals(menu.getChildTextTrim("isleaf"));// 是否有子菜单(非叶子节点)
        				
                          treeList.add(ztree = new ZTree(menu.getChildTextTrim("menuid"), id, menu.getChildTextTrim("menuname"), "", "ajax", "", Integer.parseInt(level)+1, isParent, true, cheaked, false));
                        // The menu's permission string for this role is attached to the node as
                        // its info.
                        ztree.setInfo(menu.getChildTextTrim("permis"));
                          if(isParent)
                          {
                              // 如果不是叶子节点，递归获取
                              getMenuTree(menu.getChildTextTrim("menuid"), String.valueOf(Integer.parseInt(level)+1),roleid, treeList);
                          }
         			}
        		}
        		new FuncPageService(commonDao);
        	}
        }
        catch(Exception e)
        {
            log.logError(e.getMessage());
            // Wrapping the failure in a RuntimeException aborts the whole recursion; queryRoleMenu
            // catches it and passes it to catchException.
            throw new RuntimeException(e);
        }            
        return treeList;
    }
    
    /**
     * 给角色授权菜单
     */
    public void mergeRoleMenu()
    {   
        
        try
        {    	
        	// menuids is a comma-separated list of menu ids to toggle for the role; each must be
        	// numeric.
        	String menuids = req.getReqDataStr("menuids");//菜单id数组
        	String roleid = req.getReqDataStr("roleid");//角色id
        	// 权限前台拼出来了，直接取了即可
        	// 1:菜单的权限
            String permStrs = req.getReqDataStr("permStrs");
            
            // 2:页面编号拼串
            String pageCodes = req.getReqDataStr("funcPages");
            
            // 3:方法编号拼串
            String methodCodes = req.getReqDataStr("funcMethods");

            HashMap<String,Object> hashmap = new HashMap<String,Object>();
            
            //事务开始
            commonDao.beginTransaction();
            
             
            if(menuids!=null && !"".equals(menuids))
            {
            	String[] menuidArray = menuids.split(",");
            	for(String menuid : menuidArray)
            	{
            		hashmap.clear();
            		hashmap.put("menuid", new BigDecimal(menuid));
                	hashmap.put("roleid", new BigDecimal(roleid));
                	hashmap.put("corpcode", req.getCorpcode());
                	
            		// Each listed menu is toggled: an existing role-menu link is deleted and a
            		// missing one is inserted with a new pcmc_role_menu id. For example, a role
            		// holding menu 7 that receives "7,9" loses 7 and gains 9.
            		List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.queryRoleMenu",hashmap).removeContent();
            		
                	 // 已授权则取消，未授权则新增
                	 if(null != list && !list.isEmpty()) 
                	 {
                		 commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.delRoleMenu",hashmap);
                	 }
                	 else
                	 {
	                     long rolemenuid = DBOprProxy.getNextSequenceNumber("pcmc_role_menu");
	                     hashmap.put("rolemenuid", rolemenuid);
	                     commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.addRoleMenu", hashmap);
                	 }
            	}
            }
            
            // Permission strings, page privileges and method privileges are written after the menu
            // toggles and inside the same transaction, so a failure in any of them rolls back the
            // menu changes too.
            dealRoleMenuFunc(roleid,permStrs);
            
            FuncPagePrivService fpps = new FuncPagePrivService(this.commonDao);
            Map<String,Object> pagePrivParam = new HashMap<String,Object>();
            pagePrivParam.put("roleId", roleid);
            // roleid must parse as an int for both privilege services; the page and method code
            // strings are passed through unparsed.
            fpps.grantFuncPagePrivByRoleId(pageCodes,Integer.parseInt(roleid));
            FuncMethodPrivService fmps = new FuncMethodPrivService(this.commonDao);
            fmps.grantFuncMethodPrivByRoleId(methodCodes, Integer.parseInt(roleid));
            
            commonDao.commitTransaction();
            
            req.addRspData("msg", "success");

        }
        catch (Exception e)
        {
        	// Any failure rolls back every change made by this request and reports the failure
        	// through msg, not retCode.
        	commonDao.rollBack();
            try 
            {
				req.addRspData("msg","授权失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
            log.logError(e.getMessage());
        }
    }
    
    /**
     * 通过用户工号或角色id,获得角色信息
     * @throws JDOMException
     */
    public void queryRoleByUserIdOrCode() throws JDOMException
    {
    	Map<String,Object> params = req.getReqDataMap();
    	
    	// The whole request data map and the page info go to PcmcRoleService; the success codes
    	// are added after the result, because an exception would leave this method before reaching
    	// them.
    	Element result = new PcmcRoleService().queryRoleByUserIdOrCode(params,req.getReqPageInfo());
        
        req.addRspData(result.removeContent());
        req.addRspData("retCode", "200");
        req.addRspData("retMessage","查询成功!");
    }
    
    /**
     * 通过用户工号或角色名称模糊查询角色信息
     * @return : String jsonDataStr: 角色信息
     * @throws JDOMException
     */
    public void queryRoleByUserIdLike() throws JDOMException
    {
    	Map<String,Object> params = req.getReqDataMap();
    	// Wraps rolename in % wildcards inside the request's own map before the service call; an
    	// empty name gives "%%".
    	params.put("rolename", "%"+params.get("rolename")+"%");
    	List result =  null;
		try
		{
			result = new PcmcRoleService().queryRoleByUserIdLike(params);
			req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(result));
		}
        catch (Exception e)
        {
            log.logError(e.getMessage());
            req.addRspData("retCode", "300");
            req.addRspData("retMessage","查询失败!");
            return;
        }
        
        req.addRspData("retCode", "200");
        req.addRspData("retMessage","查询成功!");
    }

	/**
	 * Parses "menuid@permission" pairs separated by commas into a map. For example, "12@abc,15"
	 * gives {"12":"abc","15":""}; text after a second @ is dropped, a repeated menu id keeps its
	 * last value, and null or empty input returns null.
	 */
	private Map<String,String> getPermStrMap(String permStrs)
	{   
        if(StringUtil.isNullOrEmpty(permStrs))
        {
            return null;
        }
        
        Map<String,String> permMap = new HashMap<String,String>();

        //逗号分隔的 菜单编码@权限字符串
        String[] permArray = permStrs.split(",");
        String[] permStrArray = null;
        
        for(String permStr : permArray)
        {
            if(!StringUtil.isObjNullOrEmpty(permStr))
            {
                permStrArray  = permStr.split("@");
                if(null != permStrArray)
                {
                    //菜单权限
                    if(permStrArray.length>1)
                    {
                        permMap.put(permStrArray[0], permStrArray[1]);
                    }
                    else
                    {
                        permMap.put(permStrArray[0], "");
                    }    
                }
            }
            
        }
	    return permMap;
	}
	
	/**
	 * Writes each parsed menu permission for the role through dealPcmcRoleMenu; a null or empty
	 * map writes nothing. It runs inside the caller's transaction.
	 */
	public void dealRoleMenuFunc(String roleid,String permStrs) throws BimisException
    {   
        //菜单权限
        Map<String,String> permMap =  getPermStrMap(permStrs);
        
        //角色菜单 
        HashMap<String,Object> hashmap = new HashMap<String,Object>();
    	// new BigDecimal(roleid) throws NumberFormatException on a non-numeric role id before any
    	// menu is processed.
    	hashmap.put("roleid",new BigDecimal(roleid));
        
		if(null != permMap && !permMap.isEmpty()) 
        {
            for(String menuid:permMap.keySet()) 
            {
            	//设置角色菜单的权限
                 hashmap.put("menuid", new BigDecimal(menuid));
               
                 dealPcmcRoleMenu(roleid,menuid,permMap.get(menuid));
            }
        }
        
    }
    
    /**
    * 更新角色菜单的权限
     * @param roleid 角色id
     * @param menuid 菜单id
     * @param permis 权限字符串
     * @throws BimisException
     */
	private void dealPcmcRoleMenu(String roleid,String menuid,String permis) throws BimisException
    {   
    	// Passes roleid and menuid as strings with the permission text to the update statement;
    	// there is no begin or commit here, so the caller's transaction governs the update.
    	Map<String,Object> paramMap = new HashMap<String,Object>();
    	paramMap.put("roleid", roleid);
    	paramMap.put("permis", permis);
    	paramMap.put("menuid", menuid);
    	
        commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.update_pcmc_role_menu_permis_null",paramMap);
        
    }
}
