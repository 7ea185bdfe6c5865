/*
 * Holds one function's code, name, URL, extra query parameters, description and menu flag.
 * getPageUrl combines the URL and the parameters into a link and fills in placeholders written as
 * {key}. SysFuncPageDao.querySysFuncPageByParam returns lists of this type.
 */
package com.valbetor.funcpub.portal.func.page.bean;

import com.valbetor.jraf.util.StringUtil;

import java.util.Map;

/**
 * 功能url
 * 
 * 
 */
public class SysFuncPageNew {
	private String funcCode; // 功能code
	private String funcName; // 功能名称
	private String funcUrl; // 功能访问路径
	private String funcParam;// 参数
	private String funcDesc; // 功能描述
	private String funcIsMenu; // 是否为菜单


	public String getFuncCode() {
		return funcCode;
	}

	public void setFuncCode(String funcCode) {
		this.funcCode = funcCode;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncUrl() {
		return funcUrl;
	}

	public void setFuncUrl(String funcUrl) {
		this.funcUrl = funcUrl;
	}

	public String getFuncParam() {
		return funcParam;
	}

	public void setFuncParam(String funcParam) {
		this.funcParam = funcParam;
	}

	public String getFuncDesc() {
		return funcDesc;
	}

	public void setFuncDesc(String funcDesc) {
		this.funcDesc = funcDesc;
	}

	public String getFuncIsMenu() {
		return funcIsMenu;
	}

	public void setFuncIsMenu(String funcIsMenu) {
		this.funcIsMenu = funcIsMenu;
	}

	
	/**
	 * 获取页面地址
	 * @param paramValues 参数{key,value}
	 * @return
	 */
	public String getPageUrl(Map<String, String> paramValues) {
		// If funcParam is null or empty, the URL is returned unchanged apart from placeholder
		// substitution.
		String url=getFuncUrl();
		if(!StringUtil.isNullOrEmpty(getFuncParam())) {
			// The separator depends on whether the URL already has a query string. For example,
			// "/a/b?x=1" plus "id={id}" gives "/a/b?x=1&id={id}", while "/a/b" gives
			// "/a/b?id={id}". funcUrl must not be null when funcParam is set.
			if(getFuncUrl().indexOf("?")>-1) {
				url=getFuncUrl()+"&"+getFuncParam();
			} else {
				url=getFuncUrl()+"?"+getFuncParam();
			}
		}
		// A null or empty map skips substitution, so any {key} placeholders stay literally in the
		// result.
		if(paramValues!=null && paramValues.size()>0) {
			for(Map.Entry<String,String> val:paramValues.entrySet()) {
				// replaceAll reads the key as part of a regular expression and the value as a
				// replacement string, so "$" or "\" in a value is interpreted rather than copied.
				// Example: with {id:"7"}, "/a/b?x=1&id={id}" becomes "/a/b?x=1&id=7".
				url=url.replaceAll("\\{"+val.getKey()+"\\}", val.getValue());
			}
		}
		return url;
	}
	
}
