/*
 * Creates, updates, queries and deletes function definitions, which are the URL records read back
 * as SysFuncPageNew. Every call goes through one CommonDao and one statement namespace. None of
 * the methods adds a corpcode, so any filtering comes only from what the caller puts in the map.
 * Transactions are bracketed with beginTransaction, commitTransaction and rollbackTransaction on
 * that same CommonDao.
 */
package com.valbetor.funcpub.portal.func.page.dao;

import com.valbetor.funcpub.portal.func.page.bean.SysFuncPageNew;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SysFuncPageDao {
	/**
	 * 使用JRAF组件的一些功能
	 */
	
	private CommonDao commonDao;
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.sysfuncpage.";
	public SysFuncPageDao() {
		commonDao = new CommonDao();
	}
	
	public SysFuncPageDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * Builds the CommonDao from an existing JrafSession so that this DAO runs inside that session.
	 */
	public SysFuncPageDao(JrafSession jfs) {
		this.commonDao = new CommonDao(jfs);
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
	
	
	public void addSysFuncPage(Map<String, Object> param) throws BimisException {
		// A null map becomes an empty one before it reaches the insert statement.
		if (param == null)
			param = new HashMap<String, Object>();
		commonDao.insertByNamedSql(NAMESPACE + "addSysFuncPage", param);
	}
	
	public void updateSysFuncPage(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		commonDao.updateByNamedSql(NAMESPACE + "updateSysFuncPage", param);
	}

	/**
	 * 分页查询页面信息
	 * @return
	 */
	public Element querySysFunclistPage(Element page, Map<String, Object> param) {
		if (param == null)
			param = new HashMap<String, Object>();
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "querySysFunclistPage", page,
				param);
		
	}
	
	/**
	 * 根据功能模块编号查询功能模块
	 * 
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public Element querySysFunc(Map<String, Object> param) throws BimisException {
		// Unlike the other query methods, this one does not replace a null param with an empty
		// map.
		return commonDao.queryByNamedSql(NAMESPACE + "querySysFunc", param);
	}
	public List<SysFuncPageNew> querySysFuncPageByParam(Map<String, Object> param) throws BimisException {
		if(param==null) param = new HashMap<String, Object>();
		// Reuses the paged statement id without a page Element, so every matching row comes back
		// as a list.
		return commonDao.queryByNamedSqlForList(NAMESPACE + "querySysFunclistPage", param);
		
	}
	
	/**
	 * 查询功能模块页面信息
	 * 
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public Element getSysFuncPage(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		return commonDao.queryByNamedSql(NAMESPACE + "getSysFuncPage", param);
	}
	
	/**
	 * 根据功能模块页面编号删除数据
	 * 
	 * @throws BimisException
	 */
	public void deleteFuncPageByCode(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		// The method is named deleteFuncPageByCode, but the statement it runs is
		// "deleteSysFuncPage".
		commonDao.deleteByNamedSql(NAMESPACE + "deleteSysFuncPage", param);
	}
	
	/**
	 * 批量删除页面功能
	 * 
	 * @param param
	 * @throws BimisException
	 */
	public void deleteFuncPageBatch(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		// The batch statement takes its set of codes from param, in whatever form the mapping
		// expects.
		commonDao.deleteByNamedSql(NAMESPACE + "deleteSysFuncPageBatch", param);
	}
	
}
