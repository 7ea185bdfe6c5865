/*
 * Holds up to three export payloads in one private string-keyed map, each under its own fixed key.
 * A getter returns what its matching put stored last, or null if that put was never called.
 */
package com.valbetor.funcpub.excel.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unchecked cast in getDynamicDataMap holds only because putDynamicDataMap is the sole writer
 * of that key.
 */
@SuppressWarnings("unchecked")
public class ExcelData {

    private Map<String, Object> excelData = new HashMap<String, Object>();

    public void putStaticData(Object data) {
        this.excelData.put("staticData", data);
    }

    public void putDynamicDataMap(Map<String, List<String>> data) {
        this.excelData.put("dynamicDataMap", data);
    }

    public void putDynamicDataList(List<?> data) {
        this.excelData.put("dynamicDataList", data);
    }

    public Object getStaticData() {
        return this.excelData.get("staticData");
    }

    public Map<String, List<String>> getDynamicDataMap() {
        return (Map<String, List<String>>) this.excelData.get("dynamicDataMap");
    }

    public List<?> getDynamicDataList() {
        return (List<?>) this.excelData.get("dynamicDataList");
    }
}
