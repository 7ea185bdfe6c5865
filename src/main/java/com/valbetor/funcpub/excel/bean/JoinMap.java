/*
 * One join entry of a data configuration: the joined table, the join type text and its condition.
 */
package com.valbetor.funcpub.excel.bean;

/**
 * 数据配置中的一行关联：表名、关联方式（如 left join）、关联条件
 */
public class JoinMap {

	private String tableName;

	/**
	 * Free text; all three fields are raw strings that nothing here checks or combines.
	 */
	private String joinType;

	private String joinCondition;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getJoinCondition() {
		return joinCondition;
	}

	public void setJoinCondition(String joinCondition) {
		this.joinCondition = joinCondition;
	}
}
