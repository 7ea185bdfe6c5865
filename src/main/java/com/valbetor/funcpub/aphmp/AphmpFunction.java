/*
 * Plain holder for one imported spreadsheet row describing a home-page function: its name, URL,
 * parameters and a remark, each a string set without any validation.
 */
package com.valbetor.funcpub.aphmp;

/**
 * 首页功能(导入时一行Excel数据)
 */
public class AphmpFunction {

	private String functionName;//功能名称

	private String functionUrl;//功能URL

	/**
	 * Kept as raw text; nothing here parses or checks it.
	 */
	private String functionParams;//功能参数

	private String describe;//备注

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFunctionUrl() {
		return functionUrl;
	}

	public void setFunctionUrl(String functionUrl) {
		this.functionUrl = functionUrl;
	}

	public String getFunctionParams() {
		return functionParams;
	}

	public void setFunctionParams(String functionParams) {
		this.functionParams = functionParams;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
