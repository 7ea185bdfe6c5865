/*
 * Records and reads institution-initialization log entries under NAMESPACE: insert, update, a
 * paged query, an unpaged list query and an existence count. Insertion goes through a new
 * CommonDao made per call; every other method uses the instance's commonDao, which the transaction
 * methods begin, commit or roll back. Begin failures are only logged, while commit failures are
 * rethrown unchecked.
 */
package com.valbetor.funcpub.dao.initlog;

import com.valbetor.funcpub.pojo.corpinitlog.CorpInitLog;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CorpInitLogDao {

	private Log log = new Log(CorpInitLogDao.class);

	private static String NAMESPACE = "com.valbetor.funcpub.mybatis.public.corpinitlog.";

	private CommonDao commonDao = null;

	public CorpInitLogDao() {
		commonDao = new CommonDao();
	}

	public CorpInitLogDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * <p>注释:事务开启</p>
	 */
	public void beginTransaction() {
		// A BimisException on begin is logged and dropped, so later calls run whether or not a
		// transaction started.
		try {
			commonDao.beginTransaction();
		} catch (BimisException e) {
			log.logError("CorpInitLogDao 事务错误！", e);
		}
	}

	/**
	 * <p>注释:事务提交</p>
	 */
	public void commitTransaction() {
		// Commit failure is logged and rethrown as RuntimeException; callers should pair it with
		// rollback.
		try {
			commonDao.commitTransaction();
		} catch (BimisException e) {
			log.logError("CorpInitLogDao 事务错误！", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * <p>注释:事务回滚</p>
	 */
	public void rollback() {
		commonDao.rollBack();
	}

	/**
	 *
	 *插入机构系统初始化日志（使用独立的CommonDao）
	 *@param   corpInitLog
	 *
	 */
	public void insertCorpInitLog(CorpInitLog corpInitLog) throws BimisException {
		 // Writes through a fresh CommonDao rather than the commonDao field that this object's
		 // begin, commit and rollback act on.
		 new CommonDao().insertByNamedSql(NAMESPACE + "insertCorpInitLog",corpInitLog);
	}

	/**
	 *
	 * 查询机构系统初始化日志
	 *
	 * @param params
	 * @param pager
	 */
	public Element queryCorpInitLog(Map<String, Object> params, Element pager) {
		// The pager Element carries the paging settings, and the result Element holds one page of
		// matching log rows.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "queryCorpInitLoglistPage", pager, params);

	}

	/**
	 *
	 * 更新机构系统初始化日志
	 *
	 * @param corpInitLog
	 * @throws BimisException
	 */
	public void updateCorpInitLog(CorpInitLog corpInitLog) throws BimisException {
		commonDao.updateByNamedSql(NAMESPACE + "updateCorpInitLog", corpInitLog);

	}

	/**
	 *
	 * 查询机构系统初始化日志(判断是否存在)
	 *
	 * @param params
	 */
	public boolean existCorpInitLog(Map<String, Object> params) {
		// True when the count is at least one; the Integer is unboxed, so a null count would throw
		// NullPointerException.
		Integer count = (Integer) commonDao.getSqlSession().selectOne(NAMESPACE + "existInitLog", params);
		return count > 0;
	}
	/**
	*
	* 查询机构系统初始化日志(是否存在逻辑判断前查询)
	* @param params
	*/
	@SuppressWarnings("unchecked")
	public List<CorpInitLog> queryCorpInit(Map<String, Object> params) throws BimisException{
		// Runs the same statement as queryCorpInitLog but without a pager, returning every
		// matching row as a CorpInitLog.
		return (List<CorpInitLog>) commonDao.queryByNamedSqlForList(NAMESPACE + "queryCorpInitLoglistPage", params);
	}

}
