/*
 * Exposes role lookups and user-role assignment to callers. Each query builds a fresh PcmcRoleDao
 * per call and returns its result unchanged, so no DAO state or transaction carries over between
 * calls. grantRoleToUser runs its own CommonDao transaction, and isSwitchRole only reads the
 * switchrole system parameter.
 */
package com.valbetor.funcpub.portal.role.service;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.portal.role.dao.PcmcRoleDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public class PcmcRoleService {
	
	Log log=new Log(PcmcRoleService.class);
	
	/**
	 * 角色查询(带分页)
	 * @param params
	 * @param pager
	 * @return
	 * 过滤条件 角色名称
	 */
	public Element queryRoleByUserIdOrCode(Map<String, Object> params ,Element pager){
		return new PcmcRoleDao().queryRoleByUserIdOrCode(params ,pager);
	}
	
	/**
	 * 角色查询(不带分页)
	 * @param params
	 * @return
	 * @throws BimisException
	 * 过滤条件 角色名称
	 */
	public Element queryRoleByUserIdOrCode(Map<String, Object> params) throws BimisException{
		return new PcmcRoleDao().queryRoleByUserIdOrCode(params);
	}

	public List queryRoleByUserIdLike(Map<String, Object> params) throws BimisException{
		return new PcmcRoleDao().queryRoleByUserIdLike(params);
				
	}

	/**
	 * 将角色赋予用户
	 * @param userId
	 * @param roleids
	 * @throws BimisException
	 */
	@SuppressWarnings({ "unchecked"})
	public void grantRoleToUser(String userId,String roleids) throws BimisException  {
		// This replaces all of the user's roles: existing links are deleted first, then one row is
		// inserted for each id. An empty string leaves the user with no roles. Any exception
		// rolls the transaction back here.
		String[] roleidss = roleids.split(",");
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Parsed before the transaction starts, so a non-numeric userId fails with
		// NumberFormatException and nothing is deleted.
		param.put("userid", new BigDecimal(userId));
		CommonDao commonDao=new CommonDao();
		commonDao.beginTransaction();
		// Set only after the commit succeeds; the finally block uses it to roll back when the
		// delete, any insert or the commit itself threw, and then the exception propagates.
		boolean committed = false;
		try {
			commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.delRoleUserByUserId", param);
			if (roleidss.length > 0) {
				for (String roleid : roleidss) {
					// 空串表示不授予任何角色
					if (roleid.isEmpty()) {
						continue;
					}
					// The same map is reused for every row: userid stays, while userroleid and
					// roleid are overwritten, so each insert gets a new sequence value. For "3,,5"
					// rows are added for 3 and 5 only; an id with a space such as " 5" throws, and
					// the whole grant rolls back.
					param.put("userroleid",DBOprProxy.getNextSequenceNumber("pcmc_user_role"));
					param.put("roleid", new BigDecimal(roleid));
					commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.addRoleUser", param);
				}
			}
			commonDao.commitTransaction();
			committed = true;
		} finally {
			if (!committed) {
				commonDao.rollBack();
			}
		}
	}
	
	/**
	 * 根据角色id查询用户列表
	 * @param roleids
	 * @return
	 */
	@SuppressWarnings({"rawtypes"})
	public List<?> getUserListByRoleId(String roleids) {
		CommonDao commonDao=new CommonDao();
		List<String> roleidList = new ArrayList<String>();
		try {
			if(!StringUtil.isNullOrEmpty(roleids)){
				// A null or empty roleids leaves the list empty, and that empty list is still
				// passed to the query.
				Collections.addAll(roleidList, roleids.split(","));
			 }
			return commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.pcmcrole.getUserListByRoleId", roleidList);
		} catch (BimisException e) {
			// The failure is only logged, so callers receive null rather than an exception and
			// must check for it.
			log.logError("根据角色id查询用户列表失败");
		}
		return null;
	}
	/**
	 * 角色查询
	 * @param param
	 * @return
	 * @throws BimisException
	 * 过滤条件 角色名称
	 */
	public List<Map<String, Object>> queryRoleByParam(Map<String, Object> param) throws BimisException {
		if(param == null ) {
			param = new HashMap<String, Object>();
		}
		// The DAO sets the same corpcode again, so this line does not change what is sent.
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return new PcmcRoleDao().queryRoleByParam(param);
	}
	
	/**
	 * 是否支持多角色切换
	 * @return
	 */
	public static boolean isSwitchRole(){
		String switchrole = "0";
		Map paraMap = ParameterService.getParaDataObj("switchrole");
		if (paraMap != null && !paraMap.isEmpty()) {
			SysParam para = (SysParam) paraMap.get("switchrole");
			if (para != null && !StringUtil.isNullOrEmpty(para.getParaValue())) {
				switchrole = para.getParaValue();
			}
		}
		// A missing parameter, an empty value or "0" all give false; any other value, such as "1"
		// or "N", gives true.
		if("0".equals(switchrole)) {
			return false;
		}
		return true;
	}
}
