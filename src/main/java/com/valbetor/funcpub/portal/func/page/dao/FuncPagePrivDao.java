/*
 * Stores, removes and reads function-page access rights through mapped statements in its own
 * namespace. Unlike FuncPageDao, it adds no corpcode and does no null checks, so callers must
 * supply the complete parameter map. The transaction methods delegate to the same CommonDao the
 * statements use.
 */
package com.valbetor.funcpub.portal.func.page.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.Map;

import org.jdom.Element;

public class FuncPagePrivDao {
	/**
	 * 使用JRAF组件的一些功能
	 */
	private Log log = new Log(FuncPagePrivDao.class);
	private CommonDao commonDao;
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.funcpagepriv.";
	public FuncPagePrivDao() {
		commonDao = new CommonDao();
	}
	
	/**
	 * Sharing a CommonDao puts privilege changes in the same transaction as page changes made
	 * through that object.
	 */
	public FuncPagePrivDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * 开始事物
	 * 
	 * @throws BimisException
	 */
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}

	/**
	 * 提交事物
	 * 
	 * @throws BimisException
	 */
	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}

	/**
	 * 回滚
	 */
	public void rollbackTransaction() {
		commonDao.rollBack();
	}
	
	/**
	 * 新增功能访问权限
	 * @param param
	 * @throws BimisException
	 */
	public void addFuncPagePriv(Map<String, Object> param) throws BimisException {
		// param goes to the statement exactly as given, so any scoping keys must already be in it.
		commonDao.insertByNamedSql(NAMESPACE + "addFuncPagePriv", param);
	}
	
	/**
	 * 删除功能访问权限
	 * @param param
	 * @throws BimisException
	 */
	public void deleteFuncPagePriv(Map<String, Object> param) throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE + "deleteFuncPagePriv", param);
	}
	
	/**
	 * 查询功能访问权限
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public Element queryFuncPagePriv(Map<String, Object> param) throws BimisException {
		// Returns the matching privilege rows wrapped in a single Element.
		return commonDao.queryByNamedSql(NAMESPACE + "queryFuncPagePriv", param);
	}
}
