/*
 * Manages role data-privilege records and decides whether the current user may act on a given data
 * row. Write methods delegate to SysPrivDataDao, and the list forms of add, delete and grant wrap
 * their loops in one transaction on that DAO. A check starts in hasOwnerOrSharePriv and goes to
 * hasDataPriv, which picks the flag for the action, and then to hasPriv. hasPriv finds the row's
 * owner through parseQueryParam and getDataOwnerAndDept, then compares that owner with the
 * logged-in user, their department and the manager department lists. queryPrivDataByAssignee
 * builds the privilege map these checks read, merging several rows into one through mergePriv and
 * privRank, while the switchrole and isOpenDataPriv parameters count as on for any value other
 * than "0".
 */
package com.valbetor.funcpub.privilege.service;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.funcpub.privilege.bean.SysPrivData;
import com.valbetor.funcpub.privilege.bean.SysPrivEntity;
import com.valbetor.funcpub.privilege.bean.SysPrivShare;
import com.valbetor.funcpub.privilege.dao.SysPrivDataDao;
import com.valbetor.funcpub.privilege.mybatis.bean.ActionType;
import com.valbetor.funcpub.privilege.mybatis.bean.DataPrivType;
import com.valbetor.funcpub.privilege.mybatis.bean.DataPrivVal;
import com.valbetor.funcpub.privilege.provider.DepartmentPrivilegeServiceProvider;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.BimisSession;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.jdom.Element;

/**
 * Apart from the DAO and the logger the class holds no state; the current user is read from
 * UserAuthenticator at each call.
 */
public class SysPrivDataService {

	/**
	 * One DAO serves every method, so the constructor chosen decides which session or CommonDao
	 * all queries and the batch transactions run on.
	 */
	private SysPrivDataDao sysPrivDataDao;

	private Log log = new Log(SysPrivDataService.class);

	/**
	 * 
	 * 构造函数
	 * 
	 */
	public SysPrivDataService() {
		// Unlike the two constructors below, passes nothing to the DAO, so it relies on the DAO's
		// own default setup.
		this.sysPrivDataDao = new SysPrivDataDao();
	}
	/**
	 * 
	 * 构造函数
	 * 
	 */
	public SysPrivDataService(BimisSession session) {
		this.sysPrivDataDao = new SysPrivDataDao(session);
	}

	/**
	 * 
	 * 构造函数
	 * 
	 */
	public SysPrivDataService(CommonDao commonDao) {
		this.sysPrivDataDao = new SysPrivDataDao(commonDao);
	}

	public Element query(SysPrivData sysPrivData) throws BimisException {
		// Returns the DAO's Element result for records matching the fields set on the bean;
		// queryForList returns beans instead.
		return sysPrivDataDao.querySysPrivData(sysPrivData);
	}

	public List<SysPrivData> queryForList(SysPrivData sysPrivData)
			throws BimisException {
		return sysPrivDataDao.querySysPrivDataForList(sysPrivData);
	}
	
	/**
	 * 权限信息查询
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public Element queryPrivInfo(Map<String, Object> param)
	throws BimisException {
		// Map keys go straight to the DAO query with no checks here.
		return sysPrivDataDao.queryPrivInfo(param);
	}

	/**
	 * 权限信息查询
	 * @param param
	 * @param pager
	 * @return
	 * @throws BimisException
	 */
	public Element queryPrivInfo(Map<String, Object> param, Element pager)
	throws BimisException {
		// Same query, with the pager Element handed to the DAO for paging.
		return sysPrivDataDao.queryPrivInfo(param, pager);
	}
	
	/**
	 * 新增数据权限
	 * @param sysPrivDataList
	 * @throws BimisException
	 */
	public void add(List<SysPrivData> sysPrivDataList)
			throws BimisException {
		
		// One transaction covers every item. A BimisException on any item rolls back the earlier
		// items too, is logged and is replaced by a generic "-1" error. A RuntimeException rolls
		// back and is rethrown unchanged, and an empty list just begins and commits.
		try {
			sysPrivDataDao.beginTransaction();
			for (SysPrivData sysPrivData : sysPrivDataList) {
				// The existence test chooses update or insert, so resending a record that already
				// exists updates it rather than inserting it again.
				if (sysPrivDataDao.isExist(sysPrivData)) {
					sysPrivDataDao.updateSysPrivData(sysPrivData);
				} else {
					sysPrivDataDao.addSysPrivData(sysPrivData);
				}
			}
			sysPrivDataDao.commitTransaction();
		} catch (BimisException e) {
			sysPrivDataDao.rollbackTransaction();
			log.logError("新增错误！", e);
			throw new BimisException("-1", "新增错误！");
		} catch (RuntimeException e) {
			sysPrivDataDao.rollbackTransaction();
			throw e;
		}
	}

	public Element query(SysPrivData sysPrivData, Element pager)
			throws BimisException {
		return sysPrivDataDao.querySysPrivData(sysPrivData, pager);
	}

