/*
 * Serializable translation record keyed by code, holding a default text, three per-language texts,
 * and the time and user of the last change.
 */
package com.valbetor.funcpub.pojo.lang;

import java.io.Serializable;
import java.util.Date;

/**
 * 语言资源 (sys_pub_i18n): one message code with its default text and the text of each language.
 */
public class SysPubI18n implements Serializable {

	/**
	 * Explicit, so the serialized form does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String langDefault;
	private String langENUS;
	private String langZHCN;
	private String langZHTW;
	private Date lastUpdateTime;
	private String lastUpdateUser;

	/**
	 * Leaves every field null, for filling through the setters.
	 */
	public SysPubI18n() {
	}

	/**
	 * Values are taken positionally in field order; the first five parameters are all Strings, so
	 * two swapped language texts compile without complaint.
	 */
	public SysPubI18n(String code, String langDefault, String langENUS, String langZHCN, String langZHTW,
			Date lastUpdateTime, String lastUpdateUser) {
		this.code = code;
		this.langDefault = langDefault;
		this.langENUS = langENUS;
		this.langZHCN = langZHCN;
		this.langZHTW = langZHTW;
		this.lastUpdateTime = lastUpdateTime;
		this.lastUpdateUser = lastUpdateUser;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Getters return stored values as they are, even null; any fallback to langDefault has to be
	 * done by the caller.
	 */
	public String getLangDefault() {
		return langDefault;
	}

	public void setLangDefault(String langDefault) {
		this.langDefault = langDefault;
	}

	public String getLangENUS() {
		return langENUS;
	}

	public void setLangENUS(String langENUS) {
		this.langENUS = langENUS;
	}

	public String getLangZHCN() {
		return langZHCN;
	}

	public void setLangZHCN(String langZHCN) {
		this.langZHCN = langZHCN;
	}

	public String getLangZHTW() {
		return langZHTW;
	}

	public void setLangZHTW(String langZHTW) {
		this.langZHTW = langZHTW;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getLastUpdateUser() {
		return lastUpdateUser;
	}

	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}
}
