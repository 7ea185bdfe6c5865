/*
 * Serves the dept privilege type for the user grant screen. Each query first fetches the granted
 * or ungranted departments from the PrivilegeService chosen by subsystem and type, passing no
 * pager. DeptFilterService then filters that list and applies the caller's pager. The constructor
 * resolves both services once, and the subsystem code and type are kept so they can go into the
 * filter query's parameters.
 */
package com.valbetor.funcpub.privilege.user.service;

import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.service.DeptFilterService;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrantResourceToUserService {

	private PrivilegeService privilegeService = null;
	private DeptFilterService dfs = null;
	private String subsysCode = null;
	private String privType = null;
	public GrantResourceToUserService(String subsysCode,String privType) {
		PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
		privilegeService = manager.getPrivilegeService();
		dfs = new DeptFilterService();
		this.subsysCode = subsysCode;
		this.privType = privType;
	}

	/**
	 * 查询用户尚未被授权查询的资源
	 * 
	 * @param data
	 * @param userCode
	 * @param pager
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryUnGrantPrivilege(PrivilegeData data, String userCode, Pager pager) throws BimisException {
		// A null pager is passed here so that paging is applied only in the filter step below,
		// leaving the caller's pager counts matched to the filtered rows.
		List<PrivilegeData> dataList = privilegeService
				.getUnPrivilegeDataListPage(data, userCode, null);
		if (dataList != null && dataList.size() >= 1) {
			// subParam splits the department list into lists of codes, which the filter query
			// receives under deptCode.
			List<List<String>> paramList = DeptFilterService.subParam(dataList);
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("deptCode", paramList);
			// subsysCode and privType are added only when they pass the column-name check;
			// otherwise the filter runs without them.
			if(PublicValidateUtil.isLegalDBColumnName(subsysCode)){
				param.put("subsysCode", subsysCode);
			}
			if(PublicValidateUtil.isLegalDBColumnName(privType)){
				param.put("privType", privType);
			}
			
			return dfs.filterDisableResource(param, pager);
		} else {
			// With nothing to filter, the pager is reset to page 1, size 10 and zero records, so
			// the actor reports an empty first page.
			pager.setPageNo(1);
			pager.setPageSize(10);
			pager.setRecordCount(0);
			return new ArrayList<PrivilegeData>();
		}
	}
	
	
	/**
	 * 查询用户已被授权的查询资源
	 * 
	 * @param data
	 * @param userCode
	 * @param pager
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryGrantedPrivilege(PrivilegeData data, String userCode, Pager pager) throws BimisException {
		// Follows the same flow as queryUnGrantPrivilege but starts from the departments already
		// granted to the user code.
		List<PrivilegeData> dataList = privilegeService
				.getPrivilegeDataListPage(data, userCode, null);
		if (dataList != null && dataList.size() >= 1) {
			List<List<String>> paramList = DeptFilterService.subParam(dataList);
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("deptCode", paramList);
			if(PublicValidateUtil.isLegalDBColumnName(subsysCode)){
				param.put("subsysCode", subsysCode);
			}
			if(PublicValidateUtil.isLegalDBColumnName(privType)){
				param.put("privType", privType);
			}
			return dfs.filterDisableResource(param, pager);
		} else {
			pager.setPageNo(1);
			pager.setPageSize(10);
			pager.setRecordCount(0);
			return new ArrayList<PrivilegeData>();
		}
	}
	
}
