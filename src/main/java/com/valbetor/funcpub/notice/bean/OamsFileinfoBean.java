/*
 * Serializable pair of an uploaded attachment's fileid and frealName, both plain strings with no
 * checks.
 */
package com.valbetor.funcpub.notice.bean;

import java.io.Serializable;

/**
 * 公告附件的文件信息：上传文件的标识和原文件名
 */
public class OamsFileinfoBean implements Serializable {

	/**
	 * Explicit, so the serialized form does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;

	private String fileid;
	private String frealName;

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getFrealName() {
		return frealName;
	}

	public void setFrealName(String frealName) {
		this.frealName = frealName;
	}
}
