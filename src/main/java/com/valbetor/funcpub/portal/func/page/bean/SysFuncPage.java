/*
 * Plain data holder for one function-page record: code, subsystem id, description, name, link URL,
 * mount menu id, parent code, sequence, leaf flag and filter path. Every field is a String, and no
 * setter validates, trims or converts its argument. It is the element type of the list that
 * FuncPageDao.queryFuncPageByParam returns. It keeps no shared state and needs no particular order
 * of calls.
 */
package com.valbetor.funcpub.portal.func.page.bean;

/**
 * 功能业务页面调用(sysfuncpage)
 *
 */
public class SysFuncPage {
	/**
	 * 页面代码
	 */
	private String pageCode;
	/**
	 * 子系统编号
	 */
	private String pageSubsysid;
	/**
	 * 页面描述
	 */
	private String pageDesc;
	/**
	 * 页面名称
	 */
	private String pageName;
	/**
	 * 页面链接路径
	 */
	private String pageLinkUrl;
	/**
	 * 页面挂载目录
	 */
	private String pageMenuid;
	/**
	 * 页面父节点
	 */
	private String pagePcode;
	/**
	 * 页面序号
	 */
	private String pageSeq;
	/**
	 * 页面是否为子节点（无子节点）
	 */
	private String pageIsleaf;
	/**
	 * 页面过滤路径
	 */
	private String pageFilterPath;

	public String getPageCode() {
		return pageCode;
	}

	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}

	public String getPageSubsysid() {
		return pageSubsysid;
	}

	public void setPageSubsysid(String pageSubsysid) {
		this.pageSubsysid = pageSubsysid;
	}

	public String getPageDesc() {
		return pageDesc;
	}

	public void setPageDesc(String pageDesc) {
		this.pageDesc = pageDesc;
	}

	public String getPageLinkUrl() {
		return pageLinkUrl;
	}

	public void setPageLinkUrl(String pageLinkUrl) {
		this.pageLinkUrl = pageLinkUrl;
	}

	public String getPageMenuid() {
		return pageMenuid;
	}

	public void setPageMenuid(String pageMenuid) {
		this.pageMenuid = pageMenuid;
	}

	public String getPagePcode() {
		return pagePcode;
	}

	public void setPagePcode(String pagePcode) {
		this.pagePcode = pagePcode;
	}

	/**
	 * The sequence is held as text, so nothing in this class orders or parses it as a number.
	 */
	public String getPageSeq() {
		return pageSeq;
	}

	public void setPageSeq(String pageSeq) {
		this.pageSeq = pageSeq;
	}

	/**
	 * The leaf flag is a String rather than a boolean, and this class does not define which values
	 * it may hold.
	 */
	public String getPageIsleaf() {
		return pageIsleaf;
	}

	public void setPageIsleaf(String pageIsleaf) {
		this.pageIsleaf = pageIsleaf;
	}

	public String getPageFilterPath() {
		return pageFilterPath;
	}

	public void setPageFilterPath(String pageFilterPath) {
		this.pageFilterPath = pageFilterPath;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
}
