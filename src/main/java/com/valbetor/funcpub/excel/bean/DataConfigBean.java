/*
 * Holds one data configuration read from a configuration sheet: the sheet it fills, whether its
 * data is static or dynamic, the source table with an optional filter, and the field and join
 * lists. The setters store the lists by reference without copying, so changing a list after
 * setting it also changes what this bean returns.
 */
package com.valbetor.funcpub.excel.bean;

import java.util.List;

/**
 * 配置表中一个“所属表单”数据配置：所属sheet、数据类别（static/dynamic）、来源表、过滤条件、字段与关联
 */
public class DataConfigBean {

	private String sheetName;

	/**
	 * Stored as text; nothing here checks that it is static or dynamic.
	 */
	private String dataType;

	private String tableName;

	/**
	 * Kept as raw text; this bean does not parse or validate it.
	 */
	private String filterCondition;

	private String description;

	private List<FieldMap> fieldList;

	/**
	 * Each JoinMap gives a table, a join type and a condition.
	 */
	private List<JoinMap> joinList;

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<FieldMap> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<FieldMap> fieldList) {
		this.fieldList = fieldList;
	}

	public List<JoinMap> getJoinList() {
		return joinList;
	}

	public void setJoinList(List<JoinMap> joinList) {
		this.joinList = joinList;
	}
}
