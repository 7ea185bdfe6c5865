package com.valbetor.funcpub.inter;

import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;

/*
 *  银行初始化时,数据修复的接口
 */
public interface CorpInitDataRepairInterface {

	/*
	 * 数据修复对外接口
	 */
	public CorpInitExecutionStatus repairData(Long corpInitLogId, String instId);

}
