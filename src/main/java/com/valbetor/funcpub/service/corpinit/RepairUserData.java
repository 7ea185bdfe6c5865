/*
 * Rebuilds user data for one corporation code through OrgService and reports the outcome as an
 * execution status.
 */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.funcpub.inter.CorpInitDataRepairInterface;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.funcpub.portal.organization.service.OrgService;

/**
 * 修复用户数据
 * 
 */
public class RepairUserData implements CorpInitDataRepairInterface {

	@Override
	public CorpInitExecutionStatus repairData(Long functionId, String corpcode) {

		try {
			OrgService orgService = new OrgService();
			orgService.repairUserData(corpcode);	
		} catch (Exception e) {
			// Any exception, checked or unchecked, becomes FAILD; functionId is not used.
			return CorpInitExecutionStatus.FAILD;
		}
		return CorpInitExecutionStatus.SUCC;
	}
}
