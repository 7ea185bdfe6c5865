/*
 * Answers a search request by finding the caller's role and then running four named queries, each
 * filtered by that role and by the URL-decoded "functionName" request value. seacherResult drives
 * the flow: getRoleByUserName must run first, because its role id is passed to each of the four
 * lookup methods. Each lookup reads and decodes the request value on its own and hands roleId and
 * functionName to commonDao. The returned elements are stripped of their children, which go into
 * the response: the first three under Results1 to Results3, the fourth without a name.
 */
package com.valbetor.funcpub;

import com.valbetor.jraf.services.Actor;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class SeacherAll extends Actor {
	/**
	 * Prefix that every query id in this class is joined to, e.g. NAMESPACE + "selectRoleId".
	 */
	private static String NAMESPACE = "com.valbetor.funcpub.mybatis.public.seacher.";

	public void seacherResult() {
		try {

			String userCode = req.getUserCD();
			String roleID = getRoleByUserName(userCode);
			Element elementFunction = retrunSeacherFunction(roleID);
			Element elementKpiName = retrurnSeacherKpiName(roleID);
			Element elementPersonWayName = returnSeacherPersonWayName(roleID);
			Element elementUnitWayName = returnSeacherUnitWayName(roleID);
			// removeContent detaches the child elements from the query result, so the response
			// receives the rows and not the wrapping element.
			req.addRspData("Results1", elementFunction.removeContent());
			req.addRspData("Results2", elementKpiName.removeContent());
			req.addRspData("Results3", elementPersonWayName.removeContent());
			// Unlike the three results above, this one is added without a name.
			req.addRspData(elementUnitWayName.removeContent());
		} catch (Exception e) {
			// The exception is only printed, so the response keeps whatever results were added
			// before the failure.
			e.printStackTrace();
		}

	}

	public String getRoleByUserName(String userCode) {
		List<HashMap<String, Object>> roleList = new ArrayList();
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userCode", userCode);
			// A paged query that uses the request's own page info. A role lookup therefore depends
			// on the current page settings.
			roleList = commonDao.queryByNamedSqlForListWithPage(
					NAMESPACE + "selectRoleId", this.req.getReqPageInfo(),
					hashMap);
		} catch (Exception e) {
			// Wraps any checked failure so that the method can keep a plain String signature.
			// seacherResult still catches it.
			throw new RuntimeException(e);
		}
		// If the query returns no rows, roleList stays empty and get(0) throws
		// IndexOutOfBoundsException. Only the first row's ROLEID is used.
		return roleList.get(0).get("ROLEID").toString();
	}
	
	
	public Element retrunSeacherFunction(String roleId) throws Exception {
		String temp_functionName = this.req.getReqDataStr("functionName");
		// Turns %XX escapes and "+" into characters, e.g. "a%20b+c" becomes "a b c".
		String functionName = URLDecoder.decode(temp_functionName, "UTF-8");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("roleId", roleId);
		param.put("functionName",functionName);
		return commonDao.queryByNamedSql(
				NAMESPACE + "selectFunction", param);
	}

	public Element retrurnSeacherKpiName(String roleId) throws Exception {
		String temp_functionName = this.req.getReqDataStr("functionName");
		String functionName = URLDecoder.decode(temp_functionName, "UTF-8");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("roleId", roleId);
		param.put("functionName",functionName);
		return commonDao.queryByNamedSql(
				NAMESPACE + "selectKpiName", param);
	}
	public Element returnSeacherPersonWayName(String roleId) throws Exception{
		String temp_functionName = this.req.getReqDataStr("functionName");
		String functionName = URLDecoder.decode(temp_functionName, "UTF-8");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("roleId", roleId);
		param.put("functionName",functionName);
		return commonDao.queryByNamedSql(
				NAMESPACE + "selectPersonWayName", param);
	}
	
	public Element returnSeacherUnitWayName(String roleId) throws Exception{
		String temp_functionName = this.req.getReqDataStr("functionName");
		String functionName = URLDecoder.decode(temp_functionName, "UTF-8");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("roleId", roleId);
		param.put("functionName",functionName);
		return commonDao.queryByNamedSql(
				NAMESPACE + "selectUnitWayName", param);
	}
}
