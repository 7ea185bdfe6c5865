/*
 * Maintains backup configuration rows. Each row is identified by a function type and a database
 * type and holds an SQL template, a parameter name and value, and a remark. The list and edit-load
 * actions read rows through the same list query that the data clear actor calls with functype 3
 * and 6. Add checks for a matching row before inserting, update writes by the same fields, and
 * delete removes several keys in one transaction. Add, update and delete answer with retCode 200
 * or 300 and a message; add and update also name the QuerySysPubBack tab and ask the page to close
 * the current one.
 */
package com.valbetor.funcpub.dbback;

import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class sysPubBack extends Actor {
	private Log log = new Log(sysPubBack.class);

	public void querySysPubBack(){
		try {
			HashMap<String, String> hashmap=new HashMap<String, String>();
			String functype = req.getReqDataStr("functype1");
			String dbtype = req.getReqDataStr("dbtype1");
			String pageNo=req.getReqDataStr("pageNum");
			hashmap.put("functype",functype);
			hashmap.put("dbtype",dbtype);			
			// A page number is applied only when one is sent; otherwise the request's default page
			// info is used. A non-numeric value throws and is reported as a failed query.
			if(pageNo!=null && !"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Element e = commonDao.queryByNamedSqlWithPage(
					"com.valbetor.funcpub.mybatis.public.sysPubBack.querySysPubBacklistPage", req.getReqPageInfo(),
					hashmap);
			req.addRspData(e.removeContent());
		}catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "查询失败");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	} 
	
	public void addSysPubBack(){
		try {
			HashMap<String, String> hashmap=new HashMap<String, String>();
			String functype = req.getReqDataStr("functype");
			String dbtype = req.getReqDataStr("dbtype");
			String exesql = req.getReqDataStr("exesql");
			String paraname = req.getReqDataStr("paraname");
			String paravalue = req.getReqDataStr("paravalue");
			String remark = req.getReqDataStr("remark");
			hashmap.put("functype", functype);
			hashmap.put("dbtype", dbtype);
			hashmap.put("exesql", exesql);
			hashmap.put("paraname", paraname);
			hashmap.put("paravalue", paravalue);
			hashmap.put("remark", remark);
			// The duplicate check receives every field; which of them decide a match is up to the
			// mapped existSysPubBack statement. A null count fails on unboxing and is reported as
			// 添加失败 by the catch.
			Integer exist = commonDao.getSqlSession().selectOne(
					"com.valbetor.funcpub.mybatis.public.sysPubBack.existSysPubBack", hashmap);
			if(exist>0){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "相同配置已存在！");
				return;
			}else {
				int result = commonDao.insertByNamedSql(
						"com.valbetor.funcpub.mybatis.public.sysPubBack.addSysPubBack", hashmap);
				// An insert count of 0 and an exception give the same failure response.
				if (result > 0) {
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "添加成功");
					req.addRspData("navTabId", "QuerySysPubBack");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("forwardUrl", "");
				} else {
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", "添加失败");
					req.addRspData("navTabId", "QuerySysPubBack");
					req.addRspData("callbackType", "closeCurrent");
					req.addRspData("forwardUrl", "");
				}
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "添加失败");
				req.addRspData("navTabId", "QuerySysPubBack");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
				
			} catch (JDOMException e2) {
				log.logError(e2.getMessage());
			}
			log.logError(e.getMessage());			
		}	
	}
	
	@SuppressWarnings("unchecked")
	public void deleteSysPubBack() {
		try {
			// 页面选中的配置主键（功能类型-数据库类型）
			List parampList = req.getReqDataTexts("paramp");
			// The transaction is opened before the loop, so either all selected rows are deleted
			// or, on any failure, none are.
			commonDao.beginTransaction();
			if (parampList != null && parampList.size() > 0) {
				for (int i = 0; i < parampList.size(); i++) {				
					String keys = (String) parampList.get(i);
					String[] key = keys.split("-");
					//功能类型
					final String functype = key[0];
					//数据库类型
					final String dbtype = key[1];			
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("functype", functype);
					hashmap.put("dbtype", dbtype);
					commonDao.deleteByNamedSql(
							"com.valbetor.funcpub.mybatis.public.sysPubBack.deteleSysPubBack", hashmap);
				}
			}
			// An empty selection still commits and reports success.
			commonDao.commitTransaction();
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功！");
			req.addRspData("navTabId", "");
		} catch (Exception e) {
			try {
				commonDao.rollBack();		
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "删除失败！");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}	
	}

	public void querySysPubBackupdate(){
		try {
            // Uses the same functype-dbtype key as delete; a missing or dash-less value throws, is
            // only logged, and the page gets no data.
            String keys = req.getReqDataStr("paramp");
            String[] key = keys.split("-");
            final String functype = key[0];
            final String dbtype = key[1];
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("functype", functype);
			hashmap.put("dbtype", dbtype);	 
			Element e = commonDao.queryByNamedSql(
					"com.valbetor.funcpub.mybatis.public.sysPubBack.querySysPubBacklistPage", hashmap);
			req.addRspData(e.removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());

		}		
	}
	
	public void updateSysPubBack(){
		try {
			HashMap<String, String> hashmap=new HashMap<String, String>();
			String functype = req.getReqDataStr("functype");
			String dbtype = req.getReqDataStr("dbtype");
			String exesql = req.getReqDataStr("exesql");
			String paraname = req.getReqDataStr("paraname");
			String paravalue = req.getReqDataStr("paravalue");
			String remark = req.getReqDataStr("remark");
			hashmap.put("functype", functype);
			hashmap.put("dbtype", dbtype);
			hashmap.put("exesql", exesql);
			hashmap.put("paraname", paraname);
			hashmap.put("paravalue", paravalue);
			hashmap.put("remark", remark);			
			// The row to change is matched by the mapped statement; a result of 0 means nothing
			// matched and is reported as failure.
			int result = commonDao.updateByNamedSql(
					"com.valbetor.funcpub.mybatis.public.sysPubBack.updateSysPubBack", hashmap);
			if (result > 0) {
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "QuerySysPubBack");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "QuerySysPubBack");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				String errorText = e.toString();
				// As in the data clear action, only the text from the last "Cause" onward is shown
				// when it exists.
				int causeIndex = errorText.lastIndexOf("Cause");
				req.addRspData("retMessage", causeIndex >= 0 ? errorText.substring(causeIndex) : errorText);
				req.addRspData("navTabId", "QuerySysPubBack");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
}
