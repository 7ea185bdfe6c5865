/*
 * Service for data-privilege share records: queries, inserts, updates and deletes, passed to
 * SysPrivShareDao. The DAO is built from nothing, from a BimisSession, or from a CommonDao,
 * depending on the constructor used. The batch save works as an upsert: it updates records that
 * already exist and gives new ones a key from the "sys_priv_share" sequence, all in one
 * transaction. The batch delete likewise runs in one transaction and rolls back on failure.
 */
package com.valbetor.funcpub.privilege.service;

import com.valbetor.funcpub.privilege.bean.SysPrivShare;
import com.valbetor.funcpub.privilege.dao.SysPrivShareDao;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.BimisSession;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SysPrivShareService {
	
	private SysPrivShareDao sysPrivShareDao;
	private Log log = new Log(SysPrivShareService.class);
	  
	public SysPrivShareService(){
		  this.sysPrivShareDao = new SysPrivShareDao();
	}
	
	public SysPrivShareService(BimisSession session){
		  this.sysPrivShareDao = new SysPrivShareDao(session);
	}
	
	public SysPrivShareService(CommonDao commonDao){
		  this.sysPrivShareDao = new SysPrivShareDao(commonDao);
	}
	
	public Element querySysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		return sysPrivShareDao.querySysPrivShare(sysPrivShare);
	}
	
	/**
	 * Passes the primary key column and the four extension key columns to the column-name check.
	 */
	public void vilidate(SysPrivShare sysPrivShare){
	 	PublicValidateUtil.isLegalDBColumnName(sysPrivShare.getDbColumnPK());
	 	PublicValidateUtil.isLegalDBColumnName(sysPrivShare.getDbColumnPKA());
	 	PublicValidateUtil.isLegalDBColumnName(sysPrivShare.getDbColumnPKB());
	 	PublicValidateUtil.isLegalDBColumnName(sysPrivShare.getDbColumnPKC());
	 	PublicValidateUtil.isLegalDBColumnName(sysPrivShare.getDbColumnPKD());
	}
	
	public List<SysPrivShare> querySysPrivShareForList(SysPrivShare sysPrivShare) throws BimisException {
		return sysPrivShareDao.querySysPrivShareForList(sysPrivShare); 
	}
	
	/**
	 * Upsert inside one transaction. A record the DAO reports as existing is updated, while a new
	 * one gets a sequence key before insert. Any failure rolls back the whole list.
	 */
	public void addSysPrivShareBatch(List<SysPrivShare> sysPrivShareList) throws BimisException{
		try{
			sysPrivShareDao.beginTransaction();
			for (SysPrivShare sysPrivShare : sysPrivShareList) {
				//判断是否存在
				if(sysPrivShareDao.isExist(sysPrivShare)){
					sysPrivShareDao.updateSysPrivShare(sysPrivShare);
					// An updated record skips the sequence call, so its existing share ID is kept.
					continue;
				}
				//使主键自增长
				sysPrivShare.setShareId(DBOprProxy.getNextSequenceNumber("sys_priv_share"));
				sysPrivShareDao.addSysPrivShare(sysPrivShare);
			}
			sysPrivShareDao.commitTransaction();
		}catch(BimisException e) {
			sysPrivShareDao.rollbackTransaction();
			log.logError("批量保存信息错误！",e);
			throw new BimisException("-1","新增错误！");
		}catch(Exception e){
			sysPrivShareDao.rollbackTransaction();
			log.logError(e);
			throw new BimisException("-1",e.getMessage());
		}
	}
	
	public Element querySysPrivShare(SysPrivShare sysPrivShare, Element pager)
			throws BimisException {
		return sysPrivShareDao.querySysPrivShare(sysPrivShare,pager);
	}
	
	public Element querySysPrivShareMap(Map<String, Object> param, Element pager)
			throws BimisException {
		return sysPrivShareDao.querySysPrivShareMap(param,pager);
	}
	
	/**
	 * A null record is ignored without error.
	 */
	public void addSysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		if(sysPrivShare == null){
			return;
		}
		try{
			//使主键自增长
			if(sysPrivShare.getShareId()==null){
				sysPrivShare.setShareId(DBOprProxy.getNextSequenceNumber("sys_priv_share"));
			}
			sysPrivShareDao.addSysPrivShare(sysPrivShare);
		}catch(BimisException e) {
			sysPrivShareDao.rollbackTransaction();
			log.logError("批量保存信息错误！",e);
			throw new BimisException("-querySysPrivShareMaplistPage1","新增数据权限实体错误！");
		}catch(Exception e){
			log.logError(e);
			throw new BimisException("-1",e.getMessage());
		}
	}

	public void updateSysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		sysPrivShareDao.updateSysPrivShare(sysPrivShare);
	}

	public void deleteSysPrivShare(SysPrivShare sysPrivShare) throws BimisException {
		sysPrivShareDao.deleteSysPrivShare(sysPrivShare);
	}

	/**
	 * Both BimisException and RuntimeException roll back the whole batch. The runtime exception is
	 * rethrown unchanged, while DAO errors are replaced by a fixed message.
	 */
	public void deleteSysPrivShare(List<SysPrivShare> sysPrivShares) throws BimisException {
		try{
			sysPrivShareDao.beginTransaction();
			for (SysPrivShare sysPrivShare : sysPrivShares) {
				sysPrivShareDao.deleteSysPrivShare(sysPrivShare);
			}
			sysPrivShareDao.commitTransaction();
		}catch(BimisException e) {
			sysPrivShareDao.rollbackTransaction();
			log.logError("批量删除数据实体错误！",e);
			throw new BimisException("-1","批量删除数据实体错误！");
		}catch(RuntimeException e){
			sysPrivShareDao.rollbackTransaction();
			throw e;
		}
	}

	public boolean isExist(SysPrivShare sysPrivShare) {
		return sysPrivShareDao.isExist(sysPrivShare);
	}

}
