/*
 * Toggles method privileges for a role. For each code in a comma list, the current privilege is
 * looked up, then revoked if a row exists or granted if none does. No transaction is opened here,
 * so the caller's CommonDao decides commit and rollback.
 */
package com.valbetor.funcpub.portal.func.method.service;

import com.valbetor.funcpub.portal.func.method.dao.FuncMethodPrivDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FuncMethodPrivService {
	private Log log = new Log(FuncMethodPrivService.class);
	private CommonDao commonDao = null;
	private FuncMethodPrivDao fmpd = null;
	
	public FuncMethodPrivService(CommonDao commonDao){
		this.commonDao = commonDao;
		fmpd = new FuncMethodPrivDao(commonDao);
	}
	
	/**
	 * Example: methodCodes "a,b" with roleId 5, where a already has a privilege row and b has
	 * none, revokes a and grants b. A null or empty string returns without any statement.
	 */
	public void grantFuncMethodPrivByRoleId(String methodCodes, int roleId) throws BimisException{
		if(StringUtil.isNullOrEmpty(methodCodes)){
			return;
		}
		String[] methodCodeArr = methodCodes.split(",");
		Map<String, Object> param = new HashMap<String, Object>();
		for(String methodCode : methodCodeArr){
			// One map is reused for every code, so it is cleared to keep the previous code's keys
			// out.
			param.clear();
			param.put("methodCode", methodCode);
			param.put("roleId", roleId);
			
			List<Element> countList = queryFuncMethodPriv(param);
			if(countList != null && !countList.isEmpty()){
				fmpd.revokeFuncMethodPriv(param);
			}else{
				fmpd.grantFuncMethodPrivByRoleId(param);
			}
		}
	}
	
	public void revokeFuncMethodPriv(Map<String, Object> param) throws BimisException{
		fmpd.revokeFuncMethodPriv(param);
	}
	
	@SuppressWarnings("unchecked")
	public List<Element> queryFuncMethodPriv(Map<String, Object> param) throws BimisException{
		// removeContent detaches and returns the child nodes, and the cast treats them as
		// Elements.
		return (List<Element>) fmpd.queryFuncMethodPriv(param).removeContent();
	}
}
