package com.valbetor.funcpub.service.userext;

import com.valbetor.funcpub.dao.userext.PcmcUserExtDao;
import com.valbetor.funcpub.pojo.userext.PcmcUserExt;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.StringUtil;

import java.util.List;

import org.jdom.Element;

/**
 * 用户扩展信息Service
 */
public class PcmcUserExtService {
	
	/**用户扩展信息dao*/
	private PcmcUserExtDao pcmcUserExtDao = null;
	
	/***
	 * 构造函数
	 * @param commonDao CommonDao
	 */
	public PcmcUserExtService(CommonDao commonDao){
		this.pcmcUserExtDao = new PcmcUserExtDao(commonDao);
	}
	
	/***
	 * 构造函数
	 */
	public PcmcUserExtService(){
		this.pcmcUserExtDao = new PcmcUserExtDao();
	}
	
	/**
	 * 添加或更新用户扩展信息表
	 * 
	 * @param pcmcUserExt pcmcUserExt
	 * @throws BimisException 异常
	 */
	public void addOrUpdatePcmcUserExt(PcmcUserExt pcmcUserExt) throws BimisException {
		// A null object, a missing userId, or all ten attributes blank are rejected. An object
		// with only some attributes filled is accepted.
		if( pcmcUserExt == null || 
				pcmcUserExt.getUserId() == null ||
				StringUtil.isAllNullOrEmpty(pcmcUserExt.getAttr01(), 
					pcmcUserExt.getAttr02(), pcmcUserExt.getAttr03(), pcmcUserExt.getAttr04(), 
					pcmcUserExt.getAttr05(), pcmcUserExt.getAttr06(), pcmcUserExt.getAttr07(), 
					pcmcUserExt.getAttr08(), pcmcUserExt.getAttr09(), pcmcUserExt.getAttr10())){
			throw new BimisException("-1", "用户扩展信息不能为空！");
		}

		// The probe holds only userId, so existence depends on the user alone and not on the
		// attribute values being saved.
		PcmcUserExt isExistObj = new PcmcUserExt();
		isExistObj.setUserId(pcmcUserExt.getUserId());
		// There is one record per userId: an existing one is updated, otherwise a new one is
		// added.
		if (pcmcUserExtDao.isExist(isExistObj)) {
			pcmcUserExtDao.updatePcmcUserExt(pcmcUserExt);
		} else {
			pcmcUserExtDao.addPcmcUserExt(pcmcUserExt);
		}
	}
	
	/**
	 * 删除用户扩展信息表
	 * 
	 * @param userId userId
	 * @throws BimisException 异常
	 */
	public void deletePcmcUserExt(Long userId) throws BimisException {
		// Deletion is keyed on userId alone, so every other field is left unset.
		PcmcUserExt pcmcUserExt = new PcmcUserExt();
		pcmcUserExt.setUserId(userId);
		pcmcUserExtDao.deletePcmcUserExt(pcmcUserExt);
	}
	
	/**
	 * 判断用户扩展信息是否存在
	 * 
	 * @param pcmcUserExt 用户扩展信息
	 * @return boolean 是否存在
	 */
	public boolean isExistPcmcUserExt(PcmcUserExt pcmcUserExt) {
		return pcmcUserExtDao.isExist(pcmcUserExt);
	}
	
	/***
	 * 查询用户扩展信息
	 * @param pcmcUserExt 用户扩展信息
	 * @param pager 页信息
	 * @return Element 页信息下的查询结果
	 */
	public Element queryPcmcUserExt(PcmcUserExt pcmcUserExt, Element pager) {
		return pcmcUserExtDao.queryPcmcUserExt(pcmcUserExt, pager);
	}
	
	/**
	 * 查询用户扩展信息列表
	 * 
	 * @param pcmcUserExt 用户扩展信息
	 * @param pager 页信息
	 * @return List<PcmcUserExt> 用户扩展信息List
	 * @throws BimisException Exception
	 */
	public List<PcmcUserExt> queryPcmcUserExtForList(PcmcUserExt pcmcUserExt, 
			Element pager)
			throws BimisException {
		return pcmcUserExtDao.queryPcmcUserExtForList(pcmcUserExt, pager);
	}

	/**
	 * 查询用户扩展信息
	 * @param pcmcUserExt 用户扩展信息
	 * @return Element 查询结果
	 * @throws BimisException 异常
	 */
	public Element queryPcmcUserExt(PcmcUserExt pcmcUserExt) throws BimisException{
		return pcmcUserExtDao.queryPcmcUserExt(pcmcUserExt);
	}
}
