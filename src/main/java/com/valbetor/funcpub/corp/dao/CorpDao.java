/*
 * Queries corporation records through named statements under its own namespace via a CommonDao,
 * and exposes that DAO's transaction control. Begin and commit failures are logged and rethrown as
 * an unchecked IllegalStateException wrapping the BimisException, while rollBack delegates with no
 * wrapping. The one-argument constructor shares a caller's CommonDao, so its work joins the
 * caller's session.
 */
package com.valbetor.funcpub.corp.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

public class CorpDao {
	private CommonDao commonDao = null;
	private final String NAMESPACE = "com.valbetor.governor.mybatis.public.corp.";
	private Log log = new Log(CorpDao.class);

	public CorpDao() {
		this.commonDao = new CommonDao();
	}

	public CorpDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public void beginTransaction() {

		try {
			commonDao.beginTransaction();
		} catch (BimisException e) {
			log.logError("CorpDao事务错误！", e);
			throw new IllegalStateException(e);
		}
	}

	public void commitTrasaction() {
		try {
			commonDao.commitTransaction();
		} catch (BimisException e) {
			log.logError("CorpDao事务错误！", e);
			throw new IllegalStateException(e);
		}
	}

	public void rollBack() {
		commonDao.rollBack();
	}

	public List<Map<String , Object>> queryCorporation(Map<String , Object> param) throws BimisException{
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryCorpration",param);
	}

	public List<Map<String, Object>> getCorp(String corpCode) throws BimisException{
		// The corporation code itself is the statement parameter, not a map.
		return commonDao.queryByNamedSqlForList(NAMESPACE + "getCorp",corpCode);
	}

	public void initCorpUserData(String corpCode) throws BimisException {
		commonDao.beginTransaction();
	}

}
