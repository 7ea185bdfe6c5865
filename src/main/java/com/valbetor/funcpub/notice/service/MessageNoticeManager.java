/*
 * Holds one shared MessageNoticeService created when the class loads and returned on every call.
 */
package com.valbetor.funcpub.notice.service;

/**
 * 取消息提醒服务
 */
public class MessageNoticeManager {

	private static final MessageNoticeService SERVICE = new MessageNoticeService();

	public static MessageNoticeService getMessageNoticeService() {
		return SERVICE;
	}
}
