/*
 * Serves the requests behind a per-user resource grant screen. Each handler reads request
 * parameters, resolves the numeric user id to a user record and works with that user's code. It
 * then delegates to a PrivilegeService that PrivilegeServiceManager picks by subsystem code and
 * privilege type. The listing handlers build a PrivilegeData filter and a Pager and write a paged
 * XML data object to the response, with the dept type routed through GrantResourceToUserService
 * instead. Grant and revoke take the selected resources as a JSON list, and two config listings
 * gather, across all subsystems, the privilege types whose grant target is user.
 */
package com.valbetor.funcpub.privilege.user.actor;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfig;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigHandler;
import com.valbetor.funcpub.privilege.dao.PrivilegeDao;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.funcpub.privilege.user.service.GrantResourceToUserService;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.funcpub.util.PagerUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.XmlUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * 为用户授权
 */
public class GrantResourceToUserActor extends Actor {

	/**
	 * Most catch blocks record the exception message here before setting the error number and
	 * message.
	 */
	private Log log = new Log(GrantResourceToUserActor.class);
	
	/**
	 * 获取用户还未授权的资源列表
	 * @throws JDOMException
	 */
	public void getUserUnGrantedPrivilegeListPage() throws JDOMException {
		
		try {
			// The ungranted query reads parameter names suffixed with 1 (privType1, qName1,
			// subsysCode1, userid1), while pageNum keeps its plain name.
			String privType = req.getReqDataStr("privType1");
			String queryName = req.getReqDataStr("qName1");
			// The name filter arrives URL-encoded and is decoded as UTF-8 before use, so a plus
			// sign in the request becomes a space in the filter.
			queryName = URLDecoder.decode(queryName, "utf-8");
			String subsysCode = req.getReqDataStr("subsysCode1");
			String userId = req.getReqDataStr("userid1");
			String pageNum = req.getReqDataStr("pageNum");
			// userid1 must be a numeric string, or Long.parseLong throws NumberFormatException
			// into the catch block; the queries below are keyed by the user's code, not this id.
			PcmcUser pu = PcmcUserHome.findById(Long.parseLong(userId));
			PrivilegeData data = new PrivilegeData(subsysCode, privType, "");
			data.setPrivName(queryName);
			// Page size and related settings come from the request page info, then the page number
			// is overridden from pageNum, which must parse as an integer.
			Pager pager = PagerUtil.createPager(req.getReqPageInfo());
			pager.setPageNo(Integer.valueOf(pageNum));
			List<PrivilegeData> results = null;
			// The dept type goes through GrantResourceToUserService, which filters the candidate
			// departments before paging; every other type is paged directly by its own service.
			if("dept".equals(privType)) {
				results = new GrantResourceToUserService(subsysCode, privType)
				.queryUnGrantPrivilege(data, pu.getUsercode(), pager);
			}else {
				PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
				PrivilegeService ps = manager.getPrivilegeService();
				results  = ps.getUnPrivilegeDataListPage(data, pu.getUsercode(), pager);
			}
			
			// Count, size and page number are read from the pager after the query, so the service
			// must have set the record count; removeContent detaches and returns the element's
			// children, which are what is added to the response.
			req.addRspData(XmlUtil.createDataObjectElementWithPage(results, pager.getRecordCount(), pager.getPageSize(), pager.getPageNo()).removeContent());
		} catch (Exception e) {
			// This handler hands the exception to catchException after setting the message rather
			// than logging it and setting an error number itself.
			setErrorMsg("查询子系统列表失败！" + e.getMessage());
			super.catchException(e);
		}
	}
	
	/**
	 * 获取用户已授权的资源列表
	 * @throws JDOMException
	 */
	public void getUserGrantedPrivilegeListPage() throws JDOMException {
		
		try {
			// The granted query reads the unsuffixed parameter names.
			String userId = req.getReqDataStr("userId");
			String privType = req.getReqDataStr("privType");
			String queryName = req.getReqDataStr("qName");
			queryName = URLDecoder.decode(queryName, "utf-8");
			String subsysCode = req.getReqDataStr("subsysCode");
			String pageNum = req.getReqDataStr("pageNum");
			PcmcUser pu = PcmcUserHome.findById(Long.parseLong(userId));
			PrivilegeData data = new PrivilegeData(subsysCode, privType, "");
			data.setPrivName(queryName);
			Pager pager = PagerUtil.createPager(req.getReqPageInfo());
			pager.setPageNo(Integer.valueOf(pageNum));
			List<PrivilegeData> results = null;
			if("dept".equals(privType)) {
				results  = new GrantResourceToUserService(subsysCode, privType)
				.queryGrantedPrivilege(data, pu.getUsercode(), pager);
			}else {
				PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
				PrivilegeService ps = manager.getPrivilegeService();
				results  = ps.getPrivilegeDataListPage(data, pu.getUsercode(), pager);
			}
			req.addRspData(XmlUtil.createDataObjectElementWithPage(results, pager.getRecordCount(), pager.getPageSize(), pager.getPageNo()).removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());
			// An error number of -1 marks the response as failed, and the message carries the
			// exception text.
			setErrorNo("-1");
			setErrorMsg("查询子系统列表失败！" + e.getMessage());
		}
	}
	
