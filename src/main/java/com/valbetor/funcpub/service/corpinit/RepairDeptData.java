/*
 * Repair step that fixes department data for the new corporation and then refreshes the department
 * org sequence.
 */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.funcpub.inter.CorpInitDataRepairInterface;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.jraf.BimisException;

/**
 * (初始化机构默认数据时)修复机构相关数据
 */
public class RepairDeptData implements CorpInitDataRepairInterface{

    @Override
    public CorpInitExecutionStatus repairData(Long functionId,String corpcode) {
    	try {
			OrgService orgService = new OrgService();
			// The repair runs before the sequence refresh, so the refresh sees the repaired rows.
			orgService.repairDeptData(corpcode);
			orgService.freshDeptOrgseq();
		} catch (BimisException e) {
			return CorpInitExecutionStatus.FAILD;
		}
        return CorpInitExecutionStatus.SUCC;
    }

    
}
