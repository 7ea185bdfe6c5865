/*
 * Serves requests about sharing data records with other users under data permissions: reading an
 * entity's definition together with the caller's identity, listing shares, creating shares and
 * removing them. Each public method reads its inputs from the inherited request object and writes
 * records, or a retCode/retMessage pair, back to it, where 200 marks success and 300 failure.
 * Listing first loads the entity definition, then copies only those of its table and column names
 * that pass validation into the query parameters before the share query runs. toShare echoes the
 * keys of the selected records for the share form, and share turns the form's privilege string
 * into one share row per owner per record.
 */
package com.valbetor.funcpub.actor.privilege.sysprivshare;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.privilege.bean.SysPrivEntity;
import com.valbetor.funcpub.privilege.bean.SysPrivShare;
import com.valbetor.funcpub.privilege.service.SysPrivDataService;
import com.valbetor.funcpub.privilege.service.SysPrivEntityService;
import com.valbetor.funcpub.privilege.service.SysPrivShareService;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SysPrivShareActor extends Actor {
	
	/**
	 * 获取实体信息及当前用户信息
	 * @throws JDOMException
	 */
	public void queryCurrentInfo() throws JDOMException {
		String entityCode = req.getReqDataStr("entity");
		String currentUser = req.getUserCD();
		String corpcode = req.getCorpcode();
		// With no entity code the method returns before any lookup, so the response carries no
		// data.
		if (StringUtil.isNullOrEmpty(entityCode)) return;
		PublicCommonDao pcd = new PublicCommonDao(this.commonDao);
		PcmcUser user = pcd.findPcmcUserByCode(currentUser);
		try {
			SysPrivEntity sysPrivEntity = new SysPrivEntity();
			sysPrivEntity.setEntityCode(entityCode);
			sysPrivEntity.setCorpcode(corpcode);
			Element result = new SysPrivEntityService(this.commonDao).querySysPrivEntity(sysPrivEntity);
			// If no definition matches there is no Record child, and JDOM's getChild would then
			// return null in the lines below, so the method returns here.
			if (result.getChildren("Record").size()<1) return;
			// The caller's code and name are added to the first Record only, so the front end gets
			// the entity definition and the current user in one record.
			result.getChild("Record").addContent(new Element("currentUserCode").setText(user.getUsercode()));
			result.getChild("Record").addContent(new Element("currentUserName").setText(user.getUsername()));
			// removeContent detaches the children from result, since JDOM will not attach content
			// that still has a parent.
			this.req.addRspData(result.removeContent());
		} catch (Exception e) {
			this.getLog().logError("分享管理错误！", e);
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "操作失败！");
		}
	}
	
	/**
	 * 查询列表
	 * @throws JDOMException
	 */
	public void query() throws JDOMException {
		String currentUser = this.req.getUserCD();
		String corpcode = this.req.getCorpcode();
		
		String entityCode = this.req.getReqDataStr("entityCode");
		String sharerCode = this.req.getReqDataStr("sharerCode"); 
		String ownerCode = this.req.getReqDataStr("ownerCode");
		String qName = this.req.getReqDataStr("qName");
		if (StringUtil.isNullOrEmpty(entityCode)) return;
		try {
			boolean isAdmin = new PublicCommonDao(this.commonDao).isSystemAdmin(currentUser);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("entityCode", entityCode);
			param.put("corpcode", corpcode);
			// Only a system admin may name any sharer, or leave sharerCode empty to leave the
			// sharer unfiltered; any other user is always limited to shares they made, whatever
			// sharerCode they sent.
			if (isAdmin) {
				if (!StringUtil.isNullOrEmpty(sharerCode)) {
					param.put("sharerCode", sharerCode);
				}
			}
			else
				param.put("sharerCode", currentUser);
			// Unlike sharerCode and qName, ownerCode is stored even when empty.
			param.put("ownerCode", ownerCode);
			if (!StringUtil.isNullOrEmpty(qName)) {
				// Wraps the trimmed name in SQL wildcards, e.g. " abc " becomes "%abc%".
				qName = "%"+qName.trim()+'%';
				param.put("qName", qName);
			}
			
			SysPrivEntity sysPrivEntity = new SysPrivEntity();
			sysPrivEntity.setEntityCode(entityCode);
			sysPrivEntity.setCorpcode(corpcode);
			List<SysPrivEntity> entityList = new SysPrivEntityService(this.commonDao).querySysPrivEntityForList(sysPrivEntity);
			if (entityList== null || entityList.isEmpty()) return;
			// If several definitions match, only the first is used.
			sysPrivEntity = entityList.get(0);
			// Must run before the share query, because it adds the entity's table and column names
			// to the map.
			this.validateAndBinding(param, sysPrivEntity);
			Element result = new SysPrivShareService(this.commonDao).querySysPrivShareMap(param, req.getReqPageInfo());
			this.req.addRspData(result.removeContent());
	    } catch (BimisException e) {
			this.getLog().logError("查询分享列表错误！", e);
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "操作失败！");
		}
	}
	
	/**
	 * 合法性验证并绑定
	 * @param param
	 * @param sysPrivEntity
	 */
	private void validateAndBinding(Map<String, Object> param,
			SysPrivEntity sysPrivEntity) {
		// Each name from the definition is copied into param only if it passes the legality check;
		// a name that fails is left out without any error. The key type fields are checked with
		// the column-name rule as well.
		String dbTable = sysPrivEntity.getDbTable();
		if (PublicValidateUtil.isLegalDBTableName(dbTable)) param.put("dbTable", dbTable);
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbColumnTitle())) param.put("dbColumnTitle", sysPrivEntity.getDbColumnTitle());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbColumnPK())) param.put("dbColumnPK", sysPrivEntity.getDbColumnPK());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbPKType())) param.put("dbPKType", sysPrivEntity.getDbPKType());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbColumnPKA())) param.put("dbColumnPKA", sysPrivEntity.getDbColumnPKA());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbPKTypeA())) param.put("dbPKTypeA", sysPrivEntity.getDbPKTypeA());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbColumnPKB())) param.put("dbColumnPKB", sysPrivEntity.getDbColumnPKB());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbPKTypeB())) param.put("dbPKTypeB", sysPrivEntity.getDbPKTypeB());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbColumnPKC())) param.put("dbColumnPKC", sysPrivEntity.getDbColumnPKC());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbPKTypeC())) param.put("dbPKTypeC", sysPrivEntity.getDbPKTypeC());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbColumnPKD())) param.put("dbColumnPKD", sysPrivEntity.getDbColumnPKD());
		if (PublicValidateUtil.isLegalDBColumnName(sysPrivEntity.getDbPKTypeD())) param.put("dbPKTypeD", sysPrivEntity.getDbPKTypeD());
	}

	/**
	 * 取消分享
	 * @throws JDOMException
	 */
	public void deleteShare() throws JDOMException {
		// Builds one share key per selected id, each carrying the caller's corp code.
		List<String> shareIds = this.req.getReqDataTexts("shareId");
		boolean isAdmin = new PublicCommonDao(this.commonDao).isSystemAdmin(this.req.getUserCD());
		List<SysPrivShare> shareList = new ArrayList<SysPrivShare>();
		SysPrivShare share = null;
		for(String id:shareIds){
			share =new SysPrivShare();
			share.setShareId(Long.valueOf(id));
			share.setCorpcode(this.req.getCorpcode());
			// A non-admin's keys also carry the caller as sharer, while an admin's keys leave the
			// sharer unset.
			if (!isAdmin) share.setSharerCode(this.req.getUserCD());
			shareList.add(share);
		}
		try {
			// The whole list goes to the service in one call, and the outcome is reported as a
			// single 200 or 300.
			new SysPrivShareService(this.commonDao).deleteSysPrivShare(shareList);
			this.req.addRspData("retCode", "200");
		    this.req.addRspData("retMessage", "操作成功！");
		} catch (BimisException e) {
			this.getLog().logError("取消分享失败！", e);
			this.req.addRspData("retCode", "300");
		    this.req.addRspData("retMessage", "操作失败！");
		}
	}
	
	/**
	 * 将选中数据按权限分享
	 * @throws JDOMException
	 */
	public void share() throws JDOMException {
		String userCode = this.req.getUserCD();
		String privData = this.req.getReqDataStr("privData");
		String entityCode = this.req.getReqDataStr("entity");
		
		List<String> pkvals = this.req.getReqDataTexts("pkval");
		List<String> pkvalas = this.req.getReqDataTexts("pkvala");
		List<String> pkvalbs = this.req.getReqDataTexts("pkvalb");
		List<String> pkvalcs = this.req.getReqDataTexts("pkvalc");
		List<String> pkvalds = this.req.getReqDataTexts("pkvald");
		
		String ownerCode,isInsert,isRead,isUpdate,isDelete,isTransfer,isShare;
		List<SysPrivShare> shareList = new ArrayList<SysPrivShare>();
		// privData holds owner entries separated by "@", each shaped
		// "ownerCode#insert,read,update,delete,transfer,share"; for example "u01#1,,1,0,,1" gives
		// insert 1, read 0, update 1, delete 0, transfer 0, share 1.
		for(String item : privData.split("@")){
			String[] itemArr = item.split("#");
			ownerCode = itemArr[0];
			// The limit of -1 keeps trailing empty strings, so "1,1,,,," still yields six entries;
			// a plain split would return only two and privArr[2] would throw.
			String[] privArr = itemArr[1].split(",", -1);
			
			// An empty flag is stored as "0".
			isInsert = StringUtil.isNullOrEmpty(privArr[0])?"0":privArr[0];
			isRead = StringUtil.isNullOrEmpty(privArr[1])?"0":privArr[1];
			isUpdate = StringUtil.isNullOrEmpty(privArr[2])?"0":privArr[2];
			isDelete = StringUtil.isNullOrEmpty(privArr[3])?"0":privArr[3];
			isTransfer = StringUtil.isNullOrEmpty(privArr[4])?"0":privArr[4];
			isShare = StringUtil.isNullOrEmpty(privArr[5])?"0":privArr[5];
			// Every owner gets a row for every selected record, so 2 owners and 3 records make 6
			// rows. The key parts at index i of the optional lists belong to the same record as
			// pkvals at i, and an optional list that is empty is skipped.
			for(int i=0;i<pkvals.size();i++){
				SysPrivShare share = new SysPrivShare();
				share.setOwnerCode(ownerCode);
				share.setSharerCode(userCode);
				share.setCorpcode(this.req.getCorpcode());
				share.setEntityCode(entityCode);
				share.setDbColumnPK(pkvals.get(i));
				if(pkvalas.size()>0) share.setDbColumnPKA(pkvalas.get(i));
				if(pkvalbs.size()>0) share.setDbColumnPKB(pkvalbs.get(i));
				if(pkvalcs.size()>0) share.setDbColumnPKC(pkvalcs.get(i));
				if(pkvalds.size()>0) share.setDbColumnPKD(pkvalds.get(i));
				share.setIsInsert(isInsert);
				share.setIsRead(isRead);
				share.setIsUpdate(isUpdate);
				share.setIsDelete(isDelete);
				share.setIsTransfer(isTransfer);
				share.setIsShare(isShare);
				share.setCreateTime(new Date());
				// The caller is recorded as sharer, creator and last updater.
				share.setCreateUser(userCode);
				share.setLastUpdateTime(new Date());
				share.setLastUpdateUser(userCode);
				shareList.add(share);
			}
		}
		try {
			// All rows are written in one batch call, and the response reports success or failure
			// for the whole batch.
			new SysPrivShareService(this.commonDao).addSysPrivShareBatch(shareList);
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "分享成功！");
			this.req.addRspData("callbackType", "closeCurrent");
		} catch (BimisException e) {
			this.getLog().logError("分享失败！", e);
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "分享失败！");
		}
	}
	
	/**
	 * 添加分享前准备页面数据
	 * @throws JDOMException
	 */
	public void toShare() throws JDOMException {
		// When data privileges are switched off, the method answers 300 before reading any input.
		if(!SysPrivDataService.isOpenDataPriv()){
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "没有开启数据权限功能！");
			return;
		}
		String entityCode = this.req.getReqDataStr("entity");
		List<String> pkvals = this.req.getReqDataTexts("pkval");
		List<String> pkvalas = this.req.getReqDataTexts("pkvala");
		List<String> pkvalbs = this.req.getReqDataTexts("pkvalb");
		List<String> pkvalcs = this.req.getReqDataTexts("pkvalc");
		List<String> pkvalds = this.req.getReqDataTexts("pkvald");
		Element pkval = new Element("Data");
		Element pkvala = new Element("Data");
		Element pkvalb = new Element("Data");
		Element pkvalc = new Element("Data");
		Element pkvald = new Element("Data");
		// Each key part gets its own list, with one Record per selected record in the same order,
		// so index i across Results1 to Results5 describes one record; a part that was not sent
		// leaves its list empty.
		for(int i=0;i<pkvals.size();i++){
			pkval.addContent(new Element("Record").addContent(new Element("pkval").setText(pkvals.get(i))));
			if(pkvalas.size()>0) pkvala.addContent(new Element("Record").addContent(new Element("pkvala").setText(pkvalas.get(i))));
			if(pkvalbs.size()>0) pkvalb.addContent(new Element("Record").addContent(new Element("pkvalb").setText(pkvalbs.get(i))));
			if(pkvalcs.size()>0) pkvalc.addContent(new Element("Record").addContent(new Element("pkvalc").setText(pkvalcs.get(i))));
			if(pkvalds.size()>0) pkvald.addContent(new Element("Record").addContent(new Element("pkvald").setText(pkvalds.get(i))));
		}
		// The entity code is echoed back in its own Record beside the key lists.
		Element entity = new Element("Record").addContent(new Element("entity").setText(entityCode));
		this.req.addRspData(entity);
		this.req.addRspData("Results1", pkval.removeContent());
		this.req.addRspData("Results2", pkvala.removeContent());
		this.req.addRspData("Results3", pkvalb.removeContent());
		this.req.addRspData("Results4", pkvalc.removeContent());
		this.req.addRspData("Results5", pkvald.removeContent());
	}
	
}
