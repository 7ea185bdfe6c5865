/*
 * Manages links between a parent function and its subordinate pages: batch linking, paged search,
 * single and batch unlinking, and a paged search for pages not yet linked to a given parent. Each
 * method calls a new SysFuncRelationshipService over commonDao. It then reports "200" or "300"
 * with a message, or copies result elements into the response.
 */
package com.valbetor.funcpub.portal.func.page.actor;

import com.valbetor.funcpub.portal.func.page.service.SysFuncRelationshipService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SysFuncRelationshipActor extends Actor {

	public void addSysFuncRelationship() throws JDOMException {
		try {
			String funcSuperCode = req.getReqDataStr("funcSuperCode");//上级功能编码

			List<String> addList = req.getReqDataTexts("paramp");//新增的页面编码
			SysFuncRelationshipService sysFuncRelationshipService = new SysFuncRelationshipService(commonDao);
			// Every page code from the repeated "paramp" elements is linked to the one parent code
			// in a single service call.
			sysFuncRelationshipService.addSysFuncRelationship(funcSuperCode, addList);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			req.addRspData("callbackType", "closeCurrent");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
			getLog().logError("新增功能页面关系错误！", e);
		}
	}

	public void querySysFuncRelationship() throws JDOMException {
		String funcCode = req.getReqDataStr("funcCode");
		String funcName = req.getReqDataStr("funcName");
		Map<String, Object> param = req.getReqDataMap();
		if (!StringUtil.isNullOrEmpty(funcCode)) {
			// The request's funcCode and funcName filters are stored under the funcSubCode and
			// funcSubName keys as substring patterns, e.g. "abc" becomes "%abc%".
			param.put("funcSubCode", "%".concat(funcCode).concat("%"));
		}
		if (!StringUtil.isNullOrEmpty(funcName)) {
			param.put("funcSubName", "%".concat(funcName).concat("%"));
		}
		Element result = new SysFuncRelationshipService(commonDao).querySysFuncRelationship(req.getReqPageInfo(), param);
		req.addRspData(result.removeContent());
	}

	public void deleteSysFuncRelationship() throws JDOMException {
		Map<String, Object> param = req.getReqDataMap();
		try {
			new SysFuncRelationshipService(commonDao).deleteSysFuncRelationship(param);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "删除失败！");
			getLog().logError("删除功能页面关系错误！", e);
		}
	}

	public void deleteSysFuncRelationships() throws JDOMException {
		// The texts of the "paramp" elements are passed as ids and removed in one call, so a
		// BimisException reports "300" for the whole batch.
		List<String> funcIds = req.getReqDataTexts("paramp");

		try {
			new SysFuncRelationshipService(commonDao).deleteSysFuncRelationships(funcIds);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败！");
			getLog().logError("批量删除功能页面关系错误！", e);
		}
	}
	
	public void queryUnRelationPages() throws Exception {
		String funcSuperCode = req.getReqDataStr("funcSuperCode");

		String funcCode = req.getReqDataStr("funcCode");
		String funcName = req.getReqDataStr("funcName");

		String pageNo = req.getReqDataStr("pageNum");
		if (pageNo != null && !"".equals(pageNo)) {
			// A present pageNum overrides the request's page number before getReqPageInfo is read
			// below; a non-numeric value throws NumberFormatException out of the method.
			req.setReqPageNo(Integer.parseInt(pageNo));
		}
		// A fresh map is built, so only funcSuperCode and the wrapped filters reach the service,
		// unlike the other searches that pass the whole request map.
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("funcSuperCode", funcSuperCode);
		if (!StringUtil.isNullOrEmpty(funcCode)) {
			hashmap.put("funcCode", "%".concat(funcCode).concat("%"));
		}
		if (!StringUtil.isNullOrEmpty(funcName)) {
			hashmap.put("funcName", "%".concat(funcName).concat("%"));
		}
		List<Element> unRelationPages = new SysFuncRelationshipService(commonDao).queryUnRelationPages(req.getReqPageInfo(), hashmap);
		// The returned list of elements is added directly, with no removeContent step.
		req.addRspData(unRelationPages);
	}

}
