/*
 * Runs statements of one named namespace through CommonDao for function method rows. Every data
 * method first replaces a null map with an empty one, then puts the current user's corpcode into
 * it, so every statement receives that key. The caller's map is changed in place. The transaction
 * methods delegate to the held CommonDao, so a service sharing that CommonDao controls commit and
 * rollback for all of them.
 */
package com.valbetor.funcpub.portal.func.method.dao;

import com.valbetor.funcpub.portal.func.method.bean.SysFuncMethod;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FuncMethodDao {
	private Log log = new Log(FuncMethodDao.class);
	private CommonDao commonDao;
	/**
	 * Statement ids are this prefix plus a name, and the trailing dot gives ids such as
	 * "...funcmethod.addFuncMethod".
	 */
	private final static String NAMESPACE = "com.valbetor.funcpub.mybatis.public.funcmethod.";
	
	/**
	 * Creates its own CommonDao, so its transactions are separate from any other DAO's.
	 */
	public FuncMethodDao(){
		commonDao = new CommonDao();
	}
	
	/**
	 * Shares the caller's CommonDao, so begin, commit and rollback here also cover work done by
	 * other services built on it.
	 */
	public FuncMethodDao(CommonDao commonDao){
		this.commonDao = commonDao;
	}
	
	public void beginTransaction() throws BimisException{		
		commonDao.beginTransaction();
	}
	
	public void commitTransaction () throws BimisException{
		commonDao.commitTransaction();
	}
	
	public void rollbackTransaction(){
		commonDao.rollBack();
	}

	/**
	 * 新增系统功能点
	 * @param param
	 */
	public void addFuncMethod(Map<String, Object> param) throws BimisException{
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		// put replaces any corpcode the request carried with the authenticated user's value.
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.insertByNamedSql(NAMESPACE + "addFuncMethod", param);
	}
	
	/**
	 * 修改系统功能点
	 * @param param
	 */
	public void updateFuncMethod(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.insertByNamedSql(NAMESPACE + "updateFuncMethod", param);
	}
	
	/**
	 * 查询系统功能点
	 * @param param
	 */
	public Element queryFuncMethod(Element page, Map<String, Object> param) {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// The page element is handed to the paged query, and the rows come back wrapped in one
		// Element.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "queryFuncMethodlistPage", page, param);
	}
	
	/**
	 * 查询系统功能点
	 * @param param
	 * @return
	 */
	public List<SysFuncMethod> queryFuncMethodByParam(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Uses the same statement id as the paged query but asks CommonDao for a plain list.
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryFuncMethodlistPage", param);
	}
	
	/**
	 * 判断功能点是否已经存在
	 * @param param
	 * @return
	 */
	public boolean existFuncMethod(Map<String, Object> param) {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Goes straight to the SqlSession instead of a CommonDao wrapper. The single result is
		// cast to Integer, and any count of 1 or more means the code exists.
		Integer count = (Integer)commonDao.getSqlSession().selectOne(NAMESPACE + "existFuncMethod", param);
		return count > 0;
	}
	
	public Element getFuncMethod(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return commonDao.queryByNamedSql(NAMESPACE + "getFuncMethod", param);
	}
	
	public void deleteFuncMethod(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.deleteByNamedSql(NAMESPACE + "deleteFuncMethod", param);
	}
	
	public void deleteFuncMethodUnderPages(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.deleteByNamedSql(NAMESPACE + "deleteFuncMethodUnderPages", param);
	}
	
	public void deleteFuncMethodUnderMenus(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.deleteByNamedSql(NAMESPACE + "deleteFuncMethodUnderMenus", param);
	}
	
	/**
	 * Returns rows as maps, and FuncMethodService reads the methodCode, methodName and roleId keys
	 * from them.
	 */
	public List<Map<String, Object>> queryFuncMethodByParamWidthRoleId(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryFuncMethodByParamWidthRoleId", param);
	}
}
