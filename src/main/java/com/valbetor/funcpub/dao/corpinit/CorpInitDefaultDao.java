/*
 * Supplies the statements for copying default data into an institution: reading rows from a source
 * table, clearing earlier initialization data, inserting new rows, and inserting or updating temp
 * reference rows and clearing a temp sequence. Every statement name is NAMESPACE plus the method's
 * statement id and runs through the one CommonDao set at construction, so the transaction methods
 * here cover all of these writes when callers use the same instance.
 */
package com.valbetor.funcpub.dao.corpinit;

import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Copies default data during institution initialization; every statement is resolved under
 * NAMESPACE.
 */
public class CorpInitDefaultDao {
	private Log log = new Log(CorpInitDefaultDao.class);
	private final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.corpinit_default.";
	private CommonDao commonDao = null;
	
	public CorpInitDefaultDao() {
		commonDao = new CommonDao();
	}

	public CorpInitDefaultDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * Begin failures are logged and swallowed, so work continues even if no transaction was
	 * opened.
	 */
	public void beginTransaction() {
		try {
			commonDao.beginTransaction();
		} catch (BimisException e) {
			log.logError("CorpInitDao 事务错误！", e);
		}
	}

	/**
	 * Commit failures are logged and rethrown as RuntimeException, leaving rollback to the caller.
	 */
	public void commitTransaction() {
		try {
			commonDao.commitTransaction();
		} catch (BimisException e) {
			log.logError("CorpInitDao 事务错误！", e);
			throw new RuntimeException(e);
		}
	}

	public void rollback() {
		commonDao.rollBack();
	}

	/**
	 * Rows come back as column-to-value maps rather than a typed object, so the unchecked list
	 * cast is suppressed.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getDataFromTable(Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSqlForList(NAMESPACE+"getDataFromTable", param);
	}
	

	public void clearInitData(Map<String, Object> param) throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE+"clearInitData", param);
	}

	public void insertNewData(Map<String, Object> param) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE+"insertNewData", param);
	}
	public void insertTempRef(Map<String, Object> param) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE+"insertTempRef", param);
	}
	
	// Drops column and table names that are not legal database identifiers
	private void validate(Map<String, Object> param) {
		if (!PublicValidateUtil.isLegalDBColumnName(String.valueOf(param.get("idField")))) {
			param.remove("idField");
		}
		if (!PublicValidateUtil.isLegalDBColumnName(String.valueOf(param.get("refColumn")))) {
			param.remove("refColumn");
		}
		if (!PublicValidateUtil.isLegalDBTableName(String.valueOf(param.get("tableName")))) {
			param.remove("tableName");
		}
	}

	/**
	 * The statement takes no input, so null is passed as its parameter.
	 */
	public void clearSysTempSequece() throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE+"clearSysTempSequece", null);
	}

	/**
	 * Runs as an update on the same temp reference data that insertTempRef writes.
	 */
	public void updateTempRef(Map<String, Object> param) throws BimisException {
		commonDao.updateByNamedSql(NAMESPACE+"updateTempRef", param);
	}

}
