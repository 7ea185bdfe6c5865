/*
 * Plain holder for one post read from an import row: its code, title, sort number and description.
 */
package com.valbetor.funcpub.portal.post.actor;

/**
 * 岗位（导入时每行一个）
 */
public class Post {

	private String postCode; //岗位编码
	private String postTitle; //岗位名称
	/**
	 * A primitive, so an unset sort number reads as 0 rather than null.
	 */
	private int sortNo; //排序号
	private String postDescription; //岗位描述

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public String getPostDescription() {
		return postDescription;
	}

	public void setPostDescription(String postDescription) {
		this.postDescription = postDescription;
	}
}
