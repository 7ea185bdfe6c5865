/*
 * Repair step that reloads the multi-tenant parameter cache after corporation data has been
 * copied; it ignores its arguments.
 */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.bimis.pcmc.factory.KnpParameter;
import com.valbetor.funcpub.inter.CorpInitDataRepairInterface;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;

/**
 * 数据修复扩展类：刷新多租户参数缓存信息
 *
 */
public class RefreshKnpParam implements CorpInitDataRepairInterface {

	@Override
	public CorpInitExecutionStatus repairData(Long functionId,String corpcode) {
		KnpParameter bp = new KnpParameter();
		// Always reports SUCC; any exception from refresh goes to the caller.
		bp.refresh();
		return CorpInitExecutionStatus.SUCC;
	}

}