	/**
	 * Same upsert as the list form, but it opens no transaction of its own.
	 */
	public void add(SysPrivData sysPrivData)
			throws BimisException {
		
		if (sysPrivDataDao.isExist(sysPrivData)) {
			sysPrivDataDao.updateSysPrivData(sysPrivData);
		} else {
			sysPrivDataDao.addSysPrivData(sysPrivData);
		}
	}

	public void update(SysPrivData sysPrivData)
			throws BimisException {
		sysPrivDataDao.updateSysPrivData(sysPrivData);
	}

	public void delete(SysPrivData sysPrivData)
			throws BimisException {
		sysPrivDataDao.deleteSysPrivData(sysPrivData);
	}
	
	public void delete(List<SysPrivData> sysPrivDatas) 
	throws BimisException{

		// All deletes share one transaction; a BimisException rolls back every delete in the batch
		// and is rethrown as a generic "-1" error.
		try {
			sysPrivDataDao.beginTransaction();
			for (SysPrivData sysPrivData : sysPrivDatas) {
				sysPrivDataDao.deleteSysPrivData(sysPrivData);
			}
			sysPrivDataDao.commitTransaction();
		} catch (BimisException e) {
			sysPrivDataDao.rollbackTransaction();
			log.logError("批量删除数据实体错误！", e);
			throw new BimisException("-1", "批量删除数据实体错误！");
		}
	}

	/**
	 * 判断是否存在对应数据权限实体
	 * @param sysPrivData
	 * @return
	 */
	public boolean isExist(SysPrivData sysPrivData) {
		return sysPrivDataDao.isExist(sysPrivData);
	}
	
	/**
	 * 角色授权
	 * @param grantList
	 * @throws BimisException
	 */
	public void grant(List<SysPrivData> grantList) throws BimisException {
		// A null or empty list is refused before any transaction starts, which also guarantees
		// that grantList.get(0) below exists.
		if (grantList == null || grantList.isEmpty()) {
			throw new BimisException("-1", "授权信息不能为空！");
		}

		try {
			sysPrivDataDao.beginTransaction();
			for (SysPrivData sysPrivData : grantList) {
				// Existing records are updated with the flags exactly as given; only new records
				// get missing flags defaulted.
				if (sysPrivDataDao.isExist(sysPrivData)) {
					sysPrivDataDao.updateSysPrivData(sysPrivData);
				} else {
					//授权时若权限为空则置为0
					if (StringUtil.isNullOrEmpty(sysPrivData.getIsInsert())) {
						sysPrivData.setIsInsert("0");
					}
					if (StringUtil.isNullOrEmpty(sysPrivData.getIsRead())) {
						sysPrivData.setIsRead("0");
					}
					if (StringUtil.isNullOrEmpty(sysPrivData.getIsUpdate())) {
						sysPrivData.setIsUpdate("0");
					}
					if (StringUtil.isNullOrEmpty(sysPrivData.getIsDelete())) {
						sysPrivData.setIsDelete("0");
					}
					if (StringUtil.isNullOrEmpty(sysPrivData.getIsTransfer())) {
						sysPrivData.setIsTransfer("0");
					}
					if (StringUtil.isNullOrEmpty(sysPrivData.getIsShare())) {
						sysPrivData.setIsShare("0");
					}
					sysPrivDataDao.addSysPrivData(sysPrivData);
				}
			} 
			
			// Cleanup runs inside the same transaction, so a failure there also rolls back the
			// grants. Only the first item's roleId is set on the cleanup bean, so it covers that
			// one role.
			SysPrivData clearPrivData = new SysPrivData();
			clearPrivData.setRoleId(grantList.get(0).getRoleId());
			clearNullPriv(clearPrivData);
			
			sysPrivDataDao.commitTransaction();
		} catch (BimisException e) {
			sysPrivDataDao.rollbackTransaction();
			log.logError("授权数据实体错误！", e);
			throw new BimisException("-1", "授权失败！");
		} catch (RuntimeException e) {
			sysPrivDataDao.rollbackTransaction();
			throw e;
		}
	}

	
	/**
	 * 清除无用权限
	 * @param sysPrivData
	 * @throws BimisException
	 */
	public void clearNullPriv(SysPrivData sysPrivData) throws BimisException {
		// Delegates to the DAO; grant calls it with a bean that carries only a roleId.
		sysPrivDataDao.clearNullPriv(sysPrivData);
	}
	
	/** 
	 * 判断是否支持角色切换
	 * @return true|false
	 */
	public boolean switchRole() {
		// Stays "0" (off) when the parameter map, its switchrole entry or that entry's value is
		// missing or empty.
		String switchrole = "0";
		Map paraMap = ParameterService.getParaDataObj("switchrole");
		if (null != paraMap && !paraMap.isEmpty()) {
			SysParam para = (SysParam) paraMap.get("switchrole");
			if (null != para && !StringUtil.isNullOrEmpty(para.getParaValue())) {
				switchrole = para.getParaValue();
			} 
		}
		// For example, "1" or "yes" both turn switching on, since only the exact text "0" turns it
		// off.
		if("0".equals(switchrole)){
			return false;
		} else {
			//当switchrole不为0时，都视为支持session切换角色
			return true;
		}
	}
	
