/*
 * Handles the request actions for creating, editing, listing, fetching and deleting function
 * method records. Each action reads the request data map, builds a FuncMethodService on the
 * inherited commonDao and writes the outcome into the response. Write actions report retCode "200"
 * with a message on success, or "300" with a message plus a logged error when a BimisException is
 * thrown. Query and get copy the child nodes of the returned element into the response.
 */
package com.valbetor.funcpub.portal.func.method.actor;

import com.valbetor.funcpub.portal.func.method.service.FuncMethodService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;

import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class FuncMethodActor extends Actor{
	/**
	 * 新增一个functiond定义
	 * @throws JDOMException
	 */
	public void addFuncMethod() throws JDOMException {
		FuncMethodService fms = new FuncMethodService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {
			// The duplicate check runs before the insert, and a hit answers "300" and returns
			// without adding anything. The DAO also stamps corpcode into this same map, so the
			// later insert sees that key already set.
			if (fms.existFuncMethod(param)) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "功能编码已存在！");
				return;
			}
			fms.addFuncMethod(param);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			req.addRspData("callbackType", "closeCurrent");// 直接关闭当前窗口
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
			getLog().logError ("新增功能页面错误！", e);
		}
		
	}
	
	/**
	 * 修改系统功能
	 * @throws JDOMException
	 */
	public void updateFuncMethod() throws JDOMException {
		FuncMethodService fms = new FuncMethodService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {
			fms.updateFuncMethod(param);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "修改成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败！");
			getLog().logError ("修改功能页面错误！", e);
		}
	}
	
	/**
	 * 查询functiond定义
	 * @throws JDOMException
	 */
	public void queryFuncMethod() throws JDOMException {
		FuncMethodService fms = new FuncMethodService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		Element result = fms.queryFuncMethod(req.getReqPageInfo(), param);
		// removeContent detaches the row nodes from the result element and hands them over as
		// response data. The wrapper element itself is not sent.
		req.addRspData(result.removeContent());
	}
	
	/**
	 * 获取一个functiond定义
	 * @throws JDOMException
	 */
	public void getFuncMethod() throws JDOMException {
		FuncMethodService fms = new FuncMethodService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {
			Element result = fms.getFuncMethod(param);
			// If the lookup fails, the error is logged and retCode "300" is written.
			req.addRspData(result.removeContent());
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "获取失败！");
			getLog().logError ("获取功能页面信息错误！", e);
		}
	}
	
	/**
	 * The service reads pType and pCode from this map with toString, so both keys must be present.
	 * If either is missing, the exception is turned into a BimisException and answered as "300".
	 */
	public void deleteFuncMethod() throws JDOMException {
		FuncMethodService fms = new FuncMethodService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {			
			fms.deleteFuncMethod(param);
			
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "删除失败！");
			getLog().logError ("删除功能点错误！", e);
		}
	}
}
