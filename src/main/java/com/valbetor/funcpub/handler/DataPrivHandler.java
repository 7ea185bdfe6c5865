/*
 * Checks whether the current user may perform the configured action on an entity's data, and
 * blocks the request with retCode 300 and a message when not. The request passes untouched when
 * data privilege is switched off or the user is a super administrator. The action type comes from
 * the handler parameters. The entity code comes from the request for share actions and from the
 * parameters otherwise. Add actions are judged on the entity's privilege configuration alone;
 * other actions check each selected primary key against that configuration and the user's
 * department through SysPrivDataService.
 */
package com.valbetor.funcpub.handler;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.privilege.mybatis.bean.ActionType;
import com.valbetor.funcpub.privilege.service.SysPrivDataService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.JDOMException;

/**
 * 数据权限过滤处理器
 * 
 */
public class DataPrivHandler extends BasicHandler implements Serializable {

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 6546136726637903654L;
	/**
	 * 日志对象
	 */
	private static Log log = LogFactory.getLog(DataPrivHandler.class);

	public void invoke(PkgUtil reqPkg, Map param) throws BimisException {
		if(!SysPrivDataService.isOpenDataPriv()){
			// 如果没有开启数据权限设置，直接放过
			return;
		}
		String actionType = "";
		String entityCode = "";
		List<Map<String, Object>> privList = null;
		SysPrivDataService service = null;
		if(new PublicCommonDao().isSuperAdmin(UserAuthenticator.currentAuthenticator().getUser().getUserCode())){
			//超级系统管理员放过
			return;
		}
		try {
			// A missing type parameter becomes the empty string, so it falls into the
			// no-permission branch below rather than throwing.
			actionType = param.get("type") == null ? "" : param.get("type").toString();
			if(ActionType.share.name().equals(actionType)){
				entityCode = reqPkg.getReqDataStr("entity") == null ? "" : reqPkg.getReqDataStr("entity");
			}else{
				entityCode = param.get("entity") == null ? "" : param.get("entity").toString(); 
			}
			if(	StringUtil.isNullOrEmpty(new String[]{actionType, entityCode}) ){
				// 操作类型或实体编码缺失，返回无权限
				onFault(reqPkg);
				reqPkg.addRspData("retCode", "300");
				reqPkg.addRspData("retMessage", "没有操作权限！");
				return;
			}
			
			service = new SysPrivDataService();
			privList = service.queryPrivDataByAssignee(entityCode);
			if(privList == null || privList.isEmpty()){
				// 该实体对象没有数据权限配置，返回无权限
				onFault(reqPkg);
				reqPkg.addRspData("retCode", "300");
				reqPkg.addRspData("retMessage", "没有操作权限！");
				return;
			}
			
			// Only the first configuration row for the entity is consulted; any further rows are
			// ignored.
			Map<String, Object> privMap = privList.get(0);

			if(ActionType.add.name().equals(actionType)){
				if(!service.hasAddPriv(privMap)){
					onFault(reqPkg);
					reqPkg.addRspData("retCode", "300");
					reqPkg.addRspData("retMessage", "没有操作权限！");				
				}
				// Add actions end here whether or not they are allowed; the key checks below apply
				// only to other action types.
				return;
			}
			// 非新增类判定是否有拥有权限对应数据权限点（责任、拥有、共享）
			// 获取当前用户部门信息、用户信息，用来判断责任部门、责任人
			Long deptid = UserAuthenticator.currentAuthenticator().getUser().getDeptid();			
			// Department info is fetched once and reused for every key in the loop.
			Map<String, String> currentUserDeptInfo = service.getDeptInfoByDeptId(deptid, null);	
			
			// 1.设置实体数据对象主键
			List<String> pkvals = reqPkg.getReqDataTexts("pkval"); 
			List<String> pkvalas = reqPkg.getReqDataTexts("pkvala");	
			List<String> pkvalbs = reqPkg.getReqDataTexts("pkvalb"); 
			List<String> pkvalcs = reqPkg.getReqDataTexts("pkvalc");
			List<String> pkvalds = reqPkg.getReqDataTexts("pkvald");
			// An empty pkval list means nothing was selected, which gets a prompt to select data
			// instead of a privilege error.
			if(pkvals.size() < 1){
				onFault(reqPkg);
				reqPkg.addRspData("retCode", "300");
				reqPkg.addRspData("retMessage", "请勾选数据！");	
				return;
			}
			boolean allHasPriv = true;
			// Stops at the first key without privilege; with three keys where the second fails,
			// the third is never checked and the whole request is rejected.
			for(int i =0; i< pkvals.size(); i++){
				Map<String, String> paramPkvals=new HashMap<String,String>();
				paramPkvals.put("pkval",  pkvals.get(i));	
				// The optional key lists are read with the same index as pkvals, so their entries
				// pair with it by position; an empty list leaves that key part out of the map.
				if(pkvalas.size() > 0 ){
					paramPkvals.put("pkvala",  pkvalas.get(i));	
				}
				if(pkvalbs.size() > 0 ){
					paramPkvals.put("pkvalb",  pkvalbs.get(i));	
				}
				if(pkvalcs.size() > 0 ){
					paramPkvals.put("pkvalc",  pkvalcs.get(i));	
				}
				if(pkvalds.size() > 0 ){
					paramPkvals.put("pkvald",  pkvalds.get(i));	
				}
				// 3.判断是否有修改或删除、共享权限、或者是否有特殊放过处理
				boolean hasPriv = service.hasOwnerOrSharePriv(privMap, actionType, paramPkvals, currentUserDeptInfo);
				if(!hasPriv){
					allHasPriv = false;
					break;
				}
			}
			if(!allHasPriv){
				reqPkg.addRspData("retCode", "300");
				reqPkg.addRspData("retMessage", "不能操作无权限数据！");
				onFault(reqPkg);
				return;
			}			
		} catch (Exception je) {
			//服务器端处理错误，返回客户端提示
			log.error("数据权限过滤错误！");
			// Any exception in the checks, including a failing service call, ends in the fault
			// path with a system-error message instead of propagating.
			onFault(reqPkg);
			try {
				reqPkg.addRspData("retCode", "300");
				reqPkg.addRspData("retMessage", "系统错误！");
			} catch (JDOMException e) {
				log.error("数据权限过滤错误！");
			}
			return;
		}
	}

}
