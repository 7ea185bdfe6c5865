/*
 * Wraps CommonDao calls to named statements under one fixed namespace, one method per statement.
 * Each map-taking method swaps a null argument for an empty map before the call. The transaction
 * methods forward to the same CommonDao, so callers bracket several writes by calling begin on
 * this object, then the writes, then commit or rollback.
 */
package com.valbetor.funcpub.portal.func.element.dao;

import com.valbetor.funcpub.portal.func.element.bean.SysFuncElement;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SysFuncElementDao {
    private CommonDao commonDao;
    /**
     * Every statement name below is this prefix plus a suffix, which is why the prefix ends with a
     * dot.
     */
    private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.sysfuncelement.";
    
    /**
     * Creates a CommonDao of its own; the other constructor lets a caller share one, so that begin
     * and commit calls made on either object apply to the same instance.
     */
    public SysFuncElementDao(){
        commonDao = new CommonDao();
    }
    
    public SysFuncElementDao(CommonDao commonDao){
        this.commonDao = commonDao;
    }
    
    public void beginTransaction() throws BimisException{
        commonDao.beginTransaction();
    }
    
    public void commitTransaction() throws BimisException{
        commonDao.commitTransaction();
    }
    
    public void rollbackTransaction() {
        commonDao.rollBack();
    }
    
    public void addSysFuncElement(Map<String,Object> param) throws BimisException {
    	if(param == null){
    		param = new HashMap<String,Object>();
    	}
		commonDao.insertByNamedSql(NAMESPACE+"addSysFuncElement",param);
	}
	
	public void updateSysFuncElement(Map<String,Object> param) throws BimisException {
		if(param == null){
    		param = new HashMap<String,Object>();
    	}
		commonDao.updateByNamedSql(NAMESPACE+"updateSysFuncElement",param);
	}
	
	public Element querySysFuncElement(Map<String,Object> param) throws BimisException {
		if(param == null){
    		param = new HashMap<String,Object>();
    	}
		// Runs the same statement as querySysFuncElementByParam but returns the rows as an XML
		// Element instead of a List.
		return commonDao.queryByNamedSql(NAMESPACE+"querySysFuncElementList",param);
	}
	/**根据条件查询功能页面元素集合**/
	public List<SysFuncElement> querySysFuncElementByParam(Map<String,Object> param) throws BimisException {
		if(param == null){
    		param = new HashMap<String,Object>();
    	}
		return commonDao.queryByNamedSqlForList(NAMESPACE+"querySysFuncElementList",param);
	}
	
	public Element getSysFuncElement(Map<String,Object> param) throws BimisException {
		if(param == null){
    		param = new HashMap<String,Object>();
    	}
		return commonDao.queryByNamedSql(NAMESPACE+"getSysFuncElement",param);
	}
	/**根据功能页面内部元素Id删除该元素**/
	public void deleteSysFuncElementById(Map<String,Object> param) throws BimisException {
		if(param == null){
    		param = new HashMap<String,Object>();
    	}
		commonDao.deleteByNamedSql(NAMESPACE+"deleteSysFuncElementById", param);
	}
	/**批量删除功能页面内部元素**/
	public void deleteSysFuncElements(Map<String,Object> param) throws BimisException {
		if(param == null){
    		param = new HashMap<String,Object>();
    	}
		commonDao.deleteByNamedSql(NAMESPACE+"deleteSysFuncElements", param);
	}
	
	/**
	 * Unlike the map methods, passes the bean straight through without a null check.
	 */
	public void add(SysFuncElement elm) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE+"add",elm);
	}

	
}
