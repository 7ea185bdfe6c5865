/*
 * Groups a template file name with a list of per-sheet export configurations and a list of data
 * configurations. It only stores what its setters are given, so all three fields are null until
 * set.
 */
package com.valbetor.funcpub.excel.bean;

import java.util.List;

public class ExcelExportTemplate {

    /**
     * 模板文件名
     */
    private String templateFileName;

    /**
     * excel sheet 列表
     */
    private List<ExportConfigBean> exportConfigList;

    /**
     * excel sheet 数据
     */
    private List<DataConfigBean> dataConfigList;

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    /**
     * The accessor names add a Bean suffix that the fields lack, so JavaBean-based tools see the
     * properties exportConfigBeanList and dataConfigBeanList.
     */
    public List<ExportConfigBean> getExportConfigBeanList() {
        return exportConfigList;
    }

    public void setExportConfigBeanList(List<ExportConfigBean> exportConfigList) {
        this.exportConfigList = exportConfigList;
    }

    public List<DataConfigBean> getDataConfigBeanList() {
        return dataConfigList;
    }

    public void setDataConfigBeanList(List<DataConfigBean> dataConfigList) {
        this.dataConfigList = dataConfigList;
    }
}
