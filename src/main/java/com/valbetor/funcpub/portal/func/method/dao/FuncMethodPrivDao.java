/*
 * Thin wrapper that runs grant, revoke and query statements of one named namespace through
 * CommonDao. The transaction calls go to that same CommonDao. Unlike FuncMethodDao, it adds no
 * corpcode and passes the map through unchanged.
 */
package com.valbetor.funcpub.portal.func.method.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.Map;

import org.jdom.Element;

public class FuncMethodPrivDao {
	private Log log = new Log(FuncMethodPrivDao.class);
	private CommonDao commonDao;
	private final static String NAMESPACE = "com.valbetor.funcpub.mybatis.public.funcmethodpriv.";
	
	public FuncMethodPrivDao(){
		commonDao = new CommonDao();
	}
	
	public FuncMethodPrivDao(CommonDao commonDao){
		this.commonDao = commonDao;
	}
	
	public void beginTransaction() throws BimisException{		
		commonDao.beginTransaction();
	}
	
	public void commitTransaction () throws BimisException{
		commonDao.commitTransaction();
	}
	
	public void rollbackTransaction(){
		commonDao.rollBack();
	}

	public void grantFuncMethodPrivByRoleId(Map<String, Object> param) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE +"grantFuncMethodPrivByRoleId",param);
	}
	
	public void revokeFuncMethodPriv(Map<String, Object> param) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE +"revokeFuncMethodPriv", param);
	}
	
	/**
	 * The matching rows are the children of the returned Element, and FuncMethodPrivService
	 * unwraps them with removeContent.
	 */
	public Element queryFuncMethodPriv(Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSql(NAMESPACE +"queryFuncMethodPriv", param);
	}
}
