/*
 * Serves user login management requests through two paged list queries and two per-user updates.
 * Each method reads its inputs from the request data and calls either a named MyBatis statement
 * under MYBATISID or a CheckUserLoginHandler method. It then writes rows or a "msg" value back
 * into the response. Errors are caught and logged rather than thrown, and the client gets an error
 * message or msg "error" instead.
 */
package com.valbetor.funcpub.login.actor;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.handler.CheckUserLoginHandler;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class UserLoginDetailActor extends Actor {

	/**
	 * 根据action找到本mybatis映射文件中当前actor对应的Id(固定写法）
	 */
	private static final String MYBATISID = "com.valbetor.funcpub.mybatis.public.userlogin.";
	//日志
	private Log log = new Log(UserLoginDetailActor.class);

	
	public void getUserLoginDetail(){
		try{
			/**
			 * 获取Action请求数据
			 */
			String userId = req.getReqDataStr("userId");
			String pageNo = req.getReqDataStr("pageNum");
			Map<String, String> param = new HashMap<String, String>();
			// The userId filter is sent only when present; without it the statement receives an
			// empty parameter map.
			if(!StringUtil.isNullOrEmpty(userId)){
				param.put("userId", userId);
			}
			if(!StringUtil.isNullOrEmpty(pageNo)){
				// A non-numeric pageNum throws NumberFormatException, which ends in the "查询失败"
				// error message below.
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			/**
			 * 分页查询，将数据添入对象中
			 */
			Element e = this.commonDao.queryByNamedSqlWithPage(MYBATISID
					+ "userLoginDetaillistPage", this.req.getReqPageInfo(), param);
			/**
			 * 将对象添加进响应对象中，在客户端显示出来
			 */
			req.addRspData(e.removeContent());
		}catch(Exception e){
			try {
				// Adding the error message can itself throw JDOMException, so it has its own catch
				// and both failures are logged.
				req.addErrorMsg("查询失败");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());	
		}
		
	}
	
	public void getUserLockDetail(){
		try{
			/**
			 * 获取Action请求数据
			 */
			String userCode = req.getReqDataStr("userCode");
			String pageNo = req.getReqDataStr("pageNum");
			String disable = req.getReqDataStr("disable");
			String frozen = req.getReqDataStr("frozen");
			String hasWorkflow="0";
			Map<String, String> param = new HashMap<String, String>();
			if(!StringUtil.isNullOrEmpty(userCode)){
				// userCode is wrapped for a substring match, so "adm" is sent as "%adm%".
				param.put("userCode", "%"+userCode+"%");
			}
			if(!StringUtil.isNullOrEmpty(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			// corpcode, disable and frozen are always put into the map, even when disable or
			// frozen is null.
			param.put("corpcode", req.getCorpcode());
			param.put("disable",disable);
			param.put("frozen",frozen);
			/**
			 * 分页查询，将数据添入对象中
			 */
			Element e = this.commonDao.queryByNamedSqlWithPage(MYBATISID
					+ "userLockDetaillistPage", this.req.getReqPageInfo(), param);
			Map map=ParameterService.getSubsysDataOptions();
			// hasWorkflow becomes "1" only when the subsystem options map has a non-empty entry
			// under key "3"; it is returned beside the page rows.
			if(!StringUtil.isObjNullOrEmpty(map) && !StringUtil.isObjNullOrEmpty(map.get("3"))){
				hasWorkflow="1";
			}
			this.req.addRspData("hasWorkflow", hasWorkflow);
			/**
			 * 将对象添加进响应对象中，在客户端显示出来
			 */
			req.addRspData(e.removeContent());
		}catch(Exception e){
			try {
				req.addErrorMsg("查询失败");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());	
		}
		
	}
	
	public void lockUser(){ 
		try{
			String userId = req.getReqDataStr("userId");
			// The acting user's id is passed along with the unlock information.
			Long adminId= req.getUserID();
			Map<String, String> param = new HashMap<String, String>();
			PcmcUser pcmcUser=new PcmcUser();
			// A null or blank userId does nothing and adds no msg, so the client gets neither
			// success nor error.
			if(userId!=null&&!"".equals(userId.trim())){
				pcmcUser=PcmcUserHome.findById(Long.parseLong(userId));
				// Unlock information is recorded before the user is unfrozen. An exception in
				// either step skips the rest and answers msg "error".
				CheckUserLoginHandler.updatePulUnlockInfo(pcmcUser, adminId.toString());
				CheckUserLoginHandler.userUnFrozen(pcmcUser);
				this.req.addRspData("msg", "success");
			}
		}catch(Exception e){
			try {
				req.addRspData("msg", "error");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	
	public void enableUser(){ 
		try{
			String userId = req.getReqDataStr("userId");
			PcmcUser pcmcUser=new PcmcUser();
			if(userId!=null&&!"".equals(userId.trim())){
				pcmcUser=PcmcUserHome.findById(Long.parseLong(userId));
				// The result of findById goes straight to updatePuEnable. A non-numeric userId
				// fails in parseLong and answers msg "error"; a blank one adds no msg.
				CheckUserLoginHandler.updatePuEnable(pcmcUser);
				this.req.addRspData("msg", "success");
			}
		}catch(Exception e){
			try {
				req.addRspData("msg", "error");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
}
