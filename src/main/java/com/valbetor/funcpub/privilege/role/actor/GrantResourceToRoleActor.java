/*
 * Request handlers that list, grant and revoke privilege resources for a role and list the
 * privilege types a role can be granted. Most handlers first resolve a subsystem code from
 * pubResource: "yes" gives "pcmc", "no" gives the short name of the subsystem found for roleid,
 * and any other value raises error 300; getPrivTypeList always resolves from roleid. The list,
 * grant and revoke handlers then set that code and the privilege type on a PrivilegeServiceManager
 * before asking it for a PrivilegeService. Each handler catches every exception, logs its message,
 * and sets error number "-1" with a message instead of rethrowing.
 */
package com.valbetor.funcpub.privilege.role.actor;

import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfig;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigHandler;
import com.valbetor.funcpub.privilege.role.service.GrantResourceToRoleService;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * 给角色授权信息
 */

public class GrantResourceToRoleActor extends Actor{
	/**
	 * Shared by all handlers to log the message of any caught exception.
	 */
	private Log log = new Log(GrantResourceToRoleActor.class);
	/**
	 * 查询角色未拥有的权限资源列表
	 * @throws JDOMException 
	 */
	public void getRoleUnGrantedPrivilegeListPage() throws JDOMException{
		try {
			String roleid = this.req.getReqDataStr("roleid");
			String privType = this.req.getReqDataStr("privType");
			int pageNo = this.req.getReqDataInteger("pageNo");
			int pageSize = this.req.getReqDataInteger("pageSize");
			String queryName = this.req.getReqDataStr("qName");
			String pubResource = this.req.getReqDataStr("pubResource");
			// A missing, empty or literal "null" (any case) qName means no name filter; otherwise
			// it is URL-decoded as UTF-8, so "a+b" becomes "a b".
			if (queryName==null||queryName.length()<1||queryName.equalsIgnoreCase("null"))
				queryName = "";
			else queryName = URLDecoder.decode(queryName, "UTF-8");

			//pubResource 是否使用单点系统的公共授权资源，yes使用单点公共授权资源，no使用子系统私有授权资源
			String subsysCode = null;
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			
			// Only the exact strings "yes" and "no" are accepted; a null pubResource falls to the
			// error branch.
			if("yes".equals(pubResource)){
				subsysCode = "pcmc";
			}else if("no".equals(pubResource)){
				// A non-numeric roleid makes Long.valueOf throw NumberFormatException, which the
				// catch below turns into error "-1".
				PcmcSubsys sysInfo = manager.getSubsysByRoleid(Long.valueOf(roleid));
				
				if (sysInfo==null || sysInfo.getShortname()==null || sysInfo.getShortname().length()<=0) {
					throw new BimisException("300", "参数roleid错误！");
				}else{
					subsysCode = sysInfo.getShortname();
				}
			}else{
				throw new BimisException("300", "参数pubResource错误！");
			}
			// The name filter travels in privName of this query object; the third constructor
			// argument is left empty.
			PrivilegeData data = new PrivilegeData(subsysCode, privType, "");
			data.setPrivName(queryName);
			
			Pager pager = new Pager();
			pager.setPageNo(pageNo);
			pager.setPageSize(pageSize);
			pager.setPageCount(pageSize);
			
			// The manager is set to the resolved subsystem and type before getPrivilegeService is
			// called in the else branch.
			manager.setSubsysCode(subsysCode);
			manager.setPrivType(privType);
			List<PrivilegeData> results = null;
			// Department resources are queried through GrantResourceToRoleService; every other
			// type goes through the PrivilegeService from the manager.
			if("dept".equals(privType)){
				results = new GrantResourceToRoleService(subsysCode, privType).queryUnGrantPrivilegeRole(data,Long.valueOf(roleid),pager);
			}
			else{				
				PrivilegeService ps = manager.getPrivilegeService();
				results = ps.getUnPrivilegeDataListPage(data,Long.valueOf(roleid),pager);
			}
			// The result list and the same Pager passed to the query are serialized together as
			// JSON under "jsonDataStr".
			Map<String ,Object> rspData = new HashMap<String ,Object>();
			rspData.put("list", results);
			rspData.put("page", pager);
			this.req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(rspData));
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("查询子系统列表失败！"+e.getMessage());
		}
	}
	
	/**
	 * 查询角色拥有的权限资源列表
	 * @throws JDOMException 
	 */
	public void getRoleGrantedPrivilegeListPage() throws JDOMException{
		try {
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			String roleid = this.req.getReqDataStr("roleid");
			String privType = this.req.getReqDataStr("privType");
			int pageNo = this.req.getReqDataInteger("pageNo");
			int pageSize = this.req.getReqDataInteger("pageSize");
			String queryName = this.req.getReqDataStr("qName");
			// Unlike the un-granted handler, only null or empty is treated as no filter, so a
			// literal "null" is decoded and used as a name filter.
			if(StringUtil.isNullOrEmpty(queryName))
				queryName = "";
			else queryName = URLDecoder.decode(queryName, "UTF-8"); 
			
			//pubResource 是否使用单点系统的公共授权资源，yes使用单点公共授权资源，no使用子系统私有授权资源
			String pubResource = this.req.getReqDataStr("pubResource");
			String subsysCode = null;
			if("yes".equals(pubResource)){
				subsysCode = "pcmc";
			}else if("no".equals(pubResource)){
				PcmcSubsys sysInfo = manager.getSubsysByRoleid(Long.valueOf(roleid));
				if (sysInfo==null || sysInfo.getShortname()==null || sysInfo.getShortname().length()<=0) {
					throw new BimisException("300", "参数roleid错误！");
				}else{
					subsysCode = sysInfo.getShortname();
				}
			}else{
				throw new BimisException("300", "参数pubResource错误！");
			}
			
			PrivilegeData data = new PrivilegeData(subsysCode,privType,"");
			data.setPrivName(queryName);
			Pager pager = new Pager();
			pager.setPageNo(pageNo);
			pager.setPageSize(pageSize);
			pager.setPageCount(pageSize);
		
			manager.setSubsysCode(subsysCode);
			manager.setPrivType(privType);
			List<PrivilegeData> results = null;
			// Mirrors the un-granted handler, but asks for resources the role already holds.
			if("dept".equals(privType)){
				results = new GrantResourceToRoleService(subsysCode, privType).queryGrantedPrivilegeRole(data,Long.valueOf(roleid),pager);
			}
			else{				
				PrivilegeService ps = manager.getPrivilegeService();
				results = ps.getPrivilegeDataListPage(data,Long.valueOf(roleid),pager);
			}
			Map<String ,Object> rspData = new HashMap<String ,Object>();
			rspData.put("list", results);
			rspData.put("page", pager);
			this.req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(rspData));
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("查询子系统列表失败！"+e.getMessage());
		}
	}

	/**
	 * 给角色授权
	 * @throws JDOMException 
	 */
	public void GrantResourceToRole() throws JDOMException{
		try {
			String roleid = this.req.getReqDataStr("roleid");
			// A JSON array that is converted into PrivilegeData objects after the subsystem is
			// resolved, so a bad pubResource or roleid fails before any parsing.
			String privStr = this.req.getReqDataStr("resources");
			String privType = this.req.getReqDataStr("privType");
			//pubResource 是否使用单点系统的公共授权资源，yes使用单点公共授权资源，no使用子系统私有授权资源
			String pubResource = this.req.getReqDataStr("pubResource");
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			String subsysCode = null;
			
			if("yes".equals(pubResource)){				
				subsysCode = "pcmc";
			}else if("no".equals(pubResource)){
				PcmcSubsys sysInfo = manager.getSubsysByRoleid(Long.valueOf(roleid));
				if (sysInfo==null || sysInfo.getShortname()==null || sysInfo.getShortname().length()<=0) {
					throw new BimisException("300", "参数roleid错误！");
				}else{
					subsysCode = sysInfo.getShortname();
				}
			}else{
				throw new BimisException("300", "参数pubResource错误！");
			}
			
			List<PrivilegeData> datas = JsonUtil.convertJson2List(privStr, PrivilegeData.class);
			manager.setSubsysCode(subsysCode);
			manager.setPrivType(privType);
			PrivilegeService ps = manager.getPrivilegeService();
			// The role id is passed on as the raw request string here, not converted to Long.
			ps.grantPrivilege(datas, roleid);
			// Set only when grantPrivilege returns without throwing; a failure replaces it with
			// error "-1".
			this.setHintMsg("授权成功！");
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("授权失败！！"+e.getMessage());
		}
	}
	
	/** 取消角色的授权
	 * @throws JDOMException 
	 */
	public void revokeResourceToRole() throws JDOMException{
		try {
			String roleid = this.req.getReqDataStr("roleid");
			String privStr = this.req.getReqDataStr("resources");
			String privType = this.req.getReqDataStr("privType");
			// pubResource 是否使用单点系统的公共授权资源，yes使用单点公共授权资源，no使用子系统私有授权资源
			String pubResource = this.req.getReqDataStr("pubResource");
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			String subsysCode = null;
			if ("yes".equals(pubResource)) {
				subsysCode = "pcmc";
			} else if ("no".equals(pubResource)) {
				PcmcSubsys sysInfo = manager.getSubsysByRoleid(Long.valueOf(roleid));
				if (sysInfo == null || sysInfo.getShortname() == null || sysInfo.getShortname().length() <= 0) {
					throw new BimisException("300", "参数roleid错误！");
				} else {
					subsysCode = sysInfo.getShortname();
				}
			} else {
				throw new BimisException("300", "参数pubResource错误！");
			}
			
			// Uses the same JSON conversion and manager setup as the grant handler, ending in
			// revokePrivilege instead.
			List<PrivilegeData> datas = JsonUtil.convertJson2List(privStr, PrivilegeData.class);
			manager.setSubsysCode(subsysCode);
			manager.setPrivType(privType);
			PrivilegeService ps = manager.getPrivilegeService();
			ps.revokePrivilege(datas, roleid);
			this.setHintMsg("取消授权成功！");
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("授权失败！"+e.getMessage());
		}
	}
	
	
	/**
	 * 查询角色所属系统对应的权限类型
	 */
	public void getPrivTypeList(){
		try {
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			String roleid = this.req.getReqDataStr("roleid");
			String subsysCode = null;
			// pubResource is not read here; the subsystem always comes from the role, and an
			// unknown role or blank short name raises error 300.
			PcmcSubsys sysInfo = manager.getSubsysByRoleid(Long.valueOf(roleid));
			if (sysInfo==null || sysInfo.getShortname()==null || sysInfo.getShortname().length()<=0) {
				throw new BimisException("300", "参数roleid错误！");
			}else{
				subsysCode = sysInfo.getShortname();
			}
			
			List<PrivilegeConfig> configs = PrivilegeConfigHandler.getInstance().getAllConfig(subsysCode);
			// Non-matching configs are gathered first and removed after the loop, because removing
			// from the list while iterating it would throw ConcurrentModificationException.
			List<PrivilegeConfig> removeList = new ArrayList<PrivilegeConfig>();
			for (PrivilegeConfig conf : configs) {
				// Only configs whose privGrant is exactly "role" are kept; with privGrant values
				// "role" and "user", only the first config survives.
				if("role".equals(conf.getPrivGrant())){
					continue;
				}else{
					removeList.add(conf);
				}
			}
			// removeAll matches by equals, so the list returned by getAllConfig is itself changed.
			configs.removeAll(removeList);
			// The children of the XML data element are detached with removeContent, and that list
			// is added to the response.
			this.req.addRspData(XmlUtil.createDataObjectElement(configs).removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("查询权限类型列表失败！"+e.getMessage());
		}
	}
	
	/**
	 * 查询系统对应的权限类型,json格式返回
	 */
	public void getPrivTypeListToJson(){
		try {
			PrivilegeServiceManager manager = new PrivilegeServiceManager();
			String roleid = this.req.getReqDataStr("roleid");
			String pubResource = this.req.getReqDataStr("pubResource");
			String subsysCode = null;
			// Unlike getPrivTypeList, this handler honours pubResource, so "yes" lists the "pcmc"
			// types whatever the role.
			if("yes".equals(pubResource)){
				subsysCode = "pcmc";
			}else if("no".equals(pubResource)){
				PcmcSubsys sysInfo = manager.getSubsysByRoleid(Long.valueOf(roleid));
				if (sysInfo==null || sysInfo.getShortname()==null || sysInfo.getShortname().length()<=0) {
					throw new BimisException("300", "参数roleid错误！");
				}else{
					subsysCode = sysInfo.getShortname();
				}
			}else{
				throw new BimisException("300", "参数pubResource错误！");
			}
			
			List<PrivilegeConfig> configs = PrivilegeConfigHandler.getInstance().getAllConfig(subsysCode);
			List<PrivilegeConfig> removeList = new ArrayList<PrivilegeConfig>();
			for (PrivilegeConfig conf : configs) {
				if("role".equals(conf.getPrivGrant())){
					continue;
				}else{
					removeList.add(conf);
				}
			}
			configs.removeAll(removeList);
			// The filtered configs are returned as JSON under "jsonDataStr" instead of as XML
			// content.
			this.req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(configs));
		} catch (Exception e) {
			log.logError(e.getMessage());
			setErrorNo("-1");
			setErrorMsg("查询权限类型列表失败！"+e.getMessage());
		}
	}
}
