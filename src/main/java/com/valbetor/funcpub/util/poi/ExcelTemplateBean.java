/*
 * A plain mutable holder for one template cell's placeholder, its type, position and dynamic flag;
 * no setter checks a value.
 */
package com.valbetor.funcpub.util.poi;

/**
 * 模板中的一个占位单元格，field 含前缀（#动态、$固定）
 */
public class ExcelTemplateBean {

	private String field;

	private String fieldType;

	private int rowIndex;

	private int columnIndex;

	/**
	 * A Boolean object, so it stays null until set, and unboxing getIsDynamic() before then throws
	 * a NullPointerException.
	 */
	private Boolean isDynamic;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public Boolean getIsDynamic() {
		return isDynamic;
	}

	public void setIsDynamic(Boolean isDynamic) {
		this.isDynamic = isDynamic;
	}
}
