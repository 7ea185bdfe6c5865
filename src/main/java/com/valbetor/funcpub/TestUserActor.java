/*
 * Handles list, insert, update, delete and single-lookup requests for function-to-data-source
 * mappings. Each method builds a string map from request fields and passes it to a named commonDao
 * statement. The write methods report retCode 200 or 300 with retMessage and FuncDataSrc
 * navigation fields. When an exception occurs they report the text from the last "Cause" onward
 * and log the message. After a successful insert, addFuncMenu calls getFuncMenu, so its response
 * also carries the refreshed list under Results1.
 */
package com.valbetor.funcpub;

import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TestUserActor extends Actor {

	private Log log = new Log(TestUserActor.class);

	public TestUserActor() {
	}

	/**
	 * Declares its exceptions instead of catching them. When addFuncMenu calls it after an insert
	 * and it fails, the caller answers 300 even though the row was already inserted.
	 */
	public void getFuncMenu() throws Exception {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		req.getReqDataMaps();
		String funcname = req.getReqDataStr("funcname11");
		req.getReqDataStr("look.funcname");
		if (!StringUtil.isNullOrEmpty(funcname)) {
			// LIKE pattern: "abc" becomes "%abc%". With an empty name the key is left out, and the
			// list is not filtered.
			hashmap.put("funcname", "%" + funcname + "%");
		}
		String pageNoStr = req.getReqDataStr("pageNum");
		if (pageNoStr != null && !"".equals(pageNoStr)) {
			// A non-numeric pageNum throws NumberFormatException out of this method.
			req.setReqPageNo(Integer.parseInt(pageNoStr));
		}
		Element e = commonDao.queryByNamedSqlWithPage(
				"com.valbetor.funcpub.mybatis.public.pubdatasrc.pubdatasrclistPage",
				req.getReqPageInfo(), hashmap);
		req.addRspData("Results1", e.removeContent());
	}

	public void addFuncMenu() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String funcid = req.getReqDataStr("funcid");
			String funccode = req.getReqDataStr("funccode");
			String funcname = req.getReqDataStr("funcname");
			String funcaddres = req.getReqDataStr("funcaddres");
			String func_datasrc = req.getReqDataStr("func_datasrc");
			String remark = req.getReqDataStr("remark");

			hashmap.put("funcid", funcid);
			hashmap.put("funccode", funccode);
			hashmap.put("funcname", funcname);
			hashmap.put("funcaddres", funcaddres);
			hashmap.put("func_datasrc", func_datasrc);
			hashmap.put("remark", remark);
			// The inserted row count decides between the 200 and 300 responses.
			int result = commonDao
					.insertByNamedSql(
							"com.valbetor.funcpub.mybatis.public.pubdatasrc.insertPubDataSrcFunmap",
							hashmap);
			if (result > 0) {
				// Refreshes the list into the response before the status fields are added. It
				// reads the same request, so it uses the same pageNum.
				getFuncMenu();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}

		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				// Keeps the text from the last "Cause" onward, or the whole text when there is
				// none.
				req.addRspData("retMessage",
						e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}

	public void updateFuncMenu() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String funcid = req.getReqDataStr("funcid");
			String funccode = req.getReqDataStr("funccode");
			String funcname = req.getReqDataStr("funcname");
			String funcaddres = req.getReqDataStr("funcaddres");
			String func_datasrc = req.getReqDataStr("func_datasrc");
			String remark = req.getReqDataStr("remark");
			
			hashmap.put("funcid", funcid);
			hashmap.put("funccode", funccode);
			hashmap.put("funcname", funcname);
			hashmap.put("funcaddres", funcaddres);
			hashmap.put("func_datasrc", func_datasrc);
			hashmap.put("remark", remark);
			// A count of 0, e.g. when no row matches funcid, gives the 300 response.
			int result = commonDao
					.updateByNamedSql(
							"com.valbetor.funcpub.mybatis.pub.mysql.pubdatasrc.updateFuncMenu",
							hashmap);
			if (result > 0) {
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}

		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage",
						e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}

	public void delFuncMenu() {
		try {
			List funcidList = req.getReqDataTexts("funcids");
			// A null or empty id list skips everything, so no retCode is written.
			if (funcidList != null && funcidList.size() > 0) {
				// One transaction covers every delete, and the commit comes only after all of them
				// succeed.
				commonDao.beginTransaction();
				for (int i = 0; i < funcidList.size(); i++) {
					String funcid = (String) funcidList.get(i);
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("funcid", funcid);
					commonDao
							.deleteByNamedSql(
									"com.valbetor.funcpub.mybatis.pub.mysql.pubdatasrc.delFuncMenu",
									hashmap);
				}
				commonDao.commitTransaction();

				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}

		} catch (Exception e) {
			try {
				// Undoes the deletes already made in this call. The failure response then sets a
				// forwardUrl, while the success response leaves it empty.
				commonDao.rollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage",
						e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "FuncDataSrc");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "/jui/funcdatasrc/FuncDataSrc.jsp");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}

	public void getfunmapbyid() {
		try {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			// The value is read as "func_id" but passed to the query under the key "funcid".
			String func_id = req.getReqDataStr("func_id");
			hashmap.put("funcid", func_id);
			Element e = commonDao.queryByNamedSql("pubdatasrc", hashmap);
			req.addRspData(e.removeContent());
		} catch (Exception e) {

			// Failures are only logged, so the response gets no data and no status.
			log.logError(e.getMessage());
		}
	}
}
