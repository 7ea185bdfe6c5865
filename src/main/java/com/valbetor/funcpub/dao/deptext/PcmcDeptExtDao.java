/*
 * Handles department extension records: insert, update, delete, an existence count and a query,
 * each taking a PcmcDeptExt as the statement parameter under NAMESPACE. The transaction methods
 * let BimisException reach the caller unchanged, so the caller decides whether to roll back.
 */
package com.valbetor.funcpub.dao.deptext;

import com.valbetor.funcpub.pojo.deptext.PcmcDeptExt;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import org.jdom.Element;

/**
 * <p>MODULE 部门扩展信息</p>
 *
 */
public class PcmcDeptExtDao {
	private CommonDao commonDao;
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.pcmc_dept_ext.";
	private Log log = new Log(PcmcDeptExtDao.class);
	
	public PcmcDeptExtDao() {
		commonDao = new CommonDao();
	}
	public PcmcDeptExtDao(CommonDao commonDao) {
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
	
	public void addPcmcDeptExt(PcmcDeptExt pcmcDeptExt) throws BimisException {	
		
		commonDao.insertByNamedSql(NAMESPACE + "addPcmcDeptExt", pcmcDeptExt);		
	}

	public void updatePcmcDeptExt(PcmcDeptExt pcmcDeptExt) throws BimisException{
		
		commonDao.updateByNamedSql(NAMESPACE + "updatePcmcDeptExt", pcmcDeptExt);
	}
	public void deletePcmcDeptExt(PcmcDeptExt pcmcDeptExt) throws BimisException{
		
		commonDao.deleteByNamedSql(NAMESPACE+"deletePcmcDeptExt",pcmcDeptExt);
	}


	/**
	 * Counts matching rows through the raw SqlSession and returns true when the count is one or
	 * more; the Integer is unboxed, so a null count would throw NullPointerException.
	 */
	public boolean isExist(PcmcDeptExt pcmcDeptExt) {
		Integer count = (Integer) commonDao.getSqlSession().selectOne(
				NAMESPACE + "isExist", pcmcDeptExt);
		return count > 0;
	}
	
	/**
	 * Returns the rows from the queryDeptExt statement as a JDOM Element instead of typed objects.
	 */
	public Element queryPcmcDeptExt(PcmcDeptExt pcmcDeptExt) throws BimisException {
		return commonDao.queryByNamedSql(NAMESPACE + "queryDeptExt",pcmcDeptExt);
	}

}
