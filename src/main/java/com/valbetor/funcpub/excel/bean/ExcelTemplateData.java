/*
 * Describes one placeholder cell of a template: the field it reads, its pattern and default, its
 * position, a numeric fieldType, a fixed flag and the cell style to reuse. FieldTokenHandler fills
 * field and attribute from the placeholder text.
 */
package com.valbetor.funcpub.excel.bean;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 模板中的数据占位单元格：${...} 为固定数据，#{...} 为动态数据
 */
public class ExcelTemplateData {

	// 字段名
	private String field;

	// 字段属性（格式、缺省值），从不为 null
	private FieldAttribute attribute = new FieldAttribute();

	private int rowIndex;

	private int columnIndex;

	/**
	 * An int code; this class gives its values no meaning.
	 */
	private int fieldType;

	private boolean fixed;

	/**
	 * The CellStyle is kept by reference, not copied, so cells given it share the template's style
	 * object.
	 */
	private CellStyle style;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public FieldAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(FieldAttribute attribute) {
		this.attribute = attribute;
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

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public CellStyle getStyle() {
		return style;
	}

	public void setStyle(CellStyle style) {
		this.style = style;
	}
}
