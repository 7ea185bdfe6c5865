/*
 * Holds the data dictionary key that HolidayService uses to look up date types.
 */
package com.valbetor.funcpub.holiday.constants;

public class DictCode {
    /** 数据字典项 日期类型代码 */
    public final static String DICT_DATE_TYPE = "pcmc,dateType";
}
