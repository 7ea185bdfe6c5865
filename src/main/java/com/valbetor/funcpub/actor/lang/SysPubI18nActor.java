/*
 * Handles language-resource requests: each public method reads request fields, builds a SysPubI18n
 * or a code list, calls a fresh SysPubI18nService bound to commonDao, and writes the outcome into
 * the response. Add, update and delete report retCode 200 once the service call returns and 300
 * from their catch blocks. Only a successful add or update also sends closeCurrent.
 */
package com.valbetor.funcpub.actor.lang;

import com.valbetor.funcpub.pojo.lang.SysPubI18n;
import com.valbetor.funcpub.service.lang.SysPubI18nService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.jdom.Element;
import org.jdom.JDOMException;

public class SysPubI18nActor extends Actor{
	
	/**
	 * @描述：查询语言资源。
	 */
	@SuppressWarnings("unchecked")
	public void query(){
		
		SysPubI18n sysPubI18n=new SysPubI18n();
		try {
			
			String code = req.getReqDataStr("code");
			String qType = req.getReqDataStr("qType");
			String langText = req.getReqDataStr("langText");
			
			if(!StringUtil.isNullOrEmpty(code)){
				sysPubI18n.setCode(code);
			}
			
			if(!StringUtil.isNullOrEmpty(langText)){
				// langText is used only when non-empty. It is wrapped in % on both sides and set
				// on the field that qType 1 to 4 selects, so "abc" with qType "3" becomes "%abc%"
				// on the zh-CN field. Any other qType leaves every language filter unset.
				langText = "%" + langText + "%";
				if("1".equals(qType)){
					sysPubI18n.setLangDefault(langText);
				}else if("2".equals(qType)){
					sysPubI18n.setLangENUS(langText);
				}else if("3".equals(qType)){
					sysPubI18n.setLangZHCN(langText);
				}else if("4".equals(qType)){
					sysPubI18n.setLangZHTW(langText);
				}
			}
			
			Element result = new SysPubI18nService(commonDao).querySysPubI18n(sysPubI18n,req.getReqPageInfo());
			// JDOM removeContent detaches the result element's children and returns them, so only
			// the children are added to the response and the wrapper element is not.
			req.addRspData(result.removeContent());
			
		} catch (Exception e) {
			// Errors are only logged, and the response then carries no query data.
			this.getLog().logError("查询语言资源错误！",e);
		}
	}
	
	
	
	/**
	 * @描述：新增语言资源。
	 */
	public void add() throws JDOMException{
		
		SysPubI18n sysPubI18n=new SysPubI18n();
		try {
			
			BeanUtils.populate(sysPubI18n, req.getReqDataMap());
			// Time and user are set after populate, so they replace any same-named values sent in
			// the request.
			sysPubI18n.setLastUpdateTime(new Date());
			sysPubI18n.setLastUpdateUser(req.getUserCD());
			new SysPubI18nService(commonDao).addSysPubI18n(sysPubI18n);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			this.getLog().logError("查询语言资源错误！",e);
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
		}
	}
	
	
	/**
	 * @描述：更新语言资源。
	 */
	public void update() throws JDOMException{
		
		SysPubI18n sysPubI18n=new SysPubI18n();
		try {
			
			BeanUtils.populate(sysPubI18n, req.getReqDataMap());
			sysPubI18n.setLastUpdateTime(new Date());
			sysPubI18n.setLastUpdateUser(req.getUserCD());
			new SysPubI18nService(commonDao).updateSysPubI18n(sysPubI18n);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "更新成功！");
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			this.getLog().logError("更新语言资源错误！",e);
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "更新失败！");
		}
	}
	
	
	/**
	 * @描述：删除语言资源。
	 */
	public void delete() throws JDOMException{
		
		// Every value of the repeated code field goes to the service in one batch call.
		List<String> assetCodeList = req.getReqDataTexts("code");
		
		try {
			
			new SysPubI18nService(commonDao).deleteSysPubI18nBatch(assetCodeList);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功！");
		} catch (BimisException e) {
			this.getLog().logError("批量删除语言资源错误！",e);
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "删除失败！");
		}
	}
	
	
	/**
	 * @描述：刷新语言资源。
	 */
	public void refresh() throws JDOMException{
		
		// Success is reported as soon as the service refresh returns.
		new SysPubI18nService(commonDao).refresh();
		
		req.addRspData("retCode", "200");
		req.addRspData("retMessage", "刷新成功！");
	}
}
