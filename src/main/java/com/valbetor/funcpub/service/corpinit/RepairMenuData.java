/*
 * Repair step that rebuilds the menu sequence for the given corporation and reports FAILD on any
 * exception.
 */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.funcpub.inter.CorpInitDataRepairInterface;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.funcpub.service.menumanager.MenuManagerService;

public class RepairMenuData implements CorpInitDataRepairInterface{

	@Override
	public CorpInitExecutionStatus repairData(Long functionId, String corpcode) {
	    try {
	    MenuManagerService menuService = new MenuManagerService();
            // Only the corporation code is used; functionId is ignored.
            menuService.refreshMenuSeq(corpcode);
        } catch (Exception e) {
            return CorpInitExecutionStatus.FAILD;
        }
		return CorpInitExecutionStatus.SUCC;
	}

}
