/*
 * Stand-in for the maker's framework (jraf): the data access object every actor gets. MyBatis named
 * statements (plain and paged: a paged query counts the statement's rows and reads one page of
 * them), transactions of its JrafSession, and Hibernate (HQL, named queries, get and save).
 */
package com.valbetor.jraf.db;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.hibernate.Query;
import org.hibernate.Session;
import org.jdom.Element;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CommonDao {
	private final JrafSession jrafSession;
	private int recordCount;
	private int pageSize;
	private int pageNo = 1;

	public CommonDao() {
		this(JrafSession.getCurrentRootSession());
	}

	public CommonDao(JrafSession jrafSession) {
		this.jrafSession = jrafSession == null ? JrafSession.getCurrentRootSession() : jrafSession;
	}

	public JrafSqlSession getSqlSession() {
		return JrafSqlSession.wrap(jrafSession.getSqlsession());
	}

	public Session getSession() {
		return jrafSession.getSession();
	}

	// ---- transactions ----
	public void beginTransaction() throws BimisException {
		jrafSession.beginTransaction();
	}

	public void commitTransaction() throws BimisException {
		jrafSession.commitTransaction();
	}

	public void rollBack() throws BimisException {
		jrafSession.rollbackTransaction();
	}

	// ---- MyBatis ----
	/** A raw list, as callers both assign it and cast it to their element type. */
	@SuppressWarnings("rawtypes")
	public List queryByNamedSqlForList(String id, Object param) throws BimisException {
		try {
			return getSqlSession().selectList(id, param);
		} catch (Exception e) {
			throw new BimisException(id, e);
		}
	}

	/** The rows as a Data element of Record elements. */
	public Element queryByNamedSql(String id, Object param) throws BimisException {
		return XmlUtil.createDataObjectElement(queryByNamedSqlForList(id, param));
	}

	/**
	 * One page of the rows: the page is read from the page element (PageNo, PageSize); with no
	 * page size every row is read. The counts are kept for getRecordCount, getPageSize, getPageNo.
	 */
	public List queryByNamedSqlForListWithPage(String id, Element pageInfo, Object param) throws BimisException {
		Integer no = pageInfo == null ? null : StringUtil.asInteger(pageInfo.getChildTextTrim("PageNo"));
		Integer size = pageInfo == null ? null : StringUtil.asInteger(pageInfo.getChildTextTrim("PageSize"));
		pageNo = no == null || no < 1 ? 1 : no;
		pageSize = size == null || size < 0 ? 0 : size;
		try {
			recordCount = count(id, param);
			if (pageSize == 0) return getSqlSession().selectList(id, param);
			return getSqlSession().selectList(id, param, new RowBounds((pageNo - 1) * pageSize, pageSize));
		} catch (Exception e) {
			throw new BimisException(id, e);
		}
	}

	/** The page's rows as Record elements followed by a PageInfo element. */
	public Element queryByNamedSqlWithPage(String id, Element pageInfo, Object param) throws BimisException {
		List<?> rows = queryByNamedSqlForListWithPage(id, pageInfo, param);
		return XmlUtil.createDataObjectElementWithPage(rows, recordCount, pageSize, pageNo);
	}

	private int count(String id, Object param) throws Exception {
		MappedStatement ms = getSqlSession().getConfiguration().getMappedStatement(id);
		BoundSql bound = ms.getBoundSql(param);
		PreparedStatement ps = jrafSession.getConnection().prepareStatement("select count(*) from (" + DataPrivInterceptor.filter(bound.getSql()) + ") jraf_count");
		try {
			new DefaultParameterHandler(ms, param, bound).setParameters(ps);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			ps.close();
		}
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int insertByNamedSql(String id, Object param) throws BimisException {
		try {
			return getSqlSession().insert(id, param);
		} catch (Exception e) {
			throw new BimisException(id, e);
		}
	}

	public int updateByNamedSql(String id, Object param) throws BimisException {
		try {
			return getSqlSession().update(id, param);
		} catch (Exception e) {
			throw new BimisException(id, e);
		}
	}

	public int deleteByNamedSql(String id, Object param) throws BimisException {
		try {
			return getSqlSession().delete(id, param);
		} catch (Exception e) {
			throw new BimisException(id, e);
		}
	}

	public Element createDataObjectElement(Object rows) throws BimisException {
		return XmlUtil.createDataObjectElement(rows);
	}

	public Element createDataObjectElementWithPage(Object rows, int recordCount, int pageSize, int pageNo) throws BimisException {
		return XmlUtil.createDataObjectElementWithPage(rows, recordCount, pageSize, pageNo);
	}

	// ---- Hibernate ----
	public Object getById(Class clazz, Serializable id) throws BimisException {
		try {
			return getSession().get(clazz, id);
		} catch (Exception e) {
			throw new BimisException("getById", e);
		}
	}

	public void save(Object entity) throws BimisException {
		try {
			getSession().save(entity);
			getSession().flush();
		} catch (Exception e) {
			throw new BimisException("save", e);
		}
	}

	public void saveOrUpdate(Object entity) throws BimisException {
		try {
			getSession().saveOrUpdate(entity);
			getSession().flush();
		} catch (Exception e) {
			throw new BimisException("saveOrUpdate", e);
		}
	}

	public void flushSession() throws BimisException {
		getSession().flush();
	}

	public List queryByHqlForList(String hql, Object[] params) throws BimisException {
		try {
			return hql(hql, params).list();
		} catch (Exception e) {
			throw new BimisException(hql, e);
		}
	}

	public List findByNamedQueryNoCache(String name, Object[] params) throws BimisException {
		try {
			Query q = getSession().getNamedQuery(name).setCacheable(false);
			for (int i = 0; params != null && i < params.length; i++) q.setParameter(i, params[i]);
			return q.list();
		} catch (Exception e) {
			throw new BimisException(name, e);
		}
	}

	public Element findByNamedQueryNoCacheForElement(String name, Object[] params) throws BimisException {
		return XmlUtil.createDataObjectElement(findByNamedQueryNoCache(name, params));
	}

	/** HQL with named parameters (names[i] = values[i]); the cache flag is not used. */
	public List queryByHqlForList(String hql, Object[] names, Object[] values, boolean cache) throws BimisException {
		try {
			Query q = getSession().createQuery(hql);
			for (int i = 0; names != null && i < names.length; i++) q.setParameter(String.valueOf(names[i]), values[i]);
			return q.list();
		} catch (Exception e) {
			throw new BimisException(hql, e);
		}
	}

	/** The rows of an HQL query with named parameters as a Data element of Record elements. */
	public Element queryByHql(String hql, Object[] names, Object[] values) throws BimisException {
		return XmlUtil.createDataObjectElement(queryByHqlForList(hql, names, values, false));
	}

	/** One page (PageNo, PageSize of the page element; every row without one) of an HQL query with positional parameters. */
	public List queryByHqlForListWithPage(String hql, List<Object> params, Element pageInfo) throws BimisException {
		try {
			return queryListWithPage(hql(hql, params == null ? null : params.toArray()), pageInfo);
		} catch (BimisException e) {
			throw e;
		} catch (Exception e) {
			throw new BimisException(hql, e);
		}
	}

	/**
	 * One page of a Hibernate query's rows, the page read from the page element (PageNo, PageSize;
	 * no page size gives every row); the row count is kept for getRecordCount.
	 */
	public List queryListWithPage(Query query, Element pageInfo) throws BimisException {
		Integer no = pageInfo == null ? null : StringUtil.asInteger(pageInfo.getChildTextTrim("PageNo"));
		Integer size = pageInfo == null ? null : StringUtil.asInteger(pageInfo.getChildTextTrim("PageSize"));
		pageNo = no == null || no < 1 ? 1 : no;
		pageSize = size == null || size < 0 ? 0 : size;
		try {
			List all = query.list();
			recordCount = all.size();
			if (pageSize == 0) return all;
			int from = Math.min((pageNo - 1) * pageSize, all.size());
			return new java.util.ArrayList(all.subList(from, Math.min(from + pageSize, all.size())));
		} catch (Exception e) {
			throw new BimisException("queryListWithPage", e);
		}
	}

	/** Saves every entity of the list in the Hibernate session, then flushes. */
	public void saveBatch(List<?> entities) throws BimisException {
		try {
			for (Object entity : entities) getSession().save(entity);
			getSession().flush();
		} catch (Exception e) {
			throw new BimisException("saveBatch", e);
		}
	}

	private Query hql(String hql, Object[] params) {
		Query q = getSession().createQuery(hql);
		for (int i = 0; params != null && i < params.length; i++) q.setParameter(i, params[i]);
		return q;
	}
}
