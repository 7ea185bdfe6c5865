/*
 * Enumerates the two places a function method can be attached, each mapped to a lowercase text
 * code.
 */
package com.valbetor.funcpub.portal.func.method.service;

/**
 * 功能方法的挂载类型：挂在菜单下或功能页面下，value() 为存入 methodType 的值
 */
public enum MethodType {
	MENU("menu"), PAGE("page");

	private final String value;

	private MethodType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
