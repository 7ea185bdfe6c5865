/*
 * Request handlers for a privilege administration screen. Each public method reads parameters from
 * the inherited request object `req`, looks up the configuration for a subsystem and privilege
 * type through PrivilegeConfigHandler, calls a service or DAO, and writes the result back onto
 * `req` as XML data, a JSON string or plain response fields. The paged queries share one pattern:
 * take an optional pageNum, build a Pager from the request's page info, run the query, then emit
 * the list with the pager's record count, page size and page number. The assignment queries copy
 * table and column names from the configuration into a parameter map, adding each one only if it
 * passes PublicValidateUtil's name check. Grant and revoke split a comma-separated code list and
 * hand it to the PrivilegeService chosen for the subsystem and type.
 */
package com.valbetor.funcpub.privilege;

import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfig;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigHandler;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigHelper;
import com.valbetor.funcpub.privilege.dao.PrivilegeDao;
import com.valbetor.funcpub.privilege.service.DeptFilterService;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.funcpub.util.PagerUtil;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * Each public no-argument method is one request action; results and errors are reported through
 * `req` and the inherited setErrorNo/setErrorMsg rather than return values.
 */
public class PrivilegeManagerActor extends Actor {
	private Log log =new Log(PrivilegeManagerActor.class) ;
	
	/**
	 * Lists only the subsystems that have at least one privilege configuration, keeping the order
	 * in which the service returns them.
	 */
	public void getSubsysList() {
		try {
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			List<PcmcSubsys> subsysList = manager.getAllSubsys() ;
			List<PcmcSubsys> showSubsysList = new ArrayList<PcmcSubsys>();
			for (PcmcSubsys subsys : subsysList) {
				List<PrivilegeConfig> configs= PrivilegeConfigHandler.getInstance().getAllConfig(subsys.getShortname()); 
				// A null configuration list and an empty one are treated the same: the subsystem
				// is left out of the response.
				if (configs==null||configs.isEmpty()) {
					continue;
				}
				showSubsysList.add(subsys);
			}
			// JDOM's removeContent detaches the children of the generated element and returns
			// them, so that addRspData can attach them to the response.
			req.addRspData(XmlUtil.createDataObjectElement(showSubsysList).removeContent());
		} catch (Exception e) {
			// Any failure, including in the configuration lookup, stops the whole list and is
			// reported as error number -1 with the exception message appended.
			log.logError(e.getMessage());
			this.setErrorNo("-1");
			this.setErrorMsg("查询子系统列表失败！"+e.getMessage()) ;
		}
	}

	/**
	 * Returns every configuration of the requested subsystem as one JSON string under the key
	 * jsonDataStr, for the client to parse.
	 */
	public void getPrivTypeList(){
		try{
			String subsysCode = req.getReqDataStr("subsysCode");
			List<PrivilegeConfig> configs = PrivilegeConfigHandler.getInstance().getAllConfig(subsysCode);
			req.addRspData("jsonDataStr",JsonUtil.convertObject2Json(configs));
		}catch(Exception e){
			log.logError(e.getMessage());
			this.setErrorNo("-1");
			this.setErrorMsg("查询权限类型列表失败！"+e.getMessage()) ;
		}
	}
	
