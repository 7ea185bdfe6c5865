package com.valbetor.funcpub.pojo.corpinitlog;

/**
 * 法人初始化执行状态（日志中按名称保存）
 */
public enum CorpInitExecutionStatus {
	/** 成功 */
	SUCC,
	/** 失败 */
	FAILD
}
