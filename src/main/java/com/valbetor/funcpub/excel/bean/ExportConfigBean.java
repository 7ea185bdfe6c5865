/*
 * Per-sheet export configuration: a sheet name plus cell templates held both as a string-keyed map
 * and as separate dynamic and static lists. No field has a non-null default, so readers must check
 * for null.
 */
package com.valbetor.funcpub.excel.bean;

import java.util.List;
import java.util.Map;

public class ExportConfigBean {

    // sheet name & template
    private String sheetName;

    /**
     * The explicit null matches the default, so getTemplateBeanMap returns null until
     * setTemplateBeanMap is called.
     */
    private Map<String, ExcelCellBean> templateBeanMap = null;

    private List<ExcelCellBean> templateBeanListDynamic;

    private List<ExcelCellBean> templateBeanListStatic;

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public Map<String, ExcelCellBean> getTemplateBeanMap() {
        return templateBeanMap;
    }

    public void setTemplateBeanMap(Map<String, ExcelCellBean> templateBeanMap) {
        this.templateBeanMap = templateBeanMap;
    }

    public List<ExcelCellBean> getTemplateBeanListDynamic() {
        return templateBeanListDynamic;
    }

    /**
     * Both list setters take a parameter named templateBeanList, but each one writes only its own
     * field.
     */
    public void setTemplateBeanListDynamic(List<ExcelCellBean> templateBeanList) {
        this.templateBeanListDynamic = templateBeanList;
    }

    public List<ExcelCellBean> getTemplateBeanListStatic() {
        return templateBeanListStatic;
    }

    public void setTemplateBeanListStatic(List<ExcelCellBean> templateBeanList) {
        this.templateBeanListStatic = templateBeanList;
    }
}