	/**
	 * Pages the privilege data visible to the current user for a subsystem and type, optionally
	 * filtered by privilege code. The "dept" type takes a separate route through
	 * DeptFilterService.
	 */
	public void queryPrivilegeDataList(){
		try{
			String pageNo = req.getReqDataStr("pageNum");
			// A missing or empty pageNum keeps the request's own page number. A non-numeric value
			// throws NumberFormatException, which is caught below and reported as an error. This
			// must run before createPager, which reads the page info.
			if(pageNo!=null&&!"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			String subsysCode = req.getReqDataStr("subsysCode");
			String privType = req.getReqDataStr("privType");
			String privCode = req.getReqDataStr("privCode");
	
			Pager pager = PagerUtil.createPager(req.getReqPageInfo());
			PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
			List<PrivilegeData> dataList =null;
			// For departments, the first call passes a null pager so it fetches the user's whole
			// list. That list only supplies department codes for the second, paged query.
			if("dept".equals(privType)){
				dataList = manager.queryCurrentUserPrivilegeDataListPage(privCode,null);
				if(dataList!=null&&dataList.size()>=1){
					// The department codes are grouped into lists by subParam and passed to the
					// filtering query as one "deptCode" parameter.
					List<List<String>> paramList = DeptFilterService.subParam(dataList);
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("deptCode", paramList);
					   // The subsystem code and type go into the query only if they pass the
					   // column-name check; otherwise the key is simply absent from the map.
					   if (PublicValidateUtil.isLegalDBColumnName(subsysCode)){
					    param.put("subsysCode", subsysCode);
					    }
					   if (PublicValidateUtil.isLegalDBColumnName(privType)){
					    param.put("privType", privType);
					    }
					   // A blank privCode adds no filter. Otherwise it becomes a contains pattern:
					   // for example, "01" is sent as "%01%".
					   if (StringUtil.isNullOrEmpty(privCode)){
					   }else{
					    param.put("privCode", "%"+privCode+"%");
					    }
					//根据是否停用机构来过滤分页查询结果
					DeptFilterService filterService = new DeptFilterService();
					// This query receives the pager, so it both limits the page and determines the
					// record count used in the response.
					dataList = filterService.filterDisableResource(param, pager);
				}else{
					// With no departments visible, the response describes an empty first page:
					// page 1, 0 records, 10 per page.
					pager.setPageNo(1);
					pager.setRecordCount(0);
					pager.setPageSize(10);
					dataList = new ArrayList<PrivilegeData>();
				}
			}else{
				// Every other type is paged directly by the service manager with the shared pager.
				dataList = manager.queryCurrentUserPrivilegeDataListPage(privCode,pager);
			}
			
			// The page metadata is read from the pager after the query, so it reflects whichever
			// branch ran.
			req.addRspData(XmlUtil.createDataObjectElementWithPage(dataList, pager.getRecordCount(), pager.getPageSize(), pager.getPageNo()).removeContent()) ;		
		
		}catch(Exception e){
			log.logError(e.getMessage());
			this.setErrorNo("-1");
			this.setErrorMsg("查询子系统列表失败！"+e.getMessage()) ;
		}
		
	}
	
	/**
	 * Returns the privGrant setting of one configuration. Unlike the other actions, this one
	 * catches nothing, so any exception, including one from a missing configuration, propagates to
	 * the caller.
	 */
	public void queryPrivGrant() throws Exception{
		String subsysCode = req.getReqDataStr("subsysCode");
		String privType = req.getReqDataStr("privType");
		PrivilegeConfigHandler confighander = PrivilegeConfigHandler.getInstance() ;
		PrivilegeConfig config = confighander.getConfig(subsysCode,privType);
		String privGrant=config.getPrivGrant();
		req.addRspData("privGrant",privGrant);
	}
	
	/**
	 * Pages the users who do not yet hold the given privilege code, optionally filtered by user
	 * name and department. The table and column names come from the privilege configuration.
	 */
	public void queryUnAccreditUser() {
		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String subsysCode = req.getReqDataStr("subsysCode");
			String privType = req.getReqDataStr("privType");
			String username = req.getReqDataStr("username");
			String privCode = req.getReqDataStr("privCode");
			String deptid = req.getReqDataStr("deptID");
			PrivilegeConfigHandler confighander = PrivilegeConfigHandler.getInstance() ;
			PrivilegeConfig config = confighander.getConfig(subsysCode,privType);
			PrivilegeConfigHelper helper = new PrivilegeConfigHelper(config);
			// The helper exposes the configured resource table and its code and name columns, plus
			// the assignment table with its resource, assignee and constraint settings.
			String resouceTable = helper.getResourceTable();
			String resouceCode = helper.getResourceCode();
			String resouceName = helper.getResourceName();
			String assignmentTable = helper.getAssignmentTable();
			String resourceCol = helper.getAssigmentResource();
			String assigneeCol = helper.getAssigmentAssignee();
			Boolean constraint = helper.getAssigmentConstraint();
			map.clear();
			// Each identifier is put into the map only if it passes the table- or column-name
			// check, so a failing name leaves its key missing. The key spellings, such as
			// "resouceName" and "resourceCodeCol", are what the DAO reads and must stay as they
			// are.
			if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) map.put("subsysCode", subsysCode);
			if(PublicValidateUtil.isLegalDBColumnName(privType)) map.put("privType",privType);
			if(PublicValidateUtil.isLegalDBTableName(resouceTable)) map.put("resourceTable",resouceTable );
			if(PublicValidateUtil.isLegalDBColumnName(resouceCode)) map.put("resourceCodeCol",resouceCode );
			if(PublicValidateUtil.isLegalDBColumnName(resouceName)) map.put("resouceName",resouceName);
			if(PublicValidateUtil.isLegalDBTableName(assignmentTable)) map.put("assignmentTable", assignmentTable);
			if(PublicValidateUtil.isLegalDBColumnName(resourceCol)) map.put("resourceCol",resourceCol);
			if(PublicValidateUtil.isLegalDBColumnName(assigneeCol)) map.put("assigneeCol", assigneeCol);
			// These entries are values rather than identifiers, so they are added without the name
			// check. The user name is wrapped for a contains match, for example "li" becomes
			// "%li%".
			map.put("constraint", constraint);
			map.put("assignee", "%"+username+"%");
			// The privilege code is passed unwrapped, for an exact match on the resource.
			map.put("resource", privCode);
			map.put("deptid", deptid);
			String pageNo = req.getReqDataStr("pageNum");
			if(pageNo!=null&&!"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Pager pager = PagerUtil.createPager(req.getReqPageInfo());
			PrivilegeDao manager = new PrivilegeDao();
			// The DAO takes the pager so that it can restrict the page and set the record count
			// read back on the next line.
			List<PrivilegeAssignee> dataList = manager.queryUngrantPrivilegeUserList(map, pager);
			req.addRspData(XmlUtil.createDataObjectElementWithPage(dataList, pager.getRecordCount(), pager.getPageSize(), pager.getPageNo()).removeContent()) ;
			
		}catch(Exception e){
				log.logError(e.getMessage());
				this.setErrorNo("-1");
				this.setErrorMsg("查询未授权用户信息失败！"+e.getMessage()) ;
		}
		
	}
	
