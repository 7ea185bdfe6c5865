/*
 * Serves menu-visit logging: it queries logged visits within a date range, records one visit with
 * the client IP, and reports whether logging is switched on. The query and the insert both start
 * from the full request data map. They add derived keys to that map before handing it to
 * MenuVisitLogService.
 */
package com.valbetor.funcpub.actor.menuvisitlog;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.service.menuvisitlog.MenuVisitLogService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MenuVisitLogActor extends Actor{
	
	public void queryMenuVisitLog() throws JDOMException{
		
		@SuppressWarnings("unchecked")
		Map<String,Object> param = req.getReqDataMap();
		
		String startDate = req.getReqDataStr("startDate");
		String endDate   = req.getReqDataStr("endDate");
		
		// A 10-character yyyy-MM-dd value is widened to 00:00:00 for the start and 23:59:59 for
		// the end, so a one-day range covers the whole day. A 19-character value is parsed as
		// given, and other lengths are not converted.
		if(!StringUtil.isNullOrEmpty(startDate) && startDate.length()==10){
			param.put("startDate", DatetimeUtil.convertStrToDate(startDate+" 00:00:00", "yyyy-MM-dd HH:mm:ss"));
		}else if(!StringUtil.isNullOrEmpty(startDate) && startDate.length()==19){
			param.put("startDate", DatetimeUtil.convertStrToDate(startDate, "yyyy-MM-dd HH:mm:ss"));
		}
		
		if(!StringUtil.isNullOrEmpty(endDate) && endDate.length()==10){
			param.put("endDate", DatetimeUtil.convertStrToDate(endDate+" 23:59:59", "yyyy-MM-dd HH:mm:ss"));
		}else if(!StringUtil.isNullOrEmpty(endDate) && endDate.length()==19){
			param.put("endDate", DatetimeUtil.convertStrToDate(endDate, "yyyy-MM-dd HH:mm:ss"));
		}
		
		Element result = new MenuVisitLogService(this.commonDao).queryMenuVisitLog(param, req.getReqPageInfo());
		req.addRspData(result.removeContent());
	}
	
	/**
	 * @功能：记录菜单访问记录
	 * @throws JDOMException 
	 */
	public void insertMenuVisitLog() throws JDOMException{
		try {
			@SuppressWarnings("unchecked")
			Map<String,Object> param = req.getReqDataMap();
			String menuName = req.getReqDataStr("menuName");
			if(StringUtil.isNullOrEmpty(menuName)){
				param.put("menuName", "");
			}else{
				// The menu name arrives URL-encoded and is decoded as UTF-8. A missing name is
				// stored as an empty string.
				param.put("menuName", URLDecoder.decode(menuName,"UTF-8"));
			}
			param.put("ip", req.getIP());
			// The insert is a static service call, unlike the query, which builds a service on
			// commonDao.
			MenuVisitLogService.insertMenuVisitLog(param);
			// The reply is the text "succ" taken out of a msg element. Failures are only logged
			// and send nothing.
			Element result = new Element("msg");
			result.setText("succ");
			req.addRspData(result.removeContent());
		} catch (BimisException e) {
			this.getLog().logError(e.getErrmsg(), e);
		} catch (UnsupportedEncodingException e) {
			this.getLog().logError("记录菜单访问记录，转码错误，menuName", e);
		}
	}
	
	/**
	 * @功能：查询菜单访问记录开关
	 */	 
	public void getMenuVisitLogStatus() throws Exception {
		// Logging is reported as on ("1") unless the menuVisitLog parameter exists with a
		// non-empty value, which is then returned as is.
		String status = "1";		//菜单访问记录记录开关
		Map paraMap = ParameterService.getParaDataObj("menuVisitLog");
		if(paraMap != null && !paraMap.isEmpty()){
			SysParam para = (SysParam) paraMap.get("menuVisitLog"); // 菜单访问记录开关参数
			if(para != null && !StringUtil.isNullOrEmpty(para.getParaValue())){
				status = para.getParaValue();
			}
		}
		req.addRspJsonData(status);
	}
}
