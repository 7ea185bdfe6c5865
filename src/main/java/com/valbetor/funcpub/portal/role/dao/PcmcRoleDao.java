/*
 * Runs the role queries as named MyBatis statements through the one CommonDao each instance
 * creates. Every query method first puts the current user's corpcode into its parameter map,
 * creating the map when it is null, so that value is always sent and replaces any corpcode the
 * caller set. The transaction methods only delegate to the same CommonDao, so begin, commit and
 * rollback apply to the statements run through this instance.
 */
package com.valbetor.funcpub.portal.role.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class PcmcRoleDao {
	private CommonDao commonDao = null;
	/**
	 * mybatis 查询命名空间
	 */
	private final String MYBATIS_NAMESPACE = "com.valbetor.funcpub" + ".mybatis.public.pcmcrole.";
	
	public PcmcRoleDao(){
		commonDao = new CommonDao();
		
	}
	public void beginTransaction() throws BimisException{
		commonDao.beginTransaction();
	}
	public void commitTransaction() throws BimisException{
		commonDao.commitTransaction();
	}
	public void rollbackTransaction(){
		commonDao.rollBack();
	}
	
	public List queryRoleByUserIdLike(Map<String, Object> params) throws BimisException {
		if(params == null ) {
			 params = new HashMap<String, Object>();
		}
		// Writes into the caller's map, so the caller sees corpcode added after the call; it
		// relies on UserAuthenticator having a current user.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return 	commonDao.queryByNamedSqlForList(MYBATIS_NAMESPACE + "queryRoleByUserIdLike", params);
	}
	
	/**
	 * 角色查询
	 * @param params
	 * @return
	 * @throws BimisException
	 * 过滤条件 角色名称
	 */
	public Element queryRoleByUserIdOrCode(Map<String, Object> params) throws BimisException {
		if(params == null ) {
			 params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return 	commonDao.queryByNamedSql(MYBATIS_NAMESPACE + "queryRoleByUserIdOrCode", params);
	}
	
	/**
	 * 动态分页查询角色名称
	 * @param params
	 * @param pager
	 * @return
	 */
	public Element queryRoleByUserIdOrCode(Map<String, Object> params ,Element pager) {
		if(params == null ) {
			 params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Uses the same statement as the unpaged overload, with paging driven by the pager
		// element.
		return 	commonDao.queryByNamedSqlWithPage(MYBATIS_NAMESPACE + "queryRoleByUserIdOrCode", pager ,params);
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
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return 	commonDao.queryByNamedSqlForList(MYBATIS_NAMESPACE + "queryPcmcRolelistPage", param);
	}
}
