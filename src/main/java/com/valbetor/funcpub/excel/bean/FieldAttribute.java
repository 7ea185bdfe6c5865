/*
 * Holds the optional pattern and defaults attributes parsed by FieldTokenHandler; each stays null
 * when the placeholder does not name it.
 */
package com.valbetor.funcpub.excel.bean;

/**
 * 模板字段 ${name,pattern=yyyy-MM-dd,defaults=-} 中字段名之后的属性
 */
public class FieldAttribute {

	// 日期或金额的格式
	private String pattern;

	// 空白单元格填入的缺省值
	private String defaults;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getDefaults() {
		return defaults;
	}

	public void setDefaults(String defaults) {
		this.defaults = defaults;
	}
}
