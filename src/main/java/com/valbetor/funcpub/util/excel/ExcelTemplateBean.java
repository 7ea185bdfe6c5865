/*
 * Records one placeholder found in a template sheet: its name, the cell type, the cell position
 * and whether it repeats per data row.
 */
package com.valbetor.funcpub.util.excel;

/**
 * 模板中的一个占位字段：#字段按行动态填充，$字段为固定字段.
 */
public class ExcelTemplateBean {

    // 字段名（不含前缀）.
    private String fieldName;

    // 模板单元格类型.
    private int fieldType;

    /**
     * Row and column of the placeholder cell within the template sheet.
     */
    private int rowIndex;

    private int colIndex;

    // 是否动态字段.
    private boolean dynamic;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getColIndex() {
        return colIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    /**
     * A primitive flag, so a bean that was never set up reads as a fixed field.
     */
    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }
}
