/*
 * Answers login-log queries for the caller's corpcode: a paged, filterable list of login records,
 * and one user's detail with their last login IP and paged login history. Named SQL ids are built
 * from a shared prefix, and results are added to the response as detached XML content.
 */
package com.valbetor.funcpub.log.actor;

import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.StringUtil;

import java.text.ParseException;
import java.util.HashMap;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 登录日志查询
 *
 */
public class LoginLogActor extends Actor {
	/**
	 * Prefix joined to each statement name to form the named SQL id.
	 */
	public static final String sql = "com.valbetor.funcpub.mybatis.public.log.";


	public void queryLoginLogList() throws JDOMException, ParseException {
		String userCode = req.getReqDataStr("userCode");
		String startDate = req.getReqDataStr("startDate");
		String endDate = req.getReqDataStr("endDate");

		HashMap<String,Object> params = new HashMap<String,Object>();
		if (!StringUtil.isNullOrEmpty(userCode)) {
			params.put("userCode", "%"+userCode+"%");
		}
		// 日期范围查询
		if (!StringUtil.isNullOrEmpty(startDate)) {
			// Appending 00:00:00 and 23:59:59 makes the range cover both whole end days. A date
			// not in yyyy-MM-dd form fails to parse and the ParseException propagates.
			params.put("startDate", DatetimeUtil.convertStrToDate(startDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss"));
		}
		if (!StringUtil.isNullOrEmpty(endDate)) {
			params.put("endDate", DatetimeUtil.convertStrToDate(endDate + " 23:59:59", "yyyy-MM-dd HH:mm:ss"));
		}
		params.put("corpcode", req.getCorpcode());
		Element result = commonDao.queryByNamedSqlWithPage(sql + "queryLoginLog_listPage", req.getReqPageInfo(), params);
		req.addRspData(result.removeContent());
	}

	public void getLoginLogUserDetail() throws Exception {
		String userId = req.getReqDataStr("userId");

		HashMap<String,String> params = new HashMap<String,String>();

		// Thrown before any query, so an empty id never reaches the database.
		if(StringUtil.isNullOrEmpty(userId)){
			throw new Exception("用户id不存在");
		}
		params.put("userId", userId);
		params.put("corpcode", req.getCorpcode());
		Element userDetail = commonDao.queryByNamedSql(sql + "getLoginLogUserDetail", params);
		Element lastLoginIp = commonDao.queryByNamedSql(sql + "getLastLognip", params);
		// All three queries share the same userId and corpcode. The paged history goes in as the
		// main content, with detail and last IP under Results1 and Results2.
		Element result = commonDao.queryByNamedSqlWithPage(sql + "queryLoginLogByUserId_listPage", req.getReqPageInfo(), params);
		req.addRspData(result.removeContent());
		req.addRspData("Results1", userDetail.removeContent());
		req.addRspData("Results2", lastLoginIp.removeContent());
	}

}
