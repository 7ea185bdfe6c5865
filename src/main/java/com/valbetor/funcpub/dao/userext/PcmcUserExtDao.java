/*
 * Runs create, update, delete, exists and query statements for PcmcUserExt records in the
 * pcmc_user_ext namespace, with the same transaction pattern as the other DAOs. Begin errors are
 * only logged, while commit errors are rethrown unchecked. queryPcmcUserExt is overloaded: with a
 * pager it runs the paged list statement, and without one it runs the separate unpaged
 * queryUserExt statement.
 */
package com.valbetor.funcpub.dao.userext;

import com.valbetor.funcpub.pojo.userext.PcmcUserExt;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;

import org.jdom.Element;

public class PcmcUserExtDao {

	private CommonDao commonDao = null;
	private final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.pcmc_user_ext.";

	private Log log = new Log(PcmcUserExtDao.class);

	/**
	 * 构造函数
	 */
	public PcmcUserExtDao() {
		commonDao = new CommonDao();
	}

	/**
	 * 构造函数
	 * 
	 * @param commonDao
	 *            数据库操作
	 */
	public PcmcUserExtDao(final CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * 事务开始
	 */
	public void beginTransaction() {
		try {
			// A BimisException is logged and not rethrown, so the caller cannot tell that begin
			// failed.
			commonDao.beginTransaction();
		} catch (final BimisException e) {
			log.logError("PcmcUserExtDao事务错误！", e);
		}
	}

	/**
	 * 事务提交
	 */
	public void commitTrasaction() {
		// Commit errors are logged and rethrown unchecked, so callers learn the commit did not
		// happen.
		try {
			commonDao.commitTransaction();
		} catch (final BimisException e) {
			log.logError("PcmcUserExtDao事务错误！", e);
			throw new IllegalStateException("PcmcUserExtDao事务错误！", e);
		}
	}

	/**
	 * 事物错误回滚
	 */
	public void rollBack() {
		commonDao.rollBack();
	}

	public Element queryPcmcUserExt(final PcmcUserExt pcmcUserExt,
			final Element pager) {

		return commonDao.queryByNamedSqlWithPage(NAMESPACE
				+ "queryPcmcUserExtlistPage", pager, pcmcUserExt);
	}

	public List<PcmcUserExt> queryPcmcUserExtForList(
			final PcmcUserExt pcmcUserExt, final Element pager)
			throws BimisException {

		// Uses the same paged statement as queryPcmcUserExt, but maps rows to PcmcUserExt objects.
		return commonDao.queryByNamedSqlForListWithPage(NAMESPACE
				+ "queryPcmcUserExtlistPage", pager, pcmcUserExt);
	}

	public void addPcmcUserExt(final PcmcUserExt pcmcUserExt)
			throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "addPcmcUserExt", pcmcUserExt);
	}

	public void updatePcmcUserExt(final PcmcUserExt pcmcUserExt)
			throws BimisException {
		commonDao
				.updateByNamedSql(NAMESPACE + "updatePcmcUserExt", pcmcUserExt);
	}

	public void deletePcmcUserExt(final PcmcUserExt pcmcUserExt)
			throws BimisException {
		commonDao
				.deleteByNamedSql(NAMESPACE + "deletePcmcUserExt", pcmcUserExt);
	}

	public boolean isExist(final PcmcUserExt pcmcUserExt) {
		// Expects an Integer count from isExist; a null result fails on unboxing.
		final Integer count = (Integer) commonDao.getSqlSession().selectOne(
				NAMESPACE + "isExist", pcmcUserExt);
		return count.intValue() > 0;
	}

	public Element queryPcmcUserExt(final PcmcUserExt pcmcUserExt)
			throws BimisException {
		// Returns every row matched by queryUserExt, unpaged.
		return commonDao.queryByNamedSql(NAMESPACE + "queryUserExt",
				pcmcUserExt);
	}
}
