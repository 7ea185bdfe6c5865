/*
 * Describes one block of a sheet template. Title cells and data cells are kept in two string-keyed
 * maps, and the block also holds beginRowIndex, crossRowNum, beginColIndex and crossColNum as
 * plain ints. isLoop flags the block, and loopAttribute holds its loop settings. Both maps start
 * empty, while loopAttribute stays null until it is set.
 */
package com.valbetor.funcpub.excel.bean;

import java.util.HashMap;
import java.util.Map;

public class ExcelTemplateBlock {

    // 获取在excel的标题
    private Map<String, ExcelTemplateTitle> titleMap = new HashMap<String, ExcelTemplateTitle>();

    // 获取在excel的数据
    private Map<String, ExcelTemplateData> dataMap = new HashMap<String, ExcelTemplateData>();

    public Map<String, ExcelTemplateData> getDataMap() {
        return dataMap;
    }

    /**
     * Replaces the map reference rather than copying entries. After setDataMap(null), getDataMap
     * returns null instead of the empty default, and setTitleMap behaves the same way.
     */
    public void setDataMap(Map<String, ExcelTemplateData> dataMap) {
        this.dataMap = dataMap;
    }

    public Map<String, ExcelTemplateTitle> getTitleMap() {
        return titleMap;
    }

    public void setTitleMap(Map<String, ExcelTemplateTitle> titleMap) {
        this.titleMap = titleMap;
    }

    /**
     * None of the four position ints is range-checked, and each defaults to 0 until set.
     */
    private int beginRowIndex;

    private int crossRowNum;

    private int beginColIndex;

    private int crossColNum;

    private boolean isLoop;

    private LoopAttribute loopAttribute;

    public int getBeginRowIndex() {
        return beginRowIndex;
    }

    public void setBeginRowIndex(int beginRowIndex) {
        this.beginRowIndex = beginRowIndex;
    }

    public int getCrossRowNum() {
        return crossRowNum;
    }

    public void setCrossRowNum(int crossRowNum) {
        this.crossRowNum = crossRowNum;
    }

    public int getBeginColIndex() {
        return beginColIndex;
    }

    public void setBeginColIndex(int beginColIndex) {
        this.beginColIndex = beginColIndex;
    }

    public int getCrossColNum() {
        return crossColNum;
    }

    public void setCrossColNum(int crossColNum) {
        this.crossColNum = crossColNum;
    }

    public boolean isLoop() {
        return isLoop;
    }

    /**
     * With the isLoop getter, this setter gives the JavaBean property the name loop.
     */
    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public LoopAttribute getLoopAttribute() {
        return loopAttribute;
    }

    /**
     * Nothing links this value to the isLoop flag. A block can be flagged as a loop while
     * loopAttribute is still null.
     */
    public void setLoopAttribute(LoopAttribute loopAttribute) {
        this.loopAttribute = loopAttribute;
    }


}
