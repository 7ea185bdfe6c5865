/*
 * Lists the privilege items a role or user has or lacks, then passes them through
 * DeptFilterService.filterDisableResource for the final, paged result. All six query methods take
 * the same two steps. First they ask the PrivilegeService chosen in the constructor for the full
 * unpaged list. Then they pack its privilege codes into chunks and hand them, with the subsystem
 * code and privilege type, to the filter query along with the caller's Pager. When the first step
 * finds nothing, the Pager is reset and an empty list is returned without running the filter
 * query.
 */
package com.valbetor.funcpub.privilege.role.service;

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

/**
 * 资源管理授权服务。
 */
public class GrantResourceToRoleService{

    /**
     * Chosen once by PrivilegeServiceManager for this instance's subsystem and privilege type, and
     * used by every query method for its first step.
     */
    private PrivilegeService privilegeService = null;
    /**
     * 机构过滤service
     */
    private DeptFilterService dfs = null;

    /**
     * Kept so that each query can add these two values to the filter parameters as well as using
     * them to pick the service.
     */
    private String subsysCode = null;
    private String privType = null;
    /**
     * 构造函数。
     *
     * @param subsysCode 子系统代码
     * @param privType   权限类型
     */
    public GrantResourceToRoleService(String subsysCode, String privType) {
        // The same pair passed here selects the privilege service and later fills the "subsysCode"
        // and "privType" filter keys, so both steps of a query work on one subsystem and type.
        PrivilegeServiceManager manager = new PrivilegeServiceManager(subsysCode, privType);
        this.privilegeService = manager.getPrivilegeService();
        this.dfs = new DeptFilterService();
        this.subsysCode = subsysCode;
        this.privType = privType;
    }

