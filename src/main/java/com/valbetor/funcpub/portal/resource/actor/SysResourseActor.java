/*
 * Serves resource-record requests for the portal: paged and unpaged searches, lookup by id,
 * insert, update, batch delete, and a refresh that either reloads one resource type through
 * ResourceManager or creates one resource row per department. Each public method reads its inputs
 * from req, builds a parameter map, runs a named SQL statement through a CommonDao, and writes
 * result rows or a retCode/retMessage pair back into req. The two search methods limit results by
 * branch data privileges from PrivFactory, passing the derived department id lists under the key
 * deptstr. Delete and the department refresh run their statements in one transaction on commonDao,
 * committing after the loop and rolling back on failure.
 */
package com.valbetor.funcpub.portal.resource.actor;

import com.valbetor.bimis.pcmc.db.PcmcSubsys;
import com.valbetor.bimis.pcmc.priv.DataPrivUtil;
import com.valbetor.bimis.pcmc.priv.IDataPriv;
import com.valbetor.bimis.pcmc.priv.PrivDataBean;
import com.valbetor.bimis.pcmc.priv.PrivFactory;
import com.valbetor.funcpub.portal.resource.ResType;
import com.valbetor.funcpub.portal.resource.ResourceManager;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 资源信息；Actor
 */
public class SysResourseActor extends Actor {
	/**
	 * Used by the catch blocks, which log only the exception message.
	 */
	private Log log = new Log(SysResourseActor.class);
	
