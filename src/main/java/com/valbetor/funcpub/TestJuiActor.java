/*
 * Serves menu list, insert and delete requests by turning request values into parameter maps for
 * named commonDao statements. getMenu runs a paged query with an optional name filter. addMenu
 * inserts one row, and delMenu deletes each selected id and the menus under it inside one
 * transaction. addMenu and delMenu report statusCode 200 or 300 and set fixed navTabId,
 * callbackType and forwardUrl values in the response. getData has an empty body.
 */
package com.valbetor.funcpub;

import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TestJuiActor extends Actor {
	private Log log = new Log(TestJuiActor.class);

	public TestJuiActor() {
	}
	public void getData(){
	}
	public void getMenu() {

		try {
			HashMap<String,String>hashmap = new HashMap<String,String>();

			String menuName = req.getReqDataStr("menuName");

			if (!StringUtil.isNullOrEmpty(menuName)) {
				// Wraps the name for a LIKE match, e.g. "sys" becomes "%sys%". When the name is
				// empty the key is left out, so the query receives no filter.
				hashmap.put("menuName","%" + menuName + "%");
			}
			String pageNoStr = req.getReqDataStr("pageNum");
			if (pageNoStr != null && !"".equals(pageNoStr)){
				// A non-numeric pageNum throws NumberFormatException, which goes to catchException
				// before any query runs.
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			// The query id has no namespace prefix, unlike those in the other actors.
			Element retEle = commonDao.queryByNamedSqlWithPage("getMenuInfolistPage",req.getReqPageInfo(),hashmap);
			req.addRspData(retEle.removeContent());
		} catch (Exception ex) 
		{
			this.catchException(ex);
		}

	}
	public void addMenu() {


		try {
			HashMap<String,String>hashmap = new HashMap<String,String>();
			
			String menuId = req.getReqDataStr("menuId");
			String subsysId = req.getReqDataStr("subsysId");
			String menuName = req.getReqDataStr("menuName");
			String levelp = req.getReqDataStr("levelp");
			
			
			hashmap.put("menuId",menuId);
			hashmap.put("subsysId",subsysId);
			hashmap.put("menuName",menuName);
			hashmap.put("levelp",levelp);
			hashmap.put("corpcode",req.getCorpcode());
			int result = commonDao.insertByNamedSql("insertMenu", hashmap);
			// result is the inserted row count reported by the DAO, so 0 leads to the failure
			// response.
			if(result>0){
				req.addRspData("statusCode", "200");
				req.addRspData("message", "操作成功");
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}else{
				req.addRspData("statusCode", "300");
				req.addRspData("message", "操作失败");
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}

		} catch (Exception e) {
			try{
				req.addRspData("statusCode", "300");
				// Keeps the text from the last "Cause" onward. If there is none, the whole text
				// is kept.
				req.addRspData("message", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}catch(JDOMException e1){
				e1.printStackTrace();
			}
			log.logError(e.getMessage()); 
		}
	}

	public void delMenu(){
		try {
			List menuidList = req.getReqDataTexts("menuid");
			// A null or empty id list skips everything, so no status fields are added to the
			// response.
			if(menuidList!=null&&menuidList.size()>0){
				// All the deletes run in one transaction, which is committed only after the loop
				// finishes.
				commonDao.beginTransaction();
				for (int i = 0; i < menuidList.size(); i++) {
					String menuid = (String)menuidList.get(i);
					HashMap<String,String>hashmap = new HashMap<String,String>();
					// An empty id is skipped. menuseq holds the dotted path (".1.9101."), so the menu
					// and the menus under it are deleted.
					if(!StringUtil.isNullOrEmpty(menuid)){
						hashmap.put("menuid","%." + menuid + ".%");
						commonDao.deleteByNamedSql("deleteMenu", hashmap);
					}
				}
				commonDao.commitTransaction();
				req.addRspData("statusCode", "200");
				req.addRspData("message", "操作成功");
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "/jui/userlist.jsp");
			}

		} catch (Exception e) {
			try{
				// Rolls back the deletes that this call already made, before the failure response
				// is written.
				commonDao.rollBack();
				req.addRspData("statusCode", "300");
				req.addRspData("message", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "showUsers");
				req.addRspData("callbackType", "");
				req.addRspData("forwardUrl", "/jui/userlist.jsp");
			}catch(JDOMException e1){
				e1.printStackTrace();
			}
			log.logError(e.getMessage()); 
		}
	}

}
