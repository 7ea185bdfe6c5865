/*
 * Data-access wrapper for share records that turns each call into a named mapped statement, built
 * by prefixing NAMESPACE to a statement name and passing the bean or map as the parameter. Every
 * method goes through one held CommonDao, so the transaction methods and the query and write
 * methods work on the same object. The three bean query methods all run the single listPage
 * statement and differ only in paging and result shape.
 */
package com.valbetor.funcpub.privilege.dao;

import com.valbetor.funcpub.privilege.bean.SysPrivShare;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>Class SysPrivShareDao</p>
 */
public class SysPrivShareDao {
	private Log log = new Log(SysPrivShareDao.class);
	/**
	 * Set once by a constructor and shared by every method; never reassigned afterwards.
	 */
	private CommonDao commonDao;
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.sys_priv_share.public.";
	public SysPrivShareDao() {
		commonDao = new CommonDao();
	}
	/**
	 * Builds a fresh CommonDao from the given session rather than taking one ready-made.
	 */
	public SysPrivShareDao(JrafSession jrafSession) {
		commonDao = new CommonDao(jrafSession);
	}
	public SysPrivShareDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	/**
	 * These three only delegate, acting on the same commonDao that the other methods use.
	 */
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}
	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}
	public void rollbackTransaction() {
		commonDao.rollBack();
	}
	
	/**
	 * querySysPrivSharelistPage
	 * @param sysPrivShare
	 * @return
	 * @throws BimisException
	 */
	public Element querySysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		return commonDao.queryByNamedSql(NAMESPACE + "querySysPrivSharelistPage", sysPrivShare);
	}
	
	/**
	 * querySysPrivSharelistPage
	 * @param sysPrivShare
	 * @param pager
	 * @return
	 */
	public Element querySysPrivShare(SysPrivShare sysPrivShare, Element pager)  {
		// Same statement as the single-argument overload, with the pager Element passed alongside
		// the bean.
		return  commonDao.queryByNamedSqlWithPage(NAMESPACE + "querySysPrivSharelistPage", pager, sysPrivShare);
	}
	
	/**
	 * 获取数据权限共享列表 
	 * @param param
	 * @param pager
	 * @return
	 */
	public Element querySysPrivShareMap(Map<String,Object> param,Element pager)  {
		// Uses its own full statement id instead of NAMESPACE and takes a plain map of parameters
		// rather than a SysPrivShare.
		return  commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.data_priv.querySysPrivShareMaplistPage", pager, param);
	}
	
	/**
	 * querySysPrivShareForList
	 * @param sysPrivShare
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<SysPrivShare> querySysPrivShareForList(SysPrivShare sysPrivShare) throws BimisException {
		return (List<SysPrivShare>) commonDao.queryByNamedSqlForList(NAMESPACE + "querySysPrivSharelistPage", sysPrivShare);
	}

	/**
	 * addSysPrivShare
	 * @param sysPrivShare
	 * @throws BimisException
	 */
	public void addSysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "addSysPrivShare", sysPrivShare);
	}

	
	
	/**
	 * deleteSysPrivShare
	 * @param sysPrivShare
	 * @throws BimisException
	 */
	public void deleteSysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE + "deleteSysPrivShare", sysPrivShare);
	}
	

	/**
	 * isExist
	 * @param sysPrivShare
	 * @return
	 */
	public boolean isExist(SysPrivShare sysPrivShare){
		// Calls selectOne on the session directly and casts the row count to Integer.
		Integer count = (Integer) commonDao.getSqlSession().selectOne(NAMESPACE +"isExist",sysPrivShare);
		// A count of 0 gives false, while 1 or 2 gives true.
		return count.intValue() > 0;
	}

	/**
	 * updateSysPrivShare
	 * @param sysPrivShare
	 * @throws BimisException
	 */
	public void updateSysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		commonDao.updateByNamedSql(NAMESPACE +"updateSysPrivShare",sysPrivShare);
	}
}
