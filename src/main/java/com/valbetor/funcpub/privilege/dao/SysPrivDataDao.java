/*
 * Maps SysPrivData records and related privilege lookups onto named MyBatis statements, delegating
 * all execution to a CommonDao. Queries come in three shapes: an XML Element, an Element for one
 * page when an Element pager is passed, and a List of beans. Writes are single insert, update and
 * delete calls, and isExist counts matches. Unlike PrivilegeDao, nothing here adds corpcode, so
 * whatever the statements need must be on the bean or map passed in.
 */
package com.valbetor.funcpub.privilege.dao;

import com.valbetor.funcpub.privilege.bean.SysPrivData;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SysPrivDataDao {
	private Log log = new Log(SysPrivDataDao.class);
	private CommonDao commonDao;
	
	/**
	 * Prefix for every statement id here except the owner lookup in getDataOwnerAndDept.
	 */
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.sys_priv_data.public.";

	/**
	 * constructor
	 */
	public SysPrivDataDao() {
		// Creates a private CommonDao, so transactions begun here are not shared with other DAOs.
		commonDao = new CommonDao();
	}

	/**
	 * constructor
	 * 
	 * @param session
	 */
	public SysPrivDataDao(JrafSession session) {
		// Builds the CommonDao on the given JrafSession instead of a default one.
		commonDao = new CommonDao(session);
	}

	/**
	 * constructor
	 * 
	 * @param commonDao
	 */
	public SysPrivDataDao(CommonDao commonDao) {
		// Shares an existing CommonDao, so this DAO's transaction calls act on that same instance.
		this.commonDao = commonDao;
	}

	/**
	 * start transaction
	 * 
	 * @throws BimisException
	 */
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}

	/**
	 * commit transaction
	 * 
	 * @throws BimisException
	 */
	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}

	/**
	 * rollback transaction
	 */
	public void rollbackTransaction() {
		commonDao.rollBack();
	}
	
	/**
	 * 查询sysPrivData
	 * 
	 * @param sysPrivData
	 * @return Element
	 * @throws BimisException 
	 */
	public Element querySysPrivData(SysPrivData sysPrivData) throws BimisException {
		// Runs the listPage statement without paging and returns the result as one XML Element.
		return commonDao.queryByNamedSql(NAMESPACE + "querySysPrivDatalistPage",sysPrivData);
	}
	
	/**
	 * 查询sysPrivData
	 * 
	 * @param sysPrivData
	 * @param pager
	 * @return Element
	 * @throws BimisException 
	 */
	public Element querySysPrivData(SysPrivData sysPrivData,Element pager) throws BimisException {
		// Takes the page description as a ready-made Element, like the one
		// PagerUtil.createPageElement builds in PrivilegeDao, and passes it to the paged query.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "querySysPrivDatalistPage",pager,sysPrivData);
	}
	
	/**
	 * 查询sysPrivData
	 * 
	 * @param sysPrivData
	 * @return List<SysPrivData>
	 * @throws BimisException 
	 */
	public List<SysPrivData> querySysPrivDataForList(SysPrivData sysPrivData) throws BimisException {
		// Same statement as querySysPrivData, returned as beans instead of an Element.
		return commonDao.queryByNamedSqlForList(NAMESPACE + "querySysPrivDatalistPage",sysPrivData);
	}

	/**
	 * 添加sysPrivData
	 * 
	 * @param sysPrivData
	 * @throws BimisException 
	 */
	public void addSysPrivData(SysPrivData sysPrivData) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "addSysPrivData", sysPrivData);
	}

	/**
	 * 删除sysPrivData
	 * 
	 * @param sysPrivData
	 * @throws BimisException 
	 */
	public void deleteSysPrivData(SysPrivData sysPrivData) throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE + "deleteSysPrivData", sysPrivData);
	}
	
	/**
	 * 判断sysPrivData是否存在
	 * 
	 * @param sysPrivData
	 */
	public boolean isExist(SysPrivData sysPrivData) {
		// The count is cast to Integer, and a count above zero means a matching record exists.
		Integer result =  (Integer) commonDao.getSqlSession().selectOne(NAMESPACE + "isExist", sysPrivData);
		return result > 0;
	}
	
	/**
	 * 更新sysPrivData
	 * 
	 * @param sysPrivData
	 * @throws BimisException 
	 */
	public void updateSysPrivData(SysPrivData sysPrivData) throws BimisException {
		commonDao.updateByNamedSql(NAMESPACE + "updateSysPrivData", sysPrivData);
	}
	
	/**
	 * 查询sysPriv权限信息
	 * 
	 * @param param
	 * @return
	 */
	public Element queryPrivInfo(Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSql(NAMESPACE + "queryPrivInfolistPage", param);
	}

	/**
	 * 查询sysPriv权限信息
	 * 
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> queryPrivDataByAssignee(Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryPrivDataByAssignee", param);
	}
	
	/**
	 * 查询所属人信息
	 * 
	 * @param param
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getDataOwnerAndDept(Map<String, Object> param) throws BimisException {
		// Uses a statement in the data_priv namespace rather than NAMESPACE, and casts the single
		// row to a string-valued map without a type check.
		return (Map<String, String>)commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.data_priv.getDataOwnerAndDept", param);
	}
	
	/**
	 * 查询sysPriv权限信息
	 * 
	 * @param param
	 * @param pager
	 * @return
	 */
	public Element queryPrivInfo(Map<String, Object> param, Element pager) throws BimisException {
		// Paged form of queryPrivInfo, with the page given as an Element.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "queryPrivInfolistPage", pager, param);
	}
	
	/**
	 * 删除sysPrivData
	 * 
	 * @param sysPrivData
	 * @throws BimisException 
	 */
	public void clearNullPriv(SysPrivData sysPrivData) throws BimisException {
		// Delete through the clearNullPriv statement, which chooses its rows from the given
		// SysPrivData.
		commonDao.deleteByNamedSql(NAMESPACE + "clearNullPriv", sysPrivData);
	}
	
}
