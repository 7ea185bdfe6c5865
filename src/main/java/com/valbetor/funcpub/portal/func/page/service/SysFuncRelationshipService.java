/*
 * Wraps SysFuncRelationshipDao, which records parent-child links between function pages, and adds
 * transaction handling to the writes. Inserts give each link a new id from the
 * sys_func_relationship sequence. Deletes remove links by id, either singly or split into batches
 * of PublicValidateUtil.SIZE, while reads go straight to the DAO.
 */
package com.valbetor.funcpub.portal.func.page.service;

import com.valbetor.funcpub.portal.func.page.dao.SysFuncRelationshipDao;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>Title: SysFuncRelationshipService </p>
 * <p>Description: 节点关系service</p>
 */
public class SysFuncRelationshipService {
	
	private SysFuncRelationshipDao relationshipDao = null;
	private Log log = new Log(SysFuncPageService.class);
	
	/**
	 * The same CommonDao backs relationshipDao, so the delete methods begin and commit on
	 * commonDao while the DAO runs the statements.
	 */
	private CommonDao commonDao = null;
	
	public SysFuncRelationshipService(CommonDao  commonDao) {
		this.commonDao = commonDao;
		this.relationshipDao = new SysFuncRelationshipDao(this.commonDao);
	}
	
	/**
	 * 新增节点
	 * @param superCode
	 * @param list
	 * @throws BimisException
	 */
	public void addSysFuncRelationship(String superCode, List<String> list) throws BimisException {
		
		try {
			this.relationshipDao.beginTransaction();
			// One row per child code links superCode to it, all in one transaction; an empty list
			// commits nothing, and any failure, including the sequence lookup, rolls back every
			// row added in this call.
			for(String funcCode : list){
				HashMap<String, Object> relParam = new HashMap<String, Object>();
				relParam.put("funcId", DBOprProxy.getNextSequenceNumber("sys_func_relationship")+"");
				relParam.put("funcCode", superCode);
				relParam.put("funcSubCode", funcCode);
				this.relationshipDao.addSysFuncRelationship(relParam);
			}
			this.relationshipDao.commitTransaction();
		} catch (Exception e) {
			this.relationshipDao.rollbackTransaction();
			throw new BimisException("新增错误！", e);
		}
	}
	
	/**
	 * 查询功能点关联关系
	 * @param param
	 * @return
	 */
	public Element querySysFuncRelationship(Element page, Map<String, Object> param) {
		return relationshipDao.querySysFuncRelationship(page, param);
	}
	
	/**
	 * 查询关联的子功能点
	 * @param page
	 * @param param
	 * @return
	 */
	public List<Element> queryUnRelationPages(Element page, Map<String, Object> param){
		return relationshipDao.queryUnRelationPages(page, param);
	}
	
	/**
	 * 通过FUNC_ID删除匹配子功能页面
	 * @param param
	 * @throws BimisException
	 */
	public void deleteSysFuncRelationship(Map<String, Object> param) throws BimisException{
		try {
			commonDao.beginTransaction();
			// Any exception, checked or runtime, rolls back and is rewrapped.
			this.relationshipDao.deleteSysFuncRelationship(param);
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			throw new BimisException("删除功能点错误！", e);
		}
	}
	
	/**
	 * 通过批量Id删除关联功能点
	 * @param funcIds
	 * @throws BimisException 
	 */
	public void deleteSysFuncRelationships(List<String> funcIds) throws BimisException{
		try {
            //按800一批拆分
	        List<List<String>> funcIdsLists = PublicValidateUtil.splitList(funcIds,PublicValidateUtil.SIZE);
			Map<String,Object> funcIdsParam = new HashMap<String, Object>();
			funcIdsParam.put("funcIds", funcIdsLists);
			
			commonDao.beginTransaction();
			this.relationshipDao.deleteSysFuncRelationships(funcIdsParam);
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			throw new BimisException("删除功能点错误！", e);
		}
	}
}
