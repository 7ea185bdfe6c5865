/*
 * Holds an operation result and writes it into a PkgUtil response. statusCode is "200" for success
 * and "300" for failure. The message is resolved from an i18n code, falls back to a default text,
 * and is formatted with MessageFormat when parameters are given. toResponseMap sends statusCode
 * and message each under two keys and adds the optional navigation fields only when they are
 * non-null.
 */
package com.valbetor.funcpub.util;

import com.valbetor.jraf.lang.I18nUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;

import org.jdom.JDOMException;

import java.text.MessageFormat;

public class CallMessage {
	private Log log = new Log(CallMessage.class);
	private String statusCode;
	private String message;
	private String navTabId;
	private String callbackType;
	private String forwardUrl;
	private String rel;
	private String retData;
	
	public void toResponseMap(PkgUtil response) {
		try {
			// statusCode is written even when null, and retCode mirrors it so both key names carry
			// the same value.
			response.addRspData("statusCode", statusCode);
			response.addRspData("retCode", statusCode);
			if (message != null) {
				response.addRspData("message", message);
				response.addRspData("retMessage", message);
			}
			if (navTabId != null)
				response.addRspData("navTabId", navTabId);
			if (callbackType != null)
				response.addRspData("callbackType", callbackType);
			if (forwardUrl != null)
				response.addRspData("forwardUrl", forwardUrl);
			if (rel != null)
				response.addRspData("rel", rel);
			if (retData != null)
				response.addRspData("retData", retData);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
		
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * With "已保存{0}" and params "A", the message becomes "已保存A". Calls without params pass an empty
	 * array, so formatting is skipped and the braces stay literal.
	 */
	public void setMessage(String i18nCode, String defaultMessage,Object... params) {
		String i18nMessage = I18nUtil.getMessage(i18nCode);
		if (i18nMessage == null) {
			message = defaultMessage;
		} else {
			message = i18nMessage;
		}
		// A message that is still null (no i18n text and no default) is left unformatted, so
		// MessageFormat never receives null.
		if (message != null && params != null && params.length > 0) {
			message = MessageFormat.format(message, params);
		}
	}

	public String getNavTabId() {
		return navTabId;
	}

	public void setNavTabId(String navTabId) {
		this.navTabId = navTabId;
	}

	public String getCallbackType() {
		return callbackType;
	}

	public void setCallbackType(String callbackType) {
		this.callbackType = callbackType;
	}

	public String getForwardUrl() {
		return forwardUrl;
	}

	public void setForwardUrl(String forwardUrl) {
		this.forwardUrl = forwardUrl;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getRetData() {
		return retData;
	}

	public void setRetData(String retData) {
		this.retData = retData;
	}
	
	/**
	 * A null callbackType keeps whatever callbackType was set earlier instead of clearing it.
	 */
	public void setSuceess(String i18nCode, String defaultMessage,String callbackType) {
		this.statusCode = "200";
		if (callbackType != null)
			this.callbackType = callbackType;
		setMessage(i18nCode,defaultMessage);
	}
	
	public void setFail(String i18nCode, String defaultMessage) {
		this.statusCode = "300";
		setMessage(i18nCode,defaultMessage);
	}
	
	public void setSuceess(String callbackType) {
		setSuceess("PCMC_INFO_009", "操作成功",callbackType);
	}
	
	/**
	 * Passes "closeCurrent" as the callbackType with the standard PCMC_INFO_009 success text.
	 */
	public void setSuceessAndColseCurrent() {
		setSuceess("PCMC_INFO_009", "操作成功", "closeCurrent");
	}
	
	public void setSuceess() {
		setSuceess("PCMC_INFO_009", "操作成功",null);
	}
	/**
	 * Uses i18n code PCMC_ERROR_014, with "操作失败" as the fallback.
	 */
	public void setFail() {
		setFail("PCMC_ERROR_014", "操作失败");
	}
}
