/*
 * Serves create, update, list, fetch and delete requests for function pages. Each method wraps the
 * shared commonDao in a new FuncPageService and hands it the request's data map. It then writes
 * into the response either the service's result elements or a retCode of "200" for success or
 * "300" for failure, with a message. A BimisException from the service is caught and logged, while
 * a JDOMException from building the response propagates to the caller.
 */
package com.valbetor.funcpub.portal.func.page.actor;

import com.valbetor.funcpub.portal.func.page.service.FuncPageService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class FuncPageActor extends Actor {

	public void addFuncPage() throws JDOMException {

		FuncPageService fps = new FuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();

		String pageCode = req.getReqDataStr("pageCode");
		try {
			Map<String, Object> existParam = new HashMap<String, Object>();
			existParam.put("pageCode", pageCode);
			// The duplicate check uses only pageCode, while the full request map is what gets
			// stored; when a page with that code exists the method answers "300" and returns
			// before anything is inserted.
			boolean flag = fps.existFuncPage(existParam);

			if (flag) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "页面编码已存在！");
				return;
			}
			fps.addFuncPage(param);

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			// closeCurrent is sent only after a successful insert, never with a duplicate or
			// failure answer.
			req.addRspData("callbackType", "closeCurrent");

		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
			getLog().logError("新增功能页面错误！", e);
		}

	}

	public void updateFuncPage() throws JDOMException {
		FuncPageService fps = new FuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();

		req.getReqDataStr("pageCode");
		try {

			fps.updateFuncPage(param);

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "修改成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败！");
			getLog().logError("修改功能页面错误！", e);
		}

	}

	public void queryFuncPage() throws JDOMException {
		FuncPageService fps = new FuncPageService(commonDao);

		Map<String, Object> param = req.getReqDataMap();

		String qName = req.getReqDataStr("qName");

		if (!StringUtil.isNullOrEmpty(qName)) {
			// Wraps the search text for a substring match, e.g. "home" becomes "%home%",
			// overwriting the raw value in the request map; an empty or missing qName leaves the
			// map as sent.
			param.put("qName", "%".concat(qName).concat("%"));
		}

		Element result = fps.queryFuncPage(req.getReqPageInfo(), param);
		// removeContent detaches the result's children so they go into the response without the
		// enclosing root element.
		req.addRspData(result.removeContent());

	}

	public void getFuncPage() throws JDOMException {
		FuncPageService fps = new FuncPageService(commonDao);

		Map<String, Object> param = req.getReqDataMap();
		try {
			Element result = fps.getFuncPage(param);
			req.addRspData(result.removeContent());
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "获取失败！");
			getLog().logError("获取功能页面信息错误！", e);
		}
	}

	public void deleteFuncPage() throws JDOMException {
		FuncPageService fps = new FuncPageService(commonDao);

		Map<String, Object> param = req.getReqDataMap();
		try {
			fps.deleteFuncPage(param);

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "删除失败！");
			getLog().logError("删除功能页面错误！", e);
		}
	}

}
