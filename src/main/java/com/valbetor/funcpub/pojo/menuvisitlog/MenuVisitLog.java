/*
 * Carries one menu visit record: which user of which corp opened which menu, at what URL, from
 * what address and when. It only stores and returns the values and checks none of them.
 */
package com.valbetor.funcpub.pojo.menuvisitlog;

import java.io.Serializable;
import java.util.Date;

/**
 * 菜单访问日志表实体
 */
public class MenuVisitLog implements Serializable {

	/**
	 * Fixed at 1, so serialized instances keep matching this class after a rebuild as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	private String corpcode;
	private String userCode;
	private Long menuId;
	private String menuName;
	private String url;
	private String ip;
	/**
	 * The getter and setter hand over this Date object itself, so changing it from outside also
	 * changes the record.
	 */
	private Date visitTime;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCorpcode() {
		return corpcode;
	}
	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public Long getMenuId() {
		return menuId;
	}
	public void setMenuId(Long menuId) {
		this.menuId = menuId;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public Date getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}
}
