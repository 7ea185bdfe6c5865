/*
 * Maintains the links between functions and pages: it adds and deletes links and lists existing
 * ones. It also lists pages that are not yet linked. Like the other DAOs, it delegates to one
 * CommonDao under a fixed namespace, adds no corpcode, and turns a null map into an empty one
 * everywhere it is checked.
 */
package com.valbetor.funcpub.portal.func.page.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SysFuncRelationshipDao {
	/**
	 * 使用JRAF组件的一些功能
	 */
	private Log log = new Log(SysFuncPageDao.class);
	private CommonDao commonDao;
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.sysfuncrelationship.";
	public SysFuncRelationshipDao() {
		commonDao = new CommonDao();
	}
	
	public SysFuncRelationshipDao(CommonDao commonDao) {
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
	
	
	public void addSysFuncRelationship(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		// The insert runs the statement "addPageRelationship", whose name differs from this
		// method's name.
		commonDao.insertByNamedSql(NAMESPACE + "addPageRelationship", param);
	}
	

	/**
	 * 查询功能模块关联表信息
	 * @return
	 */
	public Element querySysFuncRelationship(Element page, Map<String, Object> param) {
		if (param == null)
			param = new HashMap<String, Object>();
		// The result is a single Element holding the current page of link rows.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "querySysFuncRelationshiplistPage", page,
				param);
		
	}
	
	/**
	 * 查询未关联的子业务页面原始数据
	 * @param page
	 * @param param
	 * @return
	 */
	public List<Element> queryUnRelationPages(Element page,Map<String, Object> param) {
		if (param == null)
			param = new HashMap<String, Object>();
		// removeContent detaches all children of the paged result Element and returns them. The
		// caller gets the row elements alone, without the wrapper, and the wrapper is left empty.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "queryUnRelationPageslistPage", page,param).removeContent();
	}
	
	/**
	 * 删除功能模块关联表信息
	 * @param param
	 * @throws BimisException
	 */
	public void deleteSysFuncRelationship(Map<String, Object> param) throws BimisException{
		if(param==null)param = new HashMap<String, Object>();
		commonDao.deleteByNamedSql(NAMESPACE + "deleteSysFuncRelationship", param);

	}
	
	/**
	 * 批量删除功能模块关联表信息
	 * @param param
	 * @throws BimisException
	 */
	public void deleteSysFuncRelationships(Map<String, Object> param) throws BimisException{
		if(param==null)param = new HashMap<String, Object>();
		// The plural statement removes several links in one call, while the method above removes
		// one.
		commonDao.deleteByNamedSql(NAMESPACE + "deleteSysFuncRelationships", param);
		
	}
}