    /**
     * 查询未授予数据权限的资源。
     *
     * @param data   查询条件
     * @param roleid 角色id
     * @return 符合条件的资源列表。
     * @throws BimisException 如果查询过程中发生错误。
     */
    public List<PrivilegeData> queryUnGrantPrivilegeRole(PrivilegeData data, Long roleid, Pager pager)
            throws BimisException {
        // The pager argument is null on purpose, so this step returns every match and the paging
        // is done only by the filter query below. A very large role can therefore load many rows
        // before any page is cut.
        List<PrivilegeData> dataList = privilegeService.getUnPrivilegeDataListPage(data, roleid, null);
        if(dataList != null && dataList.size() >= 1) {
            // Privilege codes are split into groups of about 500 and passed under "deptCode".
            // Blank codes are dropped, so this list can be empty even when dataList is not.
            List<List<String>> paramList = DeptFilterService.subParam(dataList);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("deptCode", paramList);
    		// Each key is put only when isLegalDBColumnName accepts the value; otherwise the map
    		// has no such key and the filter query runs without it.
    		if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) {
    			param.put("subsysCode", subsysCode);
    		}
    		if(PublicValidateUtil.isLegalDBColumnName(privType)) {
    			param.put("privType", privType);
    		}
            // The caller's pager goes only to this call, so the page contents and any totals the
            // pager carries come from the filter query, not from dataList.
            return dfs.filterDisableResource(param, pager);
        }else{
        	// On a null or empty first result the pager is set to page 1, size 10, record count 0,
        	// so a paging view shows one empty page. A null pager is simply skipped.
        	if(pager != null){
        		pager.setPageNo(1);
        		pager.setPageSize(10);
        		pager.setRecordCount(0);
        	}
        	return new ArrayList<PrivilegeData>();
        }
    }

    /**
     * 查询已授予数据权限的资源。
     *
     * @param data   查询条件
     * @param roleid 角色id
     * @return 符合条件的资源列表。
     * @throws BimisException 如果查询过程中发生错误。
     */
    public List<PrivilegeData> queryGrantedPrivilegeRole(PrivilegeData data, Long roleid, Pager pager) throws BimisException {
        // Same two steps as the method above, but the first step asks for items already granted to
        // the role.
        List<PrivilegeData> dataList = privilegeService.getPrivilegeDataListPage(data, roleid, null);
        if(dataList != null && dataList.size() >= 1){
            List<List<String>> paramList = DeptFilterService.subParam(dataList);
            Map<String, Object> param = new HashMap<String, Object>();
    		param.put("deptCode", paramList);
    		if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) {
    			param.put("subsysCode", subsysCode);
    		}
    		if(PublicValidateUtil.isLegalDBColumnName(privType)) {
    			param.put("privType", privType);
    		}
    		return dfs.filterDisableResource(param, pager);
        }else{
        	if(pager != null){
        		pager.setPageNo(1);
        		pager.setPageSize(10);
        		pager.setRecordCount(0);
        	}
        	return new ArrayList<PrivilegeData>();
        }
    }
   
    
    /**
     * 查询用户未授予数据权限的资源。
     *
     * @param data     查询条件
     * @param userCode 用户编号
     * @return 符合条件的资源列表。
     * @throws BimisException 如果查询过程中发生错误。
     */
    public List<PrivilegeData> queryUnGrantPrivilegeRole(PrivilegeData data, String userCode, Pager pager)
            throws BimisException {
        // This overload differs from the role version only in the String user code, which the Java
        // compiler uses to pick the matching getUnPrivilegeDataListPage overload.
        List<PrivilegeData> dataList = privilegeService.getUnPrivilegeDataListPage(data, userCode, null);
        if(dataList != null && dataList.size() >= 1) {
            List<List<String>> paramList = DeptFilterService.subParam(dataList);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("deptCode", paramList);
    		if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) {
    			param.put("subsysCode", subsysCode);
    		}
    		if(PublicValidateUtil.isLegalDBColumnName(privType)) {
    			param.put("privType", privType);
    		}

            return dfs.filterDisableResource(param, pager);
        }else{
        	if(pager != null){
        		pager.setPageNo(1);
        		pager.setPageSize(10);
        		pager.setRecordCount(0);
        	}
        	return new ArrayList<PrivilegeData>();
        }
    }
   
    
    
    /**
     * 查询已授予用户数据权限的资源。
     *
     * @param data     查询条件
     * @param userCode 用户编号
     * @return 符合条件的资源列表。
     * @throws BimisException 如果查询过程中发生错误。
     */

    public List<PrivilegeData> queryGrantedPrivilegeUser(PrivilegeData data, String userCode, Pager pager)
            throws BimisException {
        // Granted items for a user, followed by the same chunking and filter query as the role
        // methods.
        List<PrivilegeData> dataList = privilegeService.getPrivilegeDataListPage(data, userCode, null);
        if(dataList != null && dataList.size() >= 1){
            List<List<String>> paramList = DeptFilterService.subParam(dataList);
            Map<String, Object> param = new HashMap<String, Object>();
    		param.put("deptCode", paramList);
    		if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) {
    			param.put("subsysCode", subsysCode);
    		}
    		if(PublicValidateUtil.isLegalDBColumnName(privType)) {
    			param.put("privType", privType);
    		}
    		return dfs.filterDisableResource(param, pager);
        }else{
        	if(pager != null){
        		pager.setPageNo(1);
        		pager.setPageSize(10);
        		pager.setRecordCount(0);
        	}
        	return new ArrayList<PrivilegeData>();
        }
    }
    /**
     * 查询角色已授予数据权限的资源。(此处的权限为树结构)
     *
     * @param data   查询条件
     * @param roleid 角色id
     * @return 符合条件的资源列表。
     * @throws BimisException 如果查询过程中发生错误。
     */

    public List<PrivilegeData> queryGrantedPrivilegeRoleTag(PrivilegeData data, Long roleid, Pager pager)
            throws BimisException {
        // The first step uses the tree query for the role instead of the flat granted list. Even
        // so, the result is still reduced to privilege codes and re-read through the filter query.
        List<PrivilegeData> dataList = privilegeService.queryGrantedPrivilegeRoleTag(data, roleid, null);
        if(dataList != null && dataList.size() >= 1){
            List<List<String>> paramList = DeptFilterService.subParam(dataList);
            Map<String, Object> param = new HashMap<String, Object>();
    		param.put("deptCode", paramList);
    		if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) {
    			param.put("subsysCode", subsysCode);
    		}
    		if(PublicValidateUtil.isLegalDBColumnName(privType)) {
    			param.put("privType", privType);
    		}
    		return dfs.filterDisableResource(param, pager);
        }else{
        	if(pager != null){
        		pager.setPageNo(1);
        		pager.setPageSize(10);
        		pager.setRecordCount(0);
        	}
        	return new ArrayList<PrivilegeData>();
        }
    }
    /**
     * 查询用户已授予数据权限的资源。(此处的权限为树结构)
     *
     * @param data     查询条件
     * @param userCode 用户编号
     * @return 符合条件的资源列表。
     * @throws BimisException 如果查询过程中发生错误。
     */
    public List<PrivilegeData> queryGrantedPrivilegeUserTag(PrivilegeData data, String userCode, Pager pager)
            throws BimisException {
        // User counterpart of the tree query above; it falls back in the same way when the first
        // step is empty.
        List<PrivilegeData> dataList = privilegeService.queryGrantedPrivilegeUserTag(data, userCode, null);
        if(dataList != null && dataList.size() >= 1){
            List<List<String>> paramList = DeptFilterService.subParam(dataList);
            Map<String, Object> param = new HashMap<String, Object>();
    		param.put("deptCode", paramList);
    		if(PublicValidateUtil.isLegalDBColumnName(subsysCode)) {
    			param.put("subsysCode", subsysCode);
    		}
    		if(PublicValidateUtil.isLegalDBColumnName(privType)) {
    			param.put("privType", privType);
    		}
    		return dfs.filterDisableResource(param, pager);
        }else{
        	if(pager != null){
        		pager.setPageNo(1);
        		pager.setPageSize(10);
        		pager.setRecordCount(0);
        	}
        	return new ArrayList<PrivilegeData>();
        }
    }
}
