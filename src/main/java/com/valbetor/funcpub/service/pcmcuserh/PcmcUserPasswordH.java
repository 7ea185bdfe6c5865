/*
 * Holds one earlier password of a user; the field has no setter.
 */
package com.valbetor.funcpub.service.pcmcuserh;

/**
 * 用户密码历史记录
 */
public class PcmcUserPasswordH {

	/** 历史密码 */
	private String userPwd;

	public String getUserPwd() {
		return userPwd;
	}
}
