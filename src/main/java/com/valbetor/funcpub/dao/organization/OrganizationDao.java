/*
 * Runs create, update, delete, exists and query statements for Organization records in the
 * organization namespace, on a CommonDao that is created, injected or built from a JrafSession.
 * Callers bracket writes with beginTransaction, commitTrasaction and rollBack. A failed begin is
 * only logged and not thrown, while a failed commit is rethrown as IllegalStateException. All
 * three query methods run the same querylistPage statement and differ only in paging and result
 * shape.
 */
package com.valbetor.funcpub.dao.organization;

import com.valbetor.funcpub.pojo.organization.Organization;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;

import java.util.List;

import org.jdom.Element;

public class OrganizationDao {

	private CommonDao commonDao = null;
	private final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.organization.";

	private Log log = new Log(OrganizationDao.class);

	/**
	 * 构造函数
	 */
	public OrganizationDao() {
		commonDao = new CommonDao();
	}

	/**
	 * 构造函数
	 * 
	 * @param commonDao
	 *            数据库操作
	 */
	public OrganizationDao(final CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public OrganizationDao(final JrafSession session) {
		// Wraps the given session in a new CommonDao, which every method of this DAO then uses.
		this.commonDao = new CommonDao(session);
	}

	/**
	 * 事务开始
	 */
	public void beginTransaction() {
		try {
			// A BimisException here is logged and swallowed, so this method returns normally even
			// when no transaction was started.
			commonDao.beginTransaction();
		} catch (final BimisException e) {
			log.logError("OrganizationDao事务错误！", e);
		}
	}

	/**
	 * 事务提交
	 */
	public void commitTrasaction() {
		// Commit errors are logged and rethrown unchecked, so a caller sees when the commit did not
		// happen.
		try {
			commonDao.commitTransaction();
		} catch (final BimisException e) {
			log.logError("OrganizationDao事务错误！", e);
			throw new IllegalStateException("OrganizationDao事务错误！", e);
		}
	}

	/**
	 * 事物错误回滚
	 */
	public void rollBack() {
		commonDao.rollBack();
	}

	public Element query(final Organization organization, final Element pager) {

		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "querylistPage",
				pager, organization);
	}

	public Element queryExport(final Organization organization,
			final Element pager) throws BimisException {

		// The pager argument is ignored, so this runs the paged statement without paging and
		// returns every matching row.
		return commonDao.queryByNamedSql(NAMESPACE + "querylistPage",
				organization);

	}

	public List<Organization> queryForList(final Organization organization,
			final Element pager) throws BimisException {

		// Same statement and paging as query, but the rows come back as Organization objects
		// instead of an Element.
		return commonDao.queryByNamedSqlForListWithPage(
				NAMESPACE + "querylistPage", pager, organization);
	}

	public void add(final Organization organization) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "add", organization);
	}

	public void update(final Organization organization) throws BimisException {
		commonDao.updateByNamedSql(NAMESPACE + "update", organization);
	}

	public void delete(final Organization organization) throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE + "delete", organization);
	}

	public boolean isExist(final Organization Organization) {
		// The isExist statement must return an Integer count; a null result would throw
		// NullPointerException on unboxing at the next line.
		final Integer count = (Integer) commonDao.getSqlSession().selectOne(
				NAMESPACE + "isExist", Organization);
		// Any count above zero means at least one matching organization exists.
		return count.intValue() > 0;
	}
}
