/*
 * Mutable configuration for one corporation initialization function: the table to copy, its key
 * and corporation columns, the tables and columns that reference its key, an optional repair
 * class, optional transaction settings and a status text. CorpInitActor loads it by functionId,
 * hands it to the initializer, then logs against its functionId.
 */
package com.valbetor.funcpub.pojo.corpinit;

/**
 * 法人初始化功能配置（表 sys_init_function）
 */
public class SysInitFunction {
	/** 功能ID */
	private Long functionId;
	/** 功能名称 */
	private String functionName;
	/** 初始化的表 */
	private String functionTable;
	/** 主键（序列）字段 */
	private String sequenceField;
	/** 法人字段 */
	private String corporationField;
	/** 引用本表主键的表，逗号分隔 */
	private String refTables;
	/** 引用本表主键的列，与refTables一一对应 */
	private String refColumns;
	/** 数据修复类（CorpInitDataRepairInterface） */
	private String className;
	/** 由交易初始化时的子系统 */
	private String executionSysname;
	/** 由交易初始化时的交易 */
	private String executionOprid;
	/** 由交易初始化时的方法 */
	private String executionActions;
	/** 法人的执行状态（状态列表） */
	private String executionStatus;

	/**
	 * The Long that CorpInitActor parses from the request and copies into each log entry.
	 */
	public Long getFunctionId() {
		return functionId;
	}

	public void setFunctionId(Long functionId) {
		this.functionId = functionId;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFunctionTable() {
		return functionTable;
	}

	public void setFunctionTable(String functionTable) {
		this.functionTable = functionTable;
	}

	public String getSequenceField() {
		return sequenceField;
	}

	public void setSequenceField(String sequenceField) {
		this.sequenceField = sequenceField;
	}

	public String getCorporationField() {
		return corporationField;
	}

	public void setCorporationField(String corporationField) {
		this.corporationField = corporationField;
	}

	/**
	 * Comma-separated and split in step with getRefColumns, so the nth table pairs with the nth
	 * column; refTables a,b with refColumns x,y means a.x and b.y.
	 */
	public String getRefTables() {
		return refTables;
	}

	public void setRefTables(String refTables) {
		this.refTables = refTables;
	}

	public String getRefColumns() {
		return refColumns;
	}

	public void setRefColumns(String refColumns) {
		this.refColumns = refColumns;
	}

	/**
	 * A class name as text; this bean neither loads nor checks it.
	 */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getExecutionSysname() {
		return executionSysname;
	}

	public void setExecutionSysname(String executionSysname) {
		this.executionSysname = executionSysname;
	}

	public String getExecutionOprid() {
		return executionOprid;
	}

	public void setExecutionOprid(String executionOprid) {
		this.executionOprid = executionOprid;
	}

	public String getExecutionActions() {
		return executionActions;
	}

	public void setExecutionActions(String executionActions) {
		this.executionActions = executionActions;
	}

	/**
	 * Free text, unlike CorpInitLog, which stores a single enum name per entry.
	 */
	public String getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}
}