	     /** 
         * 根据部门ID或部门编码查询部门信息
         * @param deptid
         * @param deptcode
         * @return
         * @throws Exception
         */
	public Map<String, String> getDeptInfoByDeptId(Long deptid, String deptcode) throws java.lang.Exception{

		Map<String, String> deptInfo = new HashMap<String, String>();
		if(deptid == null && StringUtil.isNullOrEmpty(deptcode)){
			throw new java.lang.Exception("查询参数不能全为空！");
		} else {
			PcmcDept deptBean = null;
			// When both keys are given, deptid wins and deptcode is ignored.
			if(deptid != null){
				deptBean = new PublicCommonDao().findPcmcDeptById(deptid);
			} else if(!StringUtil.isNullOrEmpty(deptcode)){
				deptBean = new PublicCommonDao().findPcmcDeptByCode(deptcode);
			}
			// Only three fields are copied out, under the keys deptcode, orgseq and deptid.
			deptInfo.put("deptcode", deptBean.getDeptcode());

			deptInfo.put("orgseq", deptBean.getOrgseq());
			deptInfo.put("deptid", deptBean.getDeptid());
		}
		return deptInfo;
	}
	
	/**
	 * 根据实体编码获取当前用户的数据权限信息(系统管理员返回宽松权限)
	 * @param entityCode
	 * @return
	 */
	public List<Map<String, Object>> queryPrivDataByAssignee(String entityCode) {
		// There are two paths. A system administrator of the entity's system gets one map with
		// every flag at the ORG level; any other user gets the rows for their role or user code,
		// merged into one map. Any BimisException is logged and yields an empty list instead of an
		// exception.
		try {
			//查询系统管理员使用的宽松权限
			SysPrivEntity entity = new SysPrivEntity();
			entity.setEntityCode(entityCode);
			List<SysPrivEntity> entityList = new SysPrivEntityService()
			.querySysPrivEntityForList(entity);
			// If no entity matches the code, the admin test is skipped and control falls through
			// to the normal lookup.
			if (entityList == null || entityList.isEmpty()) {
			} else {
				// The first matching entity supplies the system code for the admin test and, for
				// admins, the base properties of the returned map.
				entity = entityList.get(0);
				boolean isSystemAdmin = new PublicCommonDao().isSystemAdmin(
						entity.getSystemCode(), UserAuthenticator
								.currentAuthenticator().getUser().getUserCode());
				if (isSystemAdmin) {//判断当前用户是否为系统管理员
					try {
						// PropertyUtils.describe turns the entity's readable bean properties into
						// a map, so an admin caller gets those properties alongside the six
						// overwritten flags.
						Map<String, Object> privMap = PropertyUtils
								.describe(entity);
						privMap.put(DataPrivType.isInsert.name(),
								DataPrivVal.ORG.getValue());
						privMap.put(DataPrivType.isRead.name(),
								DataPrivVal.ORG.getValue());
						privMap.put(DataPrivType.isUpdate.name(),
								DataPrivVal.ORG.getValue());
						privMap.put(DataPrivType.isDelete.name(),
								DataPrivVal.ORG.getValue());
						privMap.put(DataPrivType.isTransfer.name(),
								DataPrivVal.ORG.getValue());
						privMap.put(DataPrivType.isShare.name(),
								DataPrivVal.ORG.getValue());
						List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
						result.add(privMap);
						return result;
					} catch (Exception e) {
						log.logError("读取权限错误！", e);
					}
				}
			}

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("entityCode", entityCode);
			// With switching on, the DAO is keyed by the user's default role; otherwise it is
			// keyed by the user code. corpcode is passed in both cases.
			if (this.switchRole()) {
				param.put("switchRole", "yes");
				param.put("roleId", UserAuthenticator.currentAuthenticator()
						.getUser().getDefaultrole());
				param.put("corpcode", UserAuthenticator.currentAuthenticator()
				.getUser().getCorpcode());
			} else {
				param.put("switchRole", "no");
				param.put("userCode", UserAuthenticator.currentAuthenticator()
						.getUser().getUserCode());
				param.put("corpcode", UserAuthenticator.currentAuthenticator()
				.getUser().getCorpcode());
			}
			List<Map<String, Object>> result = sysPrivDataDao
					.queryPrivDataByAssignee(param);
			// When several rows come back, they are folded into one by mergePriv.
			return mergePriv(result);
		} catch (BimisException e) {
			log.logError("查询权限信息错误！", e);
			return new ArrayList<Map<String, Object>>();
		}

	}
	
