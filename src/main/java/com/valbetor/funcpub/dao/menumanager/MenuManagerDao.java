/*
 * Runs two named statements in the menumanager namespace through one CommonDao: a menu list query
 * driven by a parameter map, and an update of menu sequence values. Begin, commit and rollback
 * pass straight through, so a caller can group several sequence updates into one transaction.
 */
package com.valbetor.funcpub.dao.menumanager;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

/**
 * <p>Function: 菜单查询排序dao</p>
 */
public class MenuManagerDao {

	private Log log = new Log(MenuManagerDao.class);

	/**
	 * Statement ids are this prefix plus a fixed suffix; the update uses the suffix
	 * "updateMenuseq", with a lower-case s.
	 */
	private final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.menumanager.";

	private CommonDao commonDao = null;

	public MenuManagerDao() {
		commonDao = new CommonDao();
	}

	public MenuManagerDao(final CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}

	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}

	public void rollbackTransaction() {
		commonDao.rollBack();
	}

	public List<Map<String, Object>> queryMenu(final Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryMenu", param);
	}

	public void updateMenuSeq(final Map<String, Object> param) throws BimisException {
		commonDao.updateByNamedSql(NAMESPACE + "updateMenuseq", param);
	}

}
