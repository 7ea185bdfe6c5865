/*
 * Builds the list of department codes a user may act on by merging departments the user manages
 * with department privilege data granted to that user. queryManager merges two DAO lookups into
 * one set. queryManagerDeptcodes adds the granted codes to that set directly. Both
 * queryGrantedPrivilegeData variants first replace each managed code with the departments that
 * listCascadeDepartment returns for it, then add the granted codes. The no-argument methods take
 * the user code from the current UserAuthenticator.
 */
package com.valbetor.funcpub.privilege.provider;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcDeptManager;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DepartmentPrivilegeServiceProvider {
	
	private static final String SUBSYS_CODE = "pcmc";
	private static final String PRIV_TYPE = "dept";
	
	/**
	 * Bound once in the constructor to subsystem "pcmc" and type "dept", and shared by every query
	 * in this class.
	 */
	private PrivilegeService privilegeService;
	
	public DepartmentPrivilegeServiceProvider() {
		PrivilegeServiceManager manager = new PrivilegeServiceManager(SUBSYS_CODE, PRIV_TYPE);
		privilegeService = manager.getPrivilegeService();
	}
	
	/**
	 * Merges department codes from manager records filtered by user code (null first argument) and
	 * from queryManagerDeptByUser; the HashSet drops duplicates, so a code D1 found by both
	 * lookups appears once, and callers may add to the returned set.
	 */
	private Set<String> queryManager(String usercode) throws NumberFormatException, BimisException{
		
		PublicCommonDao pcDao = new PublicCommonDao();
		
		List<PcmcDeptManager> managerList = pcDao.listPcmcDeptManager(null, usercode);
		List<PcmcDept> managerDeptList = pcDao
				.queryManagerDeptByUser(usercode);
		
		Set<String> managerDeptcodeList = new HashSet<String>();
		
		for(PcmcDeptManager manager: managerList){
			managerDeptcodeList.add(manager.getDeptCode());
		}
		for(PcmcDept tempDept: managerDeptList){
			managerDeptcodeList.add(tempDept.getDeptcode());
		}
		
		return managerDeptcodeList;
	}
	
	public List<String> queryManagerDeptcodes() throws NumberFormatException, BimisException{
		String usercode = UserAuthenticator.currentAuthenticator()
				.getUser().getUserCode();
		
		Set<String> managerdeptcodes = queryManager(usercode); 
		
		List<String> privList = this.privilegeService
		.queryGrantedPrivilegeData(usercode);
		
		// Granted codes join the same set, so the returned list's order follows HashSet iteration,
		// not the order of either query.
		for(String privDeptcode : privList){
			if (!managerdeptcodes.contains(privDeptcode)) {
				managerdeptcodes.add(privDeptcode);
			}
		}
		
		return new ArrayList<String>(managerdeptcodes);
	}
	
	/**
	 * 查询当前登陆用户的被授权部门信息，一般用于业务权限校验，不做业务权限的可以不管
	 * @return 部门编码列表
	 * @throws BimisException
	 *             异常
	 */
	public List<String> queryGrantedPrivilegeData() throws BimisException{
		String usercode = UserAuthenticator.currentAuthenticator()
				.getUser().getUserCode();
		
		Set<String> managerDeptcodeList = queryManager(usercode); 
		
		Set<String> privcdSet = new HashSet<String>();
		
		PublicCommonDao pcDao = new PublicCommonDao();
		// Each managed code contributes only what listCascadeDepartment returns for it; a null or
		// empty result adds nothing, so the managed code itself is included only if that list
		// contains it.
		for (String deotcode: managerDeptcodeList){
			List<PcmcDept> deptList = pcDao.listCascadeDepartment(deotcode);
			if(deptList!=null&&!deptList.isEmpty()){
				for (PcmcDept dept: deptList){
					privcdSet.add(dept.getDeptcode());
				}
			}
		}
		
		List<String> privList = this.privilegeService
				.queryGrantedPrivilegeData(usercode);
		// Granted codes are added after the expansion and are not expanded themselves.
		privcdSet.addAll(privList);
		
		return new ArrayList<String>(privcdSet);
	}

	/**
	 * 查询指定用户的被授权部门信息，一般用于业务权限校验，不做业务权限的可以不管
	 * @return 部门编码列表
	 * @throws BimisException
	 *             异常
	 */
	public List<String> queryGrantedPrivilegeData(String usercode) throws BimisException{
		
		// Same steps as the no-argument version, but for the given user code rather than the
		// logged-in user.
		Set<String> managerDeptcodeList = queryManager(usercode); 
		
		Set<String> privcdSet = new HashSet<String>();
		
		PublicCommonDao pcDao = new PublicCommonDao();
		for (String deotcode: managerDeptcodeList){
			List<PcmcDept> deptList = pcDao.listCascadeDepartment(deotcode);
			if(deptList!=null&&!deptList.isEmpty()){
				for (PcmcDept dept: deptList){
					privcdSet.add(dept.getDeptcode());
				}
			}
		}
		
		List<String> privList = this.privilegeService
				.queryGrantedPrivilegeData(usercode);
		privcdSet.addAll(privList);
		
		return new ArrayList<String>(privcdSet);
	}
	
}