	//合并权限
	private List<Map<String, Object>> mergePriv(List<Map<String, Object>> privList) {
		// Folds several rows into one by taking the widest value of each flag, where all data (4)
		// ranks above organisation (5). A null, empty or single-row list is returned as it is.
		// Example: two rows with isRead "1" and "3" give isRead "3".
		if (privList==null || privList.size()<2){
			return privList;
		}
		
		// Each maximum starts at UN_CHECK, so a flag that is null in every row comes out as
		// UN_CHECK.
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		String maxInsert = DataPrivVal.UN_CHECK.getValue();
		String maxRead = DataPrivVal.UN_CHECK.getValue();
		String maxUpdate = DataPrivVal.UN_CHECK.getValue();
		String maxDelete = DataPrivVal.UN_CHECK.getValue();
		String maxTransfer = DataPrivVal.UN_CHECK.getValue();
		String maxShare = DataPrivVal.UN_CHECK.getValue();
		
		for (Map<String, Object> privMap : privList) {
			Object tempInsert = privMap.get(DataPrivType.isInsert.name());
			Object tempRead = privMap.get(DataPrivType.isRead.name());
			Object tempUpdate = privMap.get(DataPrivType.isUpdate.name());
			Object tempDelete = privMap.get(DataPrivType.isDelete.name());
			Object tempTransfer = privMap.get(DataPrivType.isTransfer.name());
			Object tempShare = privMap.get(DataPrivType.isShare.name());
			
			// privRank parses each value as an integer, so every non-null flag must be numeric
			// text; the maximum keeps the original string, not its rank.
			if (tempInsert!=null && privRank(tempInsert.toString())>privRank(maxInsert)) maxInsert = tempInsert.toString();
			if (tempRead!=null && privRank(tempRead.toString())>privRank(maxRead)) maxRead = tempRead.toString();
			if (tempUpdate!=null && privRank(tempUpdate.toString())>privRank(maxUpdate)) maxUpdate = tempUpdate.toString();
			if (tempDelete!=null && privRank(tempDelete.toString())>privRank(maxDelete)) maxDelete = tempDelete.toString();
			if (tempTransfer!=null && privRank(tempTransfer.toString())>privRank(maxTransfer)) maxTransfer = tempTransfer.toString();
			if (tempShare!=null && privRank(tempShare.toString())>privRank(maxShare)) maxShare = tempShare.toString();
		}
		
		// The first row is reused as the result, so its other fields survive with the merged
		// flags, while the other rows' non-flag fields are dropped.
		Map<String, Object> maxPrivMap = privList.get(0);
		maxPrivMap.put(DataPrivType.isInsert.name(),maxInsert);
		maxPrivMap.put(DataPrivType.isRead.name(),maxRead);
		maxPrivMap.put(DataPrivType.isUpdate.name(),maxUpdate);
		maxPrivMap.put(DataPrivType.isDelete.name(),maxDelete);
		maxPrivMap.put(DataPrivType.isTransfer.name(),maxTransfer);
		maxPrivMap.put(DataPrivType.isShare.name(),maxShare);
		
		resultList.add(maxPrivMap);
		return resultList;
	}

	//权限级别排序：所有权限(4)高于机构(5)
	private static int privRank(String val) {
		// Only 4 is remapped, to 6, so the order becomes 0 < 1 < 2 < 3 < 5 < 4. Integer.valueOf
		// throws NumberFormatException on null or non-numeric text.
		int n = Integer.valueOf(val);
		return n == 4 ? 6 : n;
	}
	
	/**
	 * 根据查询要素获取数据的Owner信息
	 * @param param
	 * @return
	 */
	public Map<String, String> getDataOwnerAndDept(Map<String, Object> param) {
		// DAO errors are logged and turned into an empty map, which hasPriv reads as no owner
		// found.
		try {
			return sysPrivDataDao.getDataOwnerAndDept(param);
		} catch (BimisException e) {
			log.logError("查询数据的Owner和dept错误!", e);
			return new HashMap<String, String>();
		}
	}
	
