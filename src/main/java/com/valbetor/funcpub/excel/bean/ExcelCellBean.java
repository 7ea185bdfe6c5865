/*
 * Position and field name of one placeholder cell found in an export template, with cellType
 * telling whether the field was static or dynamic.
 */
package com.valbetor.funcpub.excel.bean;

/**
 * 导出模板中一个字段单元格：$字段为静态（static），#字段为动态（dynamic）
 */
public class ExcelCellBean {

	/**
	 * Row and column are stored as given; nothing checks them against any sheet.
	 */
	private int rowIndex;

	private int columnIndex;

	// 字段名（不含$、#）
	private String field;

	// static 或 dynamic
	private String cellType;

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

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getCellType() {
		return cellType;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}
}
