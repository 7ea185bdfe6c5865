/*
 * Wraps a CommonDao to read institution-initialization configuration and status through named
 * statements, and passes its transaction calls through. The CommonDao chosen at construction
 * serves every method, so callers sharing a transaction pass in the same instance. Statement names
 * are used bare, with no namespace prefix.
 */
package com.valbetor.funcpub.dao.corpinit;

import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>
 * MODULE 机构初始化的一些方法
 * </p>
 */
public class CorpInitDao {
	private Log log = new Log(CorpInitDao.class);
	private final String NAMESPACE = "";
	private CommonDao commonDao = null;
	public CorpInitDao(){
		commonDao = new CommonDao();
	}
	public CorpInitDao(CommonDao commonDao){
		this.commonDao = commonDao;
	}
	/**
	 * A BimisException here is only logged, not rethrown, so the caller carries on whether or not
	 * the transaction began.
	 */
	public void beginTransaction() {
		try {
			commonDao.beginTransaction();
		} catch (BimisException e) {
			log.logError("CorpInitDao 事务错误！", e);
		}
	}
	/**
	 * A commit failure is logged and rethrown unchecked, so callers need no throws clause but
	 * should roll back when it surfaces.
	 */
	public void commitTransaction() {
		try {
			commonDao.commitTransaction();
		} catch (BimisException e) {
			log.logError("CorpInitDao 事务错误！", e);
			throw new RuntimeException(e);
		}
	}
	public void rollback() {
		commonDao.rollBack();
	}

	/**
	 *
	 * 系统初始化根据ID查询配置表数据
	 *
	 * @param params
	 */
	public SysInitFunction getInitFunctionById(Map<String, Object> params) {
		// Bypasses CommonDao's helpers and calls the SqlSession directly, casting the single
		// matching row to SysInitFunction.
		return (SysInitFunction) commonDao.getSqlSession().selectOne("queryCorpInitConfiglistPage", params);
	}

	/**
	 *
	 * 查询机构初始化状态
	 *
	 * @param params
	 * @throws BimisException
	 */
	public Element queryCorpInitConfig(Map<String, Object> params) throws BimisException {
		// Runs the same statement as queryCorpInitStatusList; only the result form differs, a JDOM
		// Element here instead of a typed list.
		return commonDao.queryByNamedSql("queryCorpInitStatuslistPage", params);
	}

	/**
	 *
	 * 查询机构初始化状态列表
	 *
	 * @param params
	 * @throws BimisException
	 */
	public List<SysInitFunction> queryCorpInitStatusList(Map<String, Object> params) throws BimisException {
		return commonDao.queryByNamedSqlForList("queryCorpInitStatuslistPage", params);
	}

}
