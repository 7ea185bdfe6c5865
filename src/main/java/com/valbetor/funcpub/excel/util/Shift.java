/*
 * Mutable counter of rows inserted so far, which POIUtils.shiftDown increases.
 */
package com.valbetor.funcpub.excel.util;

/**
 * 行偏移量：已插入的行数
 */
public class Shift {

    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