	/**
	 * 授权
	 * @throws JDOMException 
	 */
	public void GrantResourceToUser() throws JDOMException { 
		
		try {
			String userId = req.getReqDataStr("userId");
			// resources holds a JSON array, and each element is mapped onto a PrivilegeData.
			String privStr = req.getReqDataStr("resources");
			String privType = req.getReqDataStr("privType");
			String subsysCode = req.getReqDataStr("subsysCode");
			
			PcmcUser pu = PcmcUserHome.findById(Long.parseLong(userId));
			
			// The service implementation depends on the subsystem and type pair; unlike the
			// listings, the dept type gets no special route here.
			PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
			
			List<PrivilegeData> datas = JsonUtil.convertJson2List(privStr, PrivilegeData.class);
			PrivilegeService ps = manager.getPrivilegeService();
			// All selected resources are granted to the user's code in a single call.
			ps.grantPrivilege(datas, pu.getUsercode());
			
			setHintMsg("授权成功！");
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("授权失败！！" + e.getMessage());
		} 
		
	}
	
	/**
	 * 取消授权
	 * @throws JDOMException 
	 */
	public void revokeResourceToUser() throws JDOMException { 
		
		try {
			String userId = req.getReqDataStr("userId");
			String privStr = req.getReqDataStr("resources");
			String privType = req.getReqDataStr("privType");
			String subsysCode = req.getReqDataStr("subsysCode");
			
			PcmcUser pu = PcmcUserHome.findById(Long.parseLong(userId));
			
			PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
			
			List<PrivilegeData> datas = JsonUtil.convertJson2List(privStr, PrivilegeData.class);
			PrivilegeService ps = manager.getPrivilegeService();
			// All selected resources are revoked from the user's code in a single call.
			ps.revokePrivilege(datas, pu.getUsercode());
			
			setHintMsg("取消授权成功！");
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("授权失败！" + e.getMessage());
		} 
		
	}
	
	/**
	 * 查询权限列表
	 */
	public void getAllConfigs() {
		try {
			// The no-argument manager is used only to list subsystems.
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			List<PcmcSubsys> subsysList = manager.getAllSubsys();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for(PcmcSubsys subsys: subsysList) {
				String subsysCode = subsys.getShortname();
				String subsysName = subsys.getCnname();
				// Subsystems with no privilege configuration are skipped.
				List<PrivilegeConfig> privTypeList = PrivilegeConfigHandler.getInstance().getAllConfig(subsysCode);
				if(privTypeList == null || privTypeList.isEmpty()) {
					continue;
				}else {
					List<Map<String, Object>> newPrivList = new ArrayList<Map<String, Object>>();
					for(PrivilegeConfig config: privTypeList) {
						// Only types whose grant target is user are offered; a subsystem left with
						// none is dropped, so every entry carries a non-empty privTypeList.
						if("user".equals(config.getPrivGrant())) {
							Map<String, Object> tempConfigMap = new HashMap<String, Object>();
							tempConfigMap.put("privType", config.getPrivType());
							tempConfigMap.put("privDesc", config.getPrivDesc());
							newPrivList.add(tempConfigMap);
						}
					}
					if(newPrivList.isEmpty()) {
						continue;
					}
					Map<String, Object> subsysEntry = new HashMap<String, Object>();
					subsysEntry.put("subsysCode", subsysCode);
					subsysEntry.put("subsysName", subsysName);
					subsysEntry.put("privTypeList", newPrivList);
					result.add(subsysEntry);
				}
			}
			
			// This listing is serialised to JSON under jsonDataStr, shaped as a list of
			// {subsysCode, subsysName, privTypeList: [{privType, privDesc}]}.
			req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(result));
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("查询权限类型列表失败！" + e.getMessage());
		}
	}
	
	/**
	 * Looks up subsystem codes linked to a user id through PrivilegeDao, passing the id under the
	 * userId key.
	 */
	private List<Map<String, Object>> getOwnSubsysByUserId(String userId) throws BimisException{
		PrivilegeDao dao = new PrivilegeDao();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		return dao.querySubsysCodeByUserId(params);
	}
	
	/**
	 * 查询权限列表
	 */
	public void getPrivTypeList() {
		try {
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			List<PcmcSubsys> subsysList = manager.getAllSubsys();
			List<PrivilegeConfig> result = new ArrayList<PrivilegeConfig>();
			for(PcmcSubsys subsys: subsysList) {
				final String subsysCode = subsys.getShortname();
				String subsysName = subsys.getCnname();
				List<PrivilegeConfig> privTypeList = PrivilegeConfigHandler.getInstance().getAllConfig(subsysCode);
				if(privTypeList == null || privTypeList.isEmpty()) {
					continue;
				}else {
					List<Map<String, Object>> newPrivList = new ArrayList<Map<String, Object>>();
					for(PrivilegeConfig config: privTypeList) {
						if("user".equals(config.getPrivGrant())) {
							// Whole config objects are collected into one flat list across all
							// subsystems, without subsystem grouping, and returned as XML.
							result.add(config);
						}
					}
				}
				
			}
			req.addRspData(XmlUtil.createDataObjectElement(result).removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("查询权限类型列表失败！" + e.getMessage());
		}
	}
	
}
