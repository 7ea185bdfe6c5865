/*
 * Records a literal title cell of a template, one without a placeholder: its text, position, a
 * numeric type, a fixed flag and its cell style. It parallels ExcelTemplateData but keeps the cell
 * text instead of a field name.
 */
package com.valbetor.funcpub.excel.bean;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 模板中非占位符的标题单元格
 */
public class ExcelTemplateTitle {

	private String name;

	private int rowIndex;

	private int columnIndex;

	/**
	 * Stored as given; this class gives its values no meaning.
	 */
	private int type;

	private boolean fixed;

	private CellStyle style;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
