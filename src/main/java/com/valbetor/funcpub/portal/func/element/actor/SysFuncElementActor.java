/*
 * Request handlers for page-element records: each public method builds a SysFuncElementService
 * over the inherited commonDao, reads its input from req, calls one service operation and writes
 * the outcome back into req. On success every handler except the query sets retCode "200" and a
 * message; a BimisException sets retCode "300", a failure message and logs the error. Exceptions
 * of other types are not caught in these handlers and propagate to the caller.
 */
package com.valbetor.funcpub.portal.func.element.actor;

import com.valbetor.funcpub.portal.func.element.service.SysFuncElementService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 功能描述：SysFuncElementActor Actor方法集，一个方法代表一个Actor动作<br>
 */
public class SysFuncElementActor extends Actor {

	/**
	 * 方法功能：添加页面元素
	 * @throws JDOMException
	 */
	public void addSysFuncElement() throws JDOMException {

		// Service对象
		SysFuncElementService sysFuncElementService = new SysFuncElementService(commonDao);

		// 获取请求消息的结构集Map
		Map<String, Object> param = req.getReqDataMap();

		// The success fields are written only if the service call returns normally.
		try {
			
			sysFuncElementService.addSysFuncElement(param);
	
			//返回操作结果
			req.addRspData("retCode", "200");//操作状态码
			req.addRspData("retMessage", "新增成功！");//操作提示信息
			// Only the add handler sends callbackType closeCurrent.
			req.addRspData("callbackType", "closeCurrent");//响应后的操作
			
		} catch (BimisException e) {
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
			this.getLog().logError("新增页面元素错误！", e);
		
		}
	}

	/**
	 * 方法功能：更新页面元素
	 * @throws JDOMException
	 */
	public void updateSysFuncElement() throws JDOMException {

		// Service对象
		SysFuncElementService sysFuncElementService = new SysFuncElementService(commonDao);

		// 获取请求消息的结构集Map
		Map<String, Object> param = req.getReqDataMap();

		try {
			
			sysFuncElementService.updateSysFuncElement(param);

			//返回操作结果
			req.addRspData("retCode", "200");//操作状态码
			req.addRspData("retMessage", "修改成功！");//操作提示信息
			
		} catch (BimisException e) {
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败！");
			this.getLog().logError("修改页面元素错误！", e);
		
		}
	}

	/**
	 * 方法功能：查询页面元素
	 * @throws JDOMException
	 */
	public void querySysFuncElement() throws JDOMException {
		
		String funcInputCode = req.getReqDataStr("funcInputCode");
		
		String funcInputName = req.getReqDataStr("funcInputName");
		
		// Service对象
		SysFuncElementService sysFuncElementService = new SysFuncElementService(commonDao);

		// 获取请求消息的结构集Map
		Map<String, Object> param = req.getReqDataMap();
		
		// Non-empty code and name are wrapped in % on both sides, e.g. "btn" becomes "%btn%", and
		// put into the map passed to the service; empty values are left as the request gave them.
		if(!StringUtil.isNullOrEmpty(funcInputCode))
				param.put("funcInputCode", "%".concat(funcInputCode).concat("%"));
		
		if(!StringUtil.isNullOrEmpty(funcInputName))
			param.put("funcInputName", "%".concat(funcInputName).concat("%"));
		
		try {
			
			// removeContent detaches the result's children so they can be added to the response;
			// unlike the other handlers, success sets no retCode or message here.
			Element result = sysFuncElementService.querySysFuncElement(param);

			// 将应答消息内容拷贝到本地响应消息中
			req.addRspData(result.removeContent());
			
		} catch (BimisException e) {
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "查询失败！");
			this.getLog().logError("获取功能页面信息错误！", e);
		
		}
	}
	
	/**
	 * 方法功能：获取页面元素
	 * @throws JDOMException
	 */
	public void getSysFuncElement() throws JDOMException {
		
		// Service对象
		SysFuncElementService sysFuncElementService = new SysFuncElementService(commonDao);

		// 获取请求消息的结构集Map
		Map<String, Object> param = req.getReqDataMap();
		
		try {
			
			// Same copying as the query, but this handler also reports retCode "200" on success.
			Element result = sysFuncElementService.getSysFuncElement(param);

			// 将应答消息内容拷贝到本地响应消息中
			req.addRspData(result.removeContent());
			
			//返回操作结果
			req.addRspData("retCode", "200");//操作状态码
			req.addRspData("retMessage", "操作成功！");//操作提示信息
			
		} catch (BimisException e) {
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败！");
			this.getLog().logError("获取功能页面信息错误！", e);
		
		}
	}
	
	/**
	 * 方法功能：删除页面元素
	 * @throws JDOMException
	 */
	public void deleteSysFuncElement() throws JDOMException {

		// Service对象
		SysFuncElementService sysFuncElementService = new SysFuncElementService(commonDao);

		// 获取请求消息的结构集Map
		Map<String, Object> param = req.getReqDataMap();

		try {
			
			// The whole request map is passed to the service, which picks the record to delete
			// from it.
			sysFuncElementService.deleteSysFuncElementById(param);
			
			//返回操作结果
			req.addRspData("retCode", "200");//操作状态码
			req.addRspData("retMessage", "删除成功！");//操作提示信息
			
		} catch (BimisException e) {
			
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "删除失败！");
			this.getLog().logError("删除功能页面错误！", e);
		
		}
	}

	/**
	 * 方法功能：删除多行的页面元素信息
	 * @throws JDOMException
	 */
	public void deleteSysFuncElements() throws JDOMException {
		
		//页面元素的标识id
		List<String> ids = req.getReqDataTexts("paramp");
		
		try {
		
			// The ids are every text under paramp in the request, sent as one list, so the whole
			// batch goes through a single service call and fails or succeeds as one retCode.
			new SysFuncElementService(commonDao).deleteSysFuncElements(ids);
			
			//返回操作结果
			req.addRspData("retCode", "200");//操作状态码
			req.addRspData("retMessage", "操作成功！");//操作提示信息
			
		} catch (BimisException e) {
			
			this.getLog().logError("批量删除页面元素错误！", e);
			
			//返回操作结果
			req.addRspData("retCode", "300");//操作状态码
			req.addRspData("retMessage", "操作失败！");//操作提示信息
		}
	}
}