	/**
	 * 方法描述：资源信息列表查询带分页
	 */
	public void querySysResourseWithPage(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// This local dao is built on the bimis sub-session, while the other methods call a
			// commonDao that they do not create.
			CommonDao commonDao=new CommonDao(this.rootSession.getSubSession("bimis"));
			
			IDataPriv idp = PrivFactory.getDataType("BRCH");
			List<PrivDataBean> privList = null;
			// Branch privileges are fetched by ID; when the list is empty deptstr stays null and
			// the statement receives no department list.
			privList = idp.getDataPriv("ID");
			List<List<String>> deptstr = null;
			if(privList.size()>0){
				deptstr = DataPrivUtil.getDeptIdSqlArray(privList);
			}
			
			// 获取查询参数
			String rescid = req.getReqDataStr("looks.rescid");
			String resctp = req.getReqDataStr("looks.resctp");
			String subsys = req.getReqDataStr("looks.subsys");
			String resccd = req.getReqDataStr("looks.resccd");
			String rescna = req.getReqDataStr("looks.rescna");
			String begindt = req.getReqDataStr("looks.begndt");
			String matudt = req.getReqDataStr("looks.matudt");
			// 分页参数
			String pageNum = req.getReqDataStr("pageNum");
			//设置查询参数
			HashMap paramValues=new HashMap();
			paramValues.put("resctp", resctp);
			paramValues.put("subsys", subsys);
			// Code and name become LIKE patterns, so "abc" is sent as "%abc%", while a null or
			// empty value is sent as "" rather than null.
			paramValues.put("resccd",StringUtil.isObjNullOrEmpty(resccd)?"":"%"+resccd+"%");
			paramValues.put("rescna",StringUtil.isObjNullOrEmpty(rescna)?"":"%"+rescna+"%");	
			paramValues.put("rescid", rescid);
			// hasDataStart is sent as the string "true" or "false".
			paramValues.put("hasStart",idp.hasDataStart()+"");
			// A date is parsed as yyyy-MM-dd only when the trimmed text is longer than one
			// character; unparsable text throws ParseException, which the catch block reports as
			// retCode 300.
			if(begindt!=null  && begindt.trim().length()>1){
				paramValues.put("begndt", sdf.parse(begindt));
			}
			if(matudt!=null  && matudt.trim().length()>1){
				paramValues.put("matudt", sdf.parse(matudt));
			}
			paramValues.put("deptstr", deptstr);
			// A missing or empty pageNum selects page 1 and "3" selects page 3; non-numeric text
			// throws NumberFormatException and ends in the catch block.
			if (null == pageNum || pageNum.equals(""))
				req.setReqPageNo(1);
			else
				req.setReqPageNo(Integer.parseInt(pageNum));
			
			paramValues.put("corpcode", req.getCorpcode());
			
			//查询列表信息
			Element queryEle=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.querySysResourselistPage", req.getReqPageInfo(), paramValues);	
			// removeContent detaches the result rows from queryEle so they can be attached to the
			// response.
			req.addRspData(queryEle.removeContent());
		}
		catch (Exception e) {
			// Any failure, including privilege lookup or parsing, is reported as retCode 300 with
			// the exception message as retMessage.
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.getMessage());
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 方法描述：资源信息列表查询
	 */
	public void querySysResourseForList(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			CommonDao commonDao=new CommonDao(this.rootSession.getSubSession("bimis"));
			
			IDataPriv idp = PrivFactory.getDataType("BRCH");
			List<PrivDataBean> privList = null;
			privList = idp.getDataPriv("ID");
			List<List<String>> deptstr = null;
			if(privList.size()>0){
				 deptstr = DataPrivUtil.getDeptIdSqlArray(privList);
			}
			String resctp = req.getReqDataStr("resctp");
			String subsys = req.getReqDataStr("subsys");
			String matudt = req.getReqDataStr("matudt");
			String begindt = req.getReqDataStr("begndt");
			String resccd = req.getReqDataStr("resccd");
			String rescna = req.getReqDataStr("rescna");
			String rescid = req.getReqDataStr("rescid");

			HashMap paramValues=new HashMap();
			paramValues.put("resctp", resctp);
			paramValues.put("subsys", subsys);
			// Unlike the paged query, the code is passed as given and is not wrapped in %, while
			// the name is still wrapped.
			paramValues.put("resccd", resccd);
			paramValues.put("rescna", StringUtil.isObjNullOrEmpty(rescna)?"":"%"+rescna+"%");
			paramValues.put("rescid", rescid);
			paramValues.put("hasStart",idp.hasDataStart()+"");
			if(begindt!=null  && begindt.trim().length()>1){
				paramValues.put("begndt", sdf.parse(begindt));
			}
			if(matudt!=null  && matudt.trim().length()>1){
				paramValues.put("matudt", sdf.parse(matudt));
			}
			paramValues.put("deptstr", deptstr);
			
			Element queryEle=commonDao.queryByNamedSql("querySysResourselist", paramValues);
			req.addRspData(queryEle.removeContent());
		}
		catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.getMessage());
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 *  方法描述：添加资源信息
	 */
	public void addSysResourse(){
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		try {
			// 获取数据；
			CommonDao commonDao=new CommonDao(this.rootSession.getSubSession("bimis"));
			
			// The new id is taken from the sys_base_resc sequence before the insert, so it is
			// consumed even when the insert fails.
			String rescid = String.valueOf(DBOprProxy.getNextSequenceNumber("sys_base_resc"));//资源ID;
			
			String resctp = req.getReqDataStr("resctp");//资源类型
			String subsys = req.getReqDataStr("subsys");//子系统
			Date begindt = req.getReqDataDate("begndt");//起始日期
			Date enddt=req.getReqDataDate("matudt");// 终止日期
			String resccd = req.getReqDataStr("resccd");//资源标识 
			String rescna = req.getReqDataStr("rescna");// 资源名称	
			String menuid = req.getReqDataStr("menuid");// 菜单ID
			// An empty menu id is stored as null instead of an empty string.
			if ("".equals(menuid)) {
				menuid = null;
			}
			//设置参数
			paramsMap.put("rescid", rescid);
			paramsMap.put("resctp", resctp);
			paramsMap.put("subsys", subsys);
			// The insert statement reads the dates under begindt and matudt, the same keys
			// freshResc fills.
			paramsMap.put("begindt", begindt);
			paramsMap.put("matudt", enddt);
			paramsMap.put("resccd", resccd);
			paramsMap.put("rescna", rescna);
			paramsMap.put("menuid", menuid);
			paramsMap.put("corpcode", req.getCorpcode());
			//保存资源信息
			int result  = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.insertResource",paramsMap);
			
			// Success is judged by the affected row count, so zero inserted rows gives retCode 300
			// without an exception.
			if(result>0){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "sysresourse");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
			else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "sysresourse");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.getMessage());
				req.addRspData("navTabId", "sysresourse");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 方法描述：检索某项数据；
	 */
	public void querySysResourseById(){
		try {
			HashMap<String,String> hashmap = new HashMap<String, String>();
			String rescid = req.getReqDataStr("rescid");
			hashmap.put("rescid", rescid);
			hashmap.put("corpcode", req.getCorpcode());
			// On any exception this method only logs, so the response carries neither rows nor a
			// retCode.
			Element e= commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.querySysResourseById", hashmap);
			req.addRspData(e.removeContent());
			
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 方法描述：修改资源信息
	 */
	public void updateSysResourse(){
		try {
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			String rescid = req.getReqDataStr("rescid");
			String resctp = req.getReqDataStr("resctp");
			String subsys = req.getReqDataStr("subsys");
			Date enddt = req.getReqDataDate("matudt");
			Date begindt = req.getReqDataDate("begndt");
			String resccd = req.getReqDataStr("resccd");
			String rescna = req.getReqDataStr("rescna");
			String menuid = req.getReqDataStr("menuid");
			
			hashmap.put("rescid", rescid);
			hashmap.put("resctp", resctp);
			hashmap.put("subsys", subsys);
			// The update statement receives the end date under enddt, not matudt as the insert
			// does.
			hashmap.put("enddt", enddt);
			hashmap.put("begindt", begindt);
			hashmap.put("resccd", resccd);
			hashmap.put("rescna", rescna);
			hashmap.put("menuid", menuid);
			
			
			int result=commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.resource.updateResource", hashmap);
			
			if(result>0){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "sysresourse");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
			else{
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId", "sysresourse");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			}
		} catch (Exception e) {
			try {
				String errText = e.toString();
				// retMessage keeps the text from the last "Cause" on, so "update failed; Cause:
				// duplicate key" becomes "Cause: duplicate key"; without "Cause" the whole text is
				// sent.
				int causeIdx = errText.lastIndexOf("Cause");
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", causeIdx >= 0 ? errText.substring(causeIdx) : errText);
				req.addRspData("navTabId", "sysresourse");
				req.addRspData("callbackType", "closeCurrent");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 方法描述：删除资源信息(可批量删除)
	 */
	public void deleteSysResourse(){
		
		try {
			//获取客户端传参数
			List parampList = this.req.getReqDataTexts("rescid");
			// All deletes share one transaction, so a failure on any id rolls back the ids already
			// deleted in this call.
			commonDao.beginTransaction();
			//拼装
			if(parampList!=null&&parampList.size()>0){
				for (int i = 0; i < parampList.size(); i++) {
					String rescid=(String)parampList.get(i);
					HashMap<String, String> hashmap=new HashMap<String, String>();
					hashmap.put("rescid", rescid);
					//执行删除操作
					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.resource.deleteResource", hashmap);
				}
			}
			
			// A missing or empty rescid list still commits and reports success.
			commonDao.commitTransaction();
			
			//操作成功
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			// On success navTabId is empty, while the failure path names sysresourse.
			req.addRspData("navTabId", "");
		} catch (Exception e) {
			try {
				// Rollback runs before the response is built so that no partial batch is kept.
				commonDao.rollBack();
				//操作失败
				String errText = e.toString();
				int causeIdx = errText.lastIndexOf("Cause");
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", causeIdx >= 0 ? errText.substring(causeIdx) : errText);
				req.addRspData("navTabId", "sysresourse");
				
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}	
	}
	
	/**
	 * Type 18 takes the department path; any other type looks up the subsystem and asks
	 * ResourceManager to refresh the matching ResType, and the result is returned as msg.
	 */
	public void RefreshResc() throws JDOMException{
		String msg = "";
		String resctp = req.getReqDataStr("resctp");
		String subsys = req.getReqDataStr("subsys");
		if(!"18".equals(resctp)){
			// subsys must be a numeric id here; non-numeric text throws NumberFormatException out
			// of this method, since it has no catch block.
			PcmcSubsys subsysBean = (PcmcSubsys) commonDao.getById(PcmcSubsys.class, Long.parseLong(subsys));
			ResourceManager rm = new ResourceManager();
			for(ResType resType:ResType.values()){
				// ResType is matched by its dict code; when no value matches, nothing is refreshed
				// and msg stays "".
				if(resType.getDict().equals(resctp)){
					rm.refreshResource(resType.getType(), subsysBean.getShortname());
					msg = "success";
					break;
				}
			}
		}else{
			// subsys is passed as a BigDecimal, so non-numeric text throws NumberFormatException
			// here as well.
			msg = freshResc(resctp, new BigDecimal(subsys));
		}
		req.addRspData("msg",msg);
	}
	
	/**
	 * 刷新部门资源信息
	 * @param resctp
	 * @param subsys
	 * @return
	 */
	private String freshResc(String resctp,BigDecimal subsys){
		// One map is reused across departments: it is filled with lookup keys, then cleared and
		// refilled with insert keys only when a department has no resource yet.
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		try {
			commonDao.beginTransaction();
			// 查出所有部门信息
			Map<String, Object> paramValues = new HashMap<String, Object>();
			paramValues.put("corpcode", req.getCorpcode());
			List<Element> deptList=commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryDept",paramValues).removeContent();
			// With no departments the empty transaction is committed and the method returns at
			// once.
			if (deptList==null||deptList.size()<=0) {
				commonDao.commitTransaction();
				return "success";
			}
			for (Element e : deptList) {
				String deptcode=e.getChildTextTrim("deptcode");
				String deptname=e.getChildTextTrim("deptname");
				//判断该资源是否已存在；若存在则跳过；
				hashMap.put("resctp", resctp);
				hashMap.put("subsys", subsys);
				hashMap.put("resccd", deptcode);
				hashMap.put("corpcode", req.getCorpcode());
				// The existence check uses resctp, subsys, resccd set to the department code, and
				// corpcode; a department that already has a row is skipped, so rerunning adds only
				// new departments.
				List<Element> list=commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryResourse", hashMap).removeContent();
				if (list!=null&&list.size()>0) {
					continue;
				}
				// 否则，插入资源信息；
				long rescid=DBOprProxy.getNextSequenceNumber("sys_base_resc");
				// Clearing drops the lookup keys so that the insert map holds only the insert
				// values set below.
				hashMap.clear();
				hashMap.put("rescid", rescid);
				hashMap.put("resctp", resctp);
				hashMap.put("subsys", subsys);
				hashMap.put("resccd", deptcode);
				hashMap.put("rescna", deptname);
				// Generated rows start today and have no end date and no menu.
				hashMap.put("begindt", new Date(System.currentTimeMillis()));
				hashMap.put("matudt", null);
				hashMap.put("menuid", null);
				hashMap.put("corpcode", req.getCorpcode());
				commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.insertResource", hashMap);
			}
			// All inserts are committed together after the loop.
			commonDao.commitTransaction();
		} catch (BimisException e) {
			//自动添加，不抛出异常，记录日志即可
			commonDao.rollBack();
			log.logError(e.getMessage());
		}
		
		// "success" is returned whether the batch committed or was rolled back after a
		// BimisException; other exception types are not caught here and propagate to the caller.
		return "success";
	}
	
	 private List getMaxList(List list){
	        List deptList = new ArrayList();
	        if (list.size()>1000) {
	            int count = 0;
	            for (int i = 0; i < list.size(); i++) {
	                count++;
	                deptList.set(i,"");
	                if (count == 1000) {
	                    count = 0;
	                }
	            }
	        }
	        return deptList;
	    }
}
