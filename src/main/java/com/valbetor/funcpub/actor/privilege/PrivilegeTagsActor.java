/*
 * Returns the operations on a resource that the current user may use, for tag-level privilege
 * checks. It reads privType and sysCD and resolves the user's default role. The subsystem's
 * PrivilegeConfig then decides whether grants are looked up by role or by user code. Dept
 * privileges go through GrantResourceToRoleService; all other types use the service supplied by
 * PrivilegeServiceManager.
 */
package com.valbetor.funcpub.actor.privilege;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfig;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigHandler;
import com.valbetor.funcpub.privilege.role.service.GrantResourceToRoleService;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.XmlUtil;

import java.util.List;

import org.jdom.JDOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 标签权限管理Actor
 */
public class PrivilegeTagsActor extends Actor {
	
	private Logger log = LoggerFactory.getLogger(PrivilegeTagsActor.class);
	
	
	/**
	 * 查询某资源的操作列表
	 * 
	 * @throws JDOMException
	 */
	public void queryPrivilegeResource() throws JDOMException {
		String privType = this.req.getReqDataStr("privType");
		String subsysCode = this.req.getReqDataStr("sysCD");
		
		// Only the first code of a comma list is used, e.g. "a,b" becomes "a".
		if(subsysCode.indexOf(",") > -1){
			subsysCode = subsysCode.substring(0,subsysCode.indexOf(","));
		}
		
		int userId = UserAuthenticator.currentAuthenticator().getUser().getUserID();
		
		// The int user id is converted through a String to a Long for the DAO lookup; the default
		// role is used only in the role-grant branch.
		Long roleid = new PublicCommonDao(this.commonDao).findPcmcUserById(Long.valueOf(String.valueOf(userId))).getDefaultRole();
		
		PrivilegeConfig config = PrivilegeConfigHandler.getInstance().getConfig(subsysCode,privType);

		PrivilegeServiceManager manager = new PrivilegeServiceManager();
		
		PrivilegeData data = new PrivilegeData(subsysCode,privType,"");
		
		// Subsystem and type are set on the manager before getPrivilegeService is called in the
		// non-dept branches.
		manager.setSubsysCode(subsysCode);
		manager.setPrivType(privType);
		List<PrivilegeData> results = null;
		try {
			if ("role".equals(config.getPrivGrant())) {
				if ("dept".equals(privType)) {
					results = new GrantResourceToRoleService(subsysCode,privType).queryGrantedPrivilegeRoleTag(data, roleid,null);
				} else {
					PrivilegeService ps = manager.getPrivilegeService();
					
					results = ps.queryGrantedPrivilegeRoleTag(data, roleid, null);
				}
			} else {
				if ("dept".equals(privType)) {
					results = new GrantResourceToRoleService(subsysCode,privType).queryGrantedPrivilegeUserTag(data, req.getUserCD(), null);
				} else {
					
					PrivilegeService ps = manager.getPrivilegeService();
					results = ps.queryGrantedPrivilegeUserTag(data, this.req.getUserCD(), null);
				}
			}
		
			this.req.addRspData(XmlUtil.createDataObjectElement(results).removeContent());
		} catch (NumberFormatException e) {
			log.error("参数转换错误", e);
			throw e;
		} catch (BimisException e) {
			log.error("操作失败", e);
			throw new RuntimeException(e);
		}
	}
	
	
	
}