	//owner或者分享判断
	public boolean hasOwnerOrSharePriv(Map<String, Object> privMap,
			String acttype, Map<String, String> pkvals,
			Map<String, String> currentUserDeptInfo) {
		//数据权限总开关,如果开关为关闭状态或当前用户为超级管理员，则所有数据进入判断时均有权限
		if (!isOpenDataPriv() || new PublicCommonDao().isSuperAdmin(UserAuthenticator.currentAuthenticator().getUser().getUserCode())) {
			return true;
		}
		try {
			boolean hasOwnerPriv = false;
			// First checks the user's own rights with an empty share owner, so hasPriv reads the
			// owner from the data table itself.
			hasOwnerPriv = this.hasDataPriv(privMap, acttype, pkvals, currentUserDeptInfo,"");
			if (hasOwnerPriv) {
				return true;
			}

			//权限判断为false，可能是因为本人的数据没有权限，那么需要判断分享出来的数据权限
			String userCode = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
			String corpcode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
			SysPrivShareService shareService = new SysPrivShareService();
			SysPrivShare sysPrivShare = new SysPrivShare();
			sysPrivShare.setCorpcode(corpcode);
			// privMap must contain entityCode; without it toString throws and the catch below
			// returns false.
			sysPrivShare.setEntityCode(privMap.get("entityCode").toString());
			sysPrivShare.setOwnerCode(userCode);
			sysPrivShare.setDbColumnPK(pkvals.get("pkval"));
			sysPrivShare.setDbColumnPKA(pkvals.get("pkvala"));
			sysPrivShare.setDbColumnPKB(pkvals.get("pkvalb"));
			sysPrivShare.setDbColumnPKC(pkvals.get("pkvalc"));
			sysPrivShare.setDbColumnPKD(pkvals.get("pkvald"));
			List<SysPrivShare> shareList = shareService.querySysPrivShareForList(sysPrivShare);
			if(shareList==null||shareList.isEmpty()){
				return false;
			}else
			{
				// Only the first share record counts. Its six flags overwrite those in privMap, so
				// the caller's map stays changed after this call.
				SysPrivShare share = shareList.get(0);
				privMap.put(DataPrivType.isInsert.name(),share.getIsInsert());
				privMap.put(DataPrivType.isRead.name(),share.getIsRead());
				privMap.put(DataPrivType.isUpdate.name(),share.getIsUpdate());
				privMap.put(DataPrivType.isDelete.name(),share.getIsDelete());
				privMap.put(DataPrivType.isTransfer.name(),share.getIsTransfer());
				privMap.put(DataPrivType.isShare.name(),share.getIsShare());
				// Passing the share's owner code makes hasPriv take ownership from that user's
				// record instead of the data row.
				boolean hasSharePriv = this.hasDataPriv(privMap, acttype, pkvals, currentUserDeptInfo,share.getOwnerCode());
				if(hasSharePriv){// 判断分享出来的数据权限
					return true;
				}else{
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception, including a missing map key, ends in false.
			log.logError("查询权限信息错误！", e);
			return false;
		}
	}
	
	/**
	 * 验证是否有相应数据权限
	 * @param privMap
	 * @param acttype
	 * @param pkvals
	 * @param currentUserDeptInfo
	 * @param shareOwnerCode 分享出去的数据权限
	 * @return
	 */
	public boolean hasDataPriv(Map<String, Object> privMap, String acttype,
			Map<String, String> pkvals, Map<String, String> currentUserDeptInfo,String shareOwnerCode) {
		
		// acttype is matched case-insensitively against ActionType names. add needs only the
		// insert flag, while update, delete with a key and share check their flag against the
		// target row. Any other action, or an exception such as a missing flag, returns false.
		try {
			//1.add,当前用户拥有本实体数据新增权限则可新增，否则无权限操作
			if (ActionType.add.name().equalsIgnoreCase(acttype)) {
				return hasAddPriv(privMap);
			}

			//2.update
			else if (ActionType.update.name().equalsIgnoreCase(acttype)) {
				String isUpdateVal = privMap.get(DataPrivType.isUpdate.name()).toString();
				return hasPriv(privMap, isUpdateVal, pkvals, currentUserDeptInfo, shareOwnerCode);
			}
			
			//3.delete
			else if (ActionType.delete.name().equalsIgnoreCase(acttype)) {
				String isDeleteVal = privMap.get(DataPrivType.isDelete.name()).toString();
				String pkval = pkvals.get("pkval");
				
				if(pkval==null){//没有主键值时校验的是批量删除权限数据,没有Owner一说，删除权限不为0即可进行批量删除
					if("0".equals(isDeleteVal)){
						return false;
					}else{
						return true;
					}
					
				}else{

					return hasPriv(privMap, isDeleteVal, pkvals, currentUserDeptInfo, shareOwnerCode);
				}
			}
			
			//4.share 从指定主键为索引的数据分享
			else if (ActionType.share.name().equalsIgnoreCase(acttype)) {
				String isShareVal = privMap.get(DataPrivType.isShare.name()).toString();
				return hasPriv(privMap, isShareVal, pkvals, currentUserDeptInfo, shareOwnerCode);
			}
			
			//其他操作
			else {
				return false;
			}
		} catch (Exception e) {
			log.logError("查询数据权限错误！", e);
			return false;
		}
	}
	
	//Add操作
	public boolean hasAddPriv(Map<String, Object> privMap){
		// Any insert value other than "0" grants, for example "1" or "5", with no owner test
		// because there is no row yet. A missing isInsert key makes toString throw
		// NullPointerException.
		String isInsertVal = privMap.get(DataPrivType.isInsert.name()).toString();
		if("0".equals(isInsertVal)){
			return false;
		}else{
			return true;
		}
	}
	
	//验证是否具有相关的权限
	private boolean hasPriv(Map<String, Object> privMap, String privVal,
			Map<String, String> pkvals, Map<String, String> currentUserDeptInfo,
			String shareOwnerCode) throws Exception {
		if ("0".equals(privVal)) {// 未控制：0
			return false;
		} else if ("4".equals(privVal)) {// 所有权限：4
			return true;
		}

		// Levels 1, 2, 3 and 5 need the target's owner; the level tests below run only once the
		// owner's user, department, orgseq and org codes are known.
		String usercode = UserAuthenticator.currentAuthenticator().getUser()
				.getUserCode();
		String corpcode = UserAuthenticator.currentAuthenticator().getUser()
				.getCorpcode();
		String orgcode = UserAuthenticator.currentAuthenticator().getUser().getOrgcode();

		String ownerUserCode = "";// 修改目标数据的owner信息
		String ownerDeptCode = "";
		String ownerDeptorgseq = "";
		String ownerOrgcode = "";

		// owner信息可以从查询接口来获取
		if (!StringUtil.isNullOrEmpty(shareOwnerCode)) {
			// For shared data, the owner is the first user record OrgService returns for the
			// sharing user in this corpcode. If none is found, all four values stay empty and the
			// blank check below returns false.
			Map<String, Object> shareParam = new HashMap<String, Object>();
			shareParam.put("usercode", shareOwnerCode);
			shareParam.put("corpcode", corpcode);

			List<Map<String, Object>> shareUserList = new OrgService()
					.queryUserByParam(shareParam);
			if (shareUserList != null && !shareUserList.isEmpty()) {
				Map<String, Object> userMap = shareUserList.get(0);
				// usercode, deptcode and orgseq must be present or toString throws; only orgcode
				// may be null and falls back to empty.
				ownerUserCode = userMap.get("usercode").toString();
				ownerDeptCode = userMap.get("deptcode").toString();
				ownerDeptorgseq = userMap.get("orgseq").toString();
				ownerOrgcode = userMap.get("orgcode") == null ? "" : userMap
						.get("orgcode").toString();

			}
		} else {
			Map<String, String> ownerInfo = null;

			Map<String, Object> param = new HashMap<String, Object>();

			// Table and column names from the privilege map are added to param only if they pass
			// the PublicValidateUtil name checks; a name that fails is simply left out.
			String dbTable = privMap.get("dbTable").toString();
			String dbColumnOwner = privMap.get("dbColumnOwner").toString();
			String dbColumnDept = privMap.get("dbColumnDept").toString();
			//注入问题校验
			if (PublicValidateUtil.isLegalDBTableName(dbTable))
				param.put("dbTable", dbTable);
			if (PublicValidateUtil.isLegalDBColumnName(dbColumnOwner))
				param.put("dbColumnOwner", dbColumnOwner);
			if (PublicValidateUtil.isLegalDBColumnName(dbColumnDept))
				param.put("dbColumnDept", dbColumnDept);
			param.put("corpcode", corpcode);

			// 获取主键相关信息
			this.parseQueryParam(param, privMap, pkvals);
			// 根据ID查询数据owner以及dept
			ownerInfo= this.getDataOwnerAndDept(param);
			// An empty map, including the one getDataOwnerAndDept returns after an error, means no
			// owner and so no permission.
			if (ownerInfo == null || ownerInfo.size() < 1) {
				return false;
			}
			ownerUserCode = ownerInfo.get("usercode").toString();
			ownerDeptCode = ownerInfo.get("deptcode").toString();
			ownerDeptorgseq = ownerInfo.get("orgseq").toString();
			ownerOrgcode = ownerInfo.get("orgcode") == null ? "" : ownerInfo
					.get("orgcode").toString();

		}

		// Owner user, department and orgseq must all be non-empty; orgcode may be empty and then
		// only matters for level 5.
		if(StringUtil.isNullOrEmpty(new String[] { ownerUserCode,
				ownerDeptCode, ownerDeptorgseq })){//当查询出来信息中有一个为空时，则判定数据为不正确数据
					return false;
				}
		
		if ("1".equals(privVal)) {
			// 控制到Owner：1,登录用户与数据Owner为同一人
			if (usercode.equals(ownerUserCode)) {
				return true;
			}
			return false;
		} else if ("2".equals(privVal)) {
			// 控制到MANAGER_DEPT：2,登录用户为数据Owner或者是经理岗
			if (usercode.equals(ownerUserCode)) {
				return true;
			} else {
				// The user's own department is added to the manager list, so data owned in that
				// department always passes. For example, a user in D1 with an owner in D1 gets
				// true even when queryManagerDeptcodes returns nothing.
				String currentUserDeptCode = currentUserDeptInfo.get("deptcode");
				//经理岗
				List<String> managerDeptcodes = new DepartmentPrivilegeServiceProvider()
						.queryManagerDeptcodes();
				if(managerDeptcodes == null)
					managerDeptcodes = new ArrayList<String>();
				
				if(!managerDeptcodes.contains(currentUserDeptCode))
				{
					managerDeptcodes.add(currentUserDeptCode);
				}
				
				if(managerDeptcodes.contains(ownerDeptCode))
				{
					return true;
				}
				return false;
			}
		} else if ("3".equals(privVal)) {
			// 控制到BELONGTO_DEPT：3：登录用户为数据Owner或者是部门经理岗或者是母部门经理岗
			if (usercode.equals(ownerUserCode)) {
				return true;
			} else {
				// Level 3 takes its list from queryGrantedPrivilegeData instead of
				// queryManagerDeptcodes, then also checks each segment of the owner's orgseq.
				String currentUserDeptCode = currentUserDeptInfo.get("deptcode");
				//部门经理岗
				List<String> managerDeptcodes = new DepartmentPrivilegeServiceProvider()
						.queryGrantedPrivilegeData();
				
				if(managerDeptcodes == null)
					managerDeptcodes = new ArrayList<String>();
				
				if(!managerDeptcodes.contains(currentUserDeptCode))
				{
					managerDeptcodes.add(currentUserDeptCode);
				}
					
				//母部门编码(可能为当前部门，母部门)
				if(managerDeptcodes.contains(ownerDeptCode)){
					return true;
				}
		
				if (!StringUtil.isNullOrEmpty(ownerDeptorgseq)) {
					// orgseq is split on dots, for example ".D1.D2" into "", "D1" and "D2". The
					// empty first part is skipped, and a match on any segment grants.
					String[] deptCodeArr = ownerDeptorgseq.split("\\.");
					for (String deptCode : deptCodeArr) {
						if (StringUtil.isNullOrEmpty(deptCode)) {// orgseq以点号头开始，数据第一个为空
							continue;
						}
						
						if(managerDeptcodes.contains(deptCode))
							return true;
					}
				}
			}
		} else if ("5".equals(privVal)) {
			// 控制到ORG：5,登录用户为数据Owner或者是本机构经理岗
			if (usercode.equals(ownerUserCode)) {
				return true;
			}

			// Level 5 refuses at once when the user has no org code, before any manager test.
			if(StringUtil.isNullOrEmpty(orgcode))
			{
				return false;
			}else{
				// Sharing the owner's org code grants; otherwise the same manager-department test
				// as level 2 applies.
				if(orgcode.equals(ownerOrgcode))
				{
					return true;	
				}else{
					//经理岗
					String currentUserDeptCode = currentUserDeptInfo.get("deptcode");
					List<String> managerDeptcodes = new DepartmentPrivilegeServiceProvider()
							.queryManagerDeptcodes();
					if(managerDeptcodes == null)
						managerDeptcodes = new ArrayList<String>();
					
					if(!managerDeptcodes.contains(currentUserDeptCode))
					{
						managerDeptcodes.add(currentUserDeptCode);
					}
					
					if(managerDeptcodes.contains(ownerDeptCode))
					{
						return true;
					}
				}
			}
		}
		
		// Reached by level 3 with no match and by any level value not handled above.
		return false;
	}

	/**
	 * 替换成正确的Query Param对象
	 * @param param
	 * @param privMap
	 * @param pkvals
	 * @throws Exception 
	 */
	private void parseQueryParam(Map<String, Object> param,
			Map<String, Object> privMap, Map<String, String> pkvals) throws Exception {
		/// 获取主键信息
		//主键1：
		String dbPKType = privMap.get("dbPKType").toString();
		// The main key value is converted into dbColumnPKVal before any name check. A missing
		// pkval throws from parseStringToDesObj, and a missing dbColumnPK entry throws
		// NullPointerException; callers catch both and return false.
		String dbColumnPK = privMap.get("dbColumnPK").toString();
		parseStringToDesObj(param, "dbColumnPKVal", dbPKType, pkvals.get("pkval"));
		
		// Both the column name and the type name must pass the column-name check, or neither goes
		// into param.
		if( PublicValidateUtil.isLegalDBColumnName(dbColumnPK) &&
				PublicValidateUtil.isLegalDBColumnName(dbPKType)){
			param.put("dbColumnPK", dbColumnPK);
			param.put("dbPKType", dbPKType);
		}
				
		//副主键,全部参数都不能为空
		String isComposite = privMap.get("isComposite").toString();
		// Secondary keys A to D are considered only when isComposite is exactly "1". Each key is
		// added on its own, and one whose value is empty or whose names fail the check is left
		// out.
		if("1".equals(isComposite)){
			//主键A
			String dbPKTypeA = privMap.get("dbPKTypeA") == null  ? "String": privMap.get("dbPKTypeA").toString();
			String pkvala = pkvals.get("pkvala");
			if(!StringUtil.isNullOrEmpty(new String[] { dbPKTypeA, pkvala })
					&& PublicValidateUtil.isLegalDBColumnName(String
							.valueOf(privMap.get("dbColumnPKA")))
					&& PublicValidateUtil.isLegalDBColumnName(dbPKTypeA)) {
				parseStringToDesObj(param, "dbColumnPKAVal", dbPKTypeA, pkvala);
				param.put("dbColumnPKA", privMap.get("dbColumnPKA"));
				param.put("dbPKTypeA", privMap.get("dbPKTypeA"));
			}
			//副主键B
			String dbPKTypeB = privMap.get("dbPKTypeB") == null  ? "String": privMap.get("dbPKTypeB").toString();
			String pkvalb = pkvals.get("pkvalb");
			if(!StringUtil.isNullOrEmpty(new String[] { dbPKTypeB, pkvalb })
					&& PublicValidateUtil.isLegalDBColumnName(String
							.valueOf(privMap.get("dbColumnPKB")))
					&& PublicValidateUtil.isLegalDBColumnName(dbPKTypeB)) {
				parseStringToDesObj(param, "dbColumnPKBVal", dbPKTypeB, pkvals.get("pkvalb"));
				param.put("dbColumnPKB", privMap.get("dbColumnPKB"));
				param.put("dbPKTypeB", privMap.get("dbPKTypeB"));
			}
			//副主键c
			String dbPKTypeC = privMap.get("dbPKTypeC") == null  ? "String": privMap.get("dbPKTypeC").toString();
			String pkvalc = pkvals.get("pkvalc");
			if(!StringUtil.isNullOrEmpty(new String[] { dbPKTypeC, pkvalc })
					&& PublicValidateUtil.isLegalDBColumnName(String
							.valueOf(privMap.get("dbColumnPKC")))
					&& PublicValidateUtil.isLegalDBColumnName(dbPKTypeC)) {
				parseStringToDesObj(param, "dbColumnPKCVal", dbPKTypeC, pkvalc);
				param.put("dbColumnPKC", privMap.get("dbColumnPKC"));
				param.put("dbPKTypeC", privMap.get("dbPKTypeC"));
			}
			//副主键D
			String dbPKTypeD = privMap.get("dbPKTypeD") == null  ? "String": privMap.get("dbPKTypeD").toString();
			String pkvald = pkvals.get("pkvald");
			if(!StringUtil.isNullOrEmpty(new String[] { dbPKTypeD, pkvald })
					&& PublicValidateUtil.isLegalDBColumnName(String
							.valueOf(privMap.get("dbColumnPKD")))
					&& PublicValidateUtil.isLegalDBColumnName(dbPKTypeD)) {
				parseStringToDesObj(param, "dbColumnPKDVal", dbPKTypeD, pkvald);
				param.put("dbColumnPKD", privMap.get("dbColumnPKD"));
				param.put("dbPKTypeD", privMap.get("dbPKTypeD"));
			}
		}
	}

	//请尽量不要使用预判类型的方式来完成数据类型转换，可以使用反射的形式来完成类型转换，因为需要查询的表后续会持续增加，预判类型难以维护
	// 数据转换为目标数据类型,暂时只支持数字、日期和字符串类型转换,如果要修改，就改这里代码！！！
	private void parseStringToDesObj(Map<String, Object> param,
			String paramName, String type, String val) throws Exception {
		
		// A null or empty value throws, so every key that reaches conversion must carry a value.
		if (StringUtil.isNullOrEmpty(val)) {
			throw new Exception("转换参数错误,待转换值不能为空！");
		} 
		
		// Only the exact type names BigDecimal and Date are converted; any other name, including
		// the String default, stores the text unchanged. Date keeps the first ten characters, so
		// shorter text throws StringIndexOutOfBoundsException.
		if ("BigDecimal".equals(type)) {
			// Parsing goes through Long, so only whole numbers in long range convert. For example,
			// "42" becomes 42, while "4.2" throws NumberFormatException.
			param.put(paramName, BigDecimal.valueOf(new Long(val).longValue()));
		} else if ("Date".equals(type)) {//如果出现其他情况，可以继续扩展
			//Oracle和Mysql的Date类型不相同，截取前10位日期字串，Mysql可自动转换成Timestamp去掉时间信息
			param.put(paramName, val.substring(0, 10));
		} else {
			//字符串等其他类型
			param.put(paramName, val);
		}
	}

	//数据权限总开关
	public static boolean isOpenDataPriv() {
		// Reads the isOpenDataPriv parameter the same way switchRole reads switchrole: a missing
		// map, entry or value leaves "0", which means off. The method is static, so it can be
		// called without an instance.
		String isOpenDataPriv = "0";
		Map paraMap = ParameterService.getParaDataObj("isOpenDataPriv");
		if (null != paraMap && !paraMap.isEmpty()) {
			SysParam para = (SysParam) paraMap.get("isOpenDataPriv");
			if (null != para && !StringUtil.isNullOrEmpty(para.getParaValue())) {
				isOpenDataPriv = para.getParaValue();
			} 
		}
		if("0".equals(isOpenDataPriv)){
			return false;
		} else {
			//当数据开关不为0时，都视为数据开关为开状态
			return true;
		}
	}
}