	/**
	 * Same parameter building as queryUnAccreditUser, but lists the users who already hold the
	 * privilege code.
	 */
	public void queryAccreditUser(){
		try{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String subsysCode = req.getReqDataStr("subsysCode");
		String privType = req.getReqDataStr("privType");
		String username = req.getReqDataStr("username");
		String privCode = req.getReqDataStr("privCode");
		String deptid = req.getReqDataStr("deptID");
		PrivilegeConfigHandler confighander = PrivilegeConfigHandler.getInstance() ;
		PrivilegeConfig config = confighander.getConfig(subsysCode,privType);
		PrivilegeConfigHelper helper = new PrivilegeConfigHelper(config);
		String resouceTable = helper.getResourceTable();
		String resouceCode = helper.getResourceCode();
		String resouceName = helper.getResourceName();
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		map.clear();
		//检验所有数据权限参数的
		if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) map.put("subsysCode", subsysCode);
		if(PublicValidateUtil.isLegalDBColumnName(privType)) map.put("privType",privType);
		if(PublicValidateUtil.isLegalDBTableName(resouceTable)) map.put("resourceTable",resouceTable );
		if(PublicValidateUtil.isLegalDBColumnName(resouceCode)) map.put("resourceCodeCol",resouceCode );
		if(PublicValidateUtil.isLegalDBColumnName(resouceName)) map.put("resouceName",resouceName);
		if(PublicValidateUtil.isLegalDBTableName(assignmentTable)) map.put("assignmentTable", assignmentTable);
		if(PublicValidateUtil.isLegalDBColumnName(resourceCol)) map.put("resourceCol",resourceCol);
		if(PublicValidateUtil.isLegalDBColumnName(assigneeCol)) map.put("assigneeCol", assigneeCol);
		map.put("constraint", constraint);
		map.put("assignee", "%"+username+"%");
		map.put("resource", privCode);
		map.put("deptid", deptid);
		String pageNo = req.getReqDataStr("pageNum");
		if(pageNo!=null&&!"".equals(pageNo)){
			req.setReqPageNo(Integer.parseInt(pageNo));
		}
		Pager pager = PagerUtil.createPager(req.getReqPageInfo());
		PrivilegeDao pDao=new PrivilegeDao();
		// Only the DAO method differs from the unassigned-user query; paging and response handling
		// are the same.
		List<PrivilegeAssignee> dataList = pDao.queryGrantedPrivilegeUserList(map, pager);
		req.addRspData(XmlUtil.createDataObjectElementWithPage(dataList, pager.getRecordCount(), pager.getPageSize(), pager.getPageNo()).removeContent()) ;
		}catch(Exception e){
			log.logError(e.getMessage());
			this.setErrorNo("-1");
			this.setErrorMsg("查询已授权用户信息失败！"+e.getMessage()) ;
		}
	}

	/**
	 * Role version of the unassigned query. There is no department filter; instead the request's
	 * corpcode is added, and the "username" parameter still feeds the assignee pattern.
	 */
	public void queryUnAccreditRole() {
		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String subsysCode = req.getReqDataStr("subsysCode");
			String privType = req.getReqDataStr("privType");
			String privCode = req.getReqDataStr("privCode");
			String username = req.getReqDataStr("username");
			PrivilegeConfigHandler confighander = PrivilegeConfigHandler.getInstance() ;
			PrivilegeConfig config = confighander.getConfig(subsysCode,privType);
			PrivilegeConfigHelper helper = new PrivilegeConfigHelper(config);
			String resouceTable = helper.getResourceTable();
			String resouceCode = helper.getResourceCode();
			String resouceName = helper.getResourceName();
			String assignmentTable = helper.getAssignmentTable();
			String resourceCol = helper.getAssigmentResource();
			String assigneeCol = helper.getAssigmentAssignee();
			Boolean constraint = helper.getAssigmentConstraint();
			map.clear();
			if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) map.put("subsysCode", subsysCode);
			if(PublicValidateUtil.isLegalDBColumnName(privType)) map.put("privType",privType);
			if(PublicValidateUtil.isLegalDBTableName(resouceTable)) map.put("resourceTable",resouceTable );
			if(PublicValidateUtil.isLegalDBColumnName(resouceCode)) map.put("resourceCodeCol",resouceCode );
			if(PublicValidateUtil.isLegalDBColumnName(resouceName)) map.put("resouceName",resouceName);
			if(PublicValidateUtil.isLegalDBTableName(assignmentTable)) map.put("assignmentTable", assignmentTable);
			if(PublicValidateUtil.isLegalDBColumnName(resourceCol)) map.put("resourceCol",resourceCol);
			if(PublicValidateUtil.isLegalDBColumnName(assigneeCol)) map.put("assigneeCol", assigneeCol);
			map.put("constraint", constraint);
			map.put("resource", privCode);
			map.put("assignee", "%"+username+"%");
			// The corpcode comes from the request object, not from the request data fields.
			map.put("corpcode",req.getCorpcode());
			String pageNo = req.getReqDataStr("pageNum");
			if(pageNo!=null&&!"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Pager pager = PagerUtil.createPager(req.getReqPageInfo());
			PrivilegeDao manager = new PrivilegeDao();
			List<PrivilegeAssignee> dataList = manager.queryUngrantPrivilegeRoleList(map, pager);
			req.addRspData(XmlUtil.createDataObjectElementWithPage(dataList, pager.getRecordCount(), pager.getPageSize(), pager.getPageNo()).removeContent()) ;
			
		}catch(Exception e){
				log.logError(e.getMessage());
				this.setErrorNo("-1");
				this.setErrorMsg("查询未授权用角色息失败！"+e.getMessage()) ;
		}
		
	
	}
	/**
	 * Lists the roles already holding the privilege code, built with the same map keys as
	 * queryUnAccreditRole.
	 */
	public void queryAccreditRole(){
		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String subsysCode = req.getReqDataStr("subsysCode");
			String privType = req.getReqDataStr("privType");
			String username = req.getReqDataStr("username");
			String privCode = req.getReqDataStr("privCode");
			PrivilegeConfigHandler confighander = PrivilegeConfigHandler.getInstance() ;
			PrivilegeConfig config = confighander.getConfig(subsysCode,privType);
			PrivilegeConfigHelper helper = new PrivilegeConfigHelper(config);
			String resouceTable = helper.getResourceTable();
			String resouceCode = helper.getResourceCode();
			String resouceName = helper.getResourceName();
			String assignmentTable = helper.getAssignmentTable();
			String resourceCol = helper.getAssigmentResource();
			String assigneeCol = helper.getAssigmentAssignee();
			Boolean constraint = helper.getAssigmentConstraint();
			map.clear();
			if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) map.put("subsysCode", subsysCode);
			if(PublicValidateUtil.isLegalDBColumnName(privType)) map.put("privType",privType);
			if(PublicValidateUtil.isLegalDBTableName(resouceTable)) map.put("resourceTable",resouceTable );
			if(PublicValidateUtil.isLegalDBColumnName(resouceCode)) map.put("resourceCodeCol",resouceCode );
			if(PublicValidateUtil.isLegalDBColumnName(resouceName)) map.put("resouceName",resouceName);
			if(PublicValidateUtil.isLegalDBTableName(assignmentTable)) map.put("assignmentTable", assignmentTable);
			if(PublicValidateUtil.isLegalDBColumnName(resourceCol)) map.put("resourceCol",resourceCol);
			if(PublicValidateUtil.isLegalDBColumnName(assigneeCol)) map.put("assigneeCol", assigneeCol);
			map.put("constraint", constraint);
			map.put("resource", privCode);
			map.put("assignee", "%"+username+"%");
			map.put("corpcode",req.getCorpcode());
			String pageNo = req.getReqDataStr("pageNum");
			if(pageNo!=null&&!"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Pager pager = PagerUtil.createPager(req.getReqPageInfo());
			PrivilegeDao manager = new PrivilegeDao();
			// Only this DAO call differs from the unassigned-role query.
			List<PrivilegeAssignee> dataList = manager.queryGrantedPrivilegeRoleList(map, pager);
			req.addRspData(XmlUtil.createDataObjectElementWithPage(dataList, pager.getRecordCount(), pager.getPageSize(), pager.getPageNo()).removeContent()) ;
			
		}catch(Exception e){
				log.logError(e.getMessage());
				this.setErrorNo("-1");
				this.setErrorMsg("查询已授权角色信息失败！"+e.getMessage()) ;
		}
	}
	
	
	/**
	 * Grants one privilege code to every code in the comma-separated userCodes. The grant logic is
	 * left to the PrivilegeService chosen for the subsystem and type.
	 */
	public void managerAccredit() {
		try {
			String userCodes=req.getReqDataStr("userCodes");
			// An empty selection answers with retCode 300 and a prompt, and returns before any
			// service is created.
			if(StringUtil.isNullOrEmpty(userCodes)){
				
				req.addRspData("retCode","300");
				req.addRspData("retMessage","请选择一条记录！");
				return;
			}
			// split drops trailing empty strings and trims nothing: "a,b," gives [a, b], while "a,
			// b" gives [a, " b"]. Arrays.asList returns a fixed-size list, so the service cannot
			// add to or remove from it.
			List<String> assigneeList=Arrays.asList(userCodes.split(","));
			String subsysCode=req.getReqDataStr("subsysCode");
			String privCode=req.getReqDataStr("privCode");
			String privType=req.getReqDataStr("privType");
			// One PrivilegeData built from the three request codes describes the privilege being
			// granted to every assignee.
			PrivilegeData data =new PrivilegeData(subsysCode, privType, privCode);
			PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
			//根据子系统编码，权限类型获得到具体逻辑关系的服务类对象。
			PrivilegeService privilegeService = manager.getPrivilegeService();
			// This call does all of the granting; the actor itself writes nothing to the database.
			privilegeService.grantPrivilege(data, assigneeList);
			
			// These fields tell the client that the action succeeded, to close the current dialog,
			// and which tab ("unaccredit") to refresh.
			req.addRspData("msg", "success");
		    req.addRspData("callbackType","closeCurrent");
		    req.addRspData("navTabId","unaccredit");
		} catch (Exception e) {
			// On failure no error number is set; the client sees only the "msg" field. Writing it
			// can itself throw JDOMException, which is why it has its own try block.
			getLog().logError(e);
			try {
				req.addRspData("msg", "授权失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}

		}
	

	
	}
	/**
	 * Revokes one privilege code from every code in userCodes. Empty-selection handling and list
	 * splitting match managerAccredit.
	 */
	public void cancelAcredit(){
		try {
			
			String userCodes=req.getReqDataStr("userCodes");
			if(StringUtil.isNullOrEmpty(userCodes)){
				req.addRspData("retCode","300");
				req.addRspData("retMessage","请选择一条记录！");
				return;
			}
			List<String> assigneeList=Arrays.asList(userCodes.split(","));
			String subsysCode=req.getReqDataStr("subsysCode");
			String privCode=req.getReqDataStr("privCode");
			String privType=req.getReqDataStr("privType");
			PrivilegeData data =new PrivilegeData(subsysCode, privType, privCode);
			PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
			//根据子系统编码，权限类型获得到具体逻辑关系的服务类对象。
			PrivilegeService privilegeService = manager.getPrivilegeService();
			// The revocation is delegated entirely to the configured service, called with the same
			// list of assignees.
			privilegeService.revokePrivilege(data, assigneeList);
			req.addRspData("msg", "success");
		    req.addRspData("callbackType","closeCurrent");
		    // After a successful revoke, the client is told to refresh the "accredit" tab instead
		    // of "unaccredit".
		    req.addRspData("navTabId","accredit");
		} catch (Exception e) {
			// The exception is logged through getLog() and, after the response message is set, its
			// message is logged again through the class's own log field.
			getLog().logError(e);
			try {
				req.addRspData("msg","取消权限失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}	
			
	}
		
	
}
