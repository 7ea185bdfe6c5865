/*
 * Holds one menu row as plain string properties, each with a getter and setter and no other logic.
 */
package com.valbetor.funcpub.portal.menu;

public class menuObject {
 	/**
 	 * All fields, ids included, are strings, like the string-valued maps MenuPublish passes to its
 	 * insert.
 	 */
 	private String menuid;
 	private String corpcode;
 	private String subsysid;
 	private String pmenuid;
 	/**
 	 * Named like the key that MenuPublish fills with the parent level plus one.
 	 */
 	private String levelp; 
 	private String menuname;
 	private String imgurl; 
 	private String linkurl;
 	private String isinternet;
 	private String remark;
 	private String sortno; 
 	/**
 	 * Uses an underscore, unlike the isleaf key in MenuPublish's maps, where "0" marks a folder
 	 * and "1" a linked entry.
 	 */
 	private String is_leaf;
 	/**
 	 * In MenuPublish's maps this holds the dot-terminated chain of ancestor ids ending with the
 	 * menu's own, for example "3.7.12.".
 	 */
 	private String menuseq;
 	private String displaytype;	
	
	public String getDisplaytype() {
		return displaytype;
	}
	public void setDisplaytype(String displaytype) {
		this.displaytype = displaytype;
	}
	public String getMenuid() {
		return menuid;
	}
	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}
	public String getCorpcode() {
		return corpcode;
	}
	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}
	public String getSubsysid() {
		return subsysid;
	}
	public void setSubsysid(String subsysid) {
		this.subsysid = subsysid;
	}
	public String getPmenuid() {
		return pmenuid;
	}
	public void setPmenuid(String pmenuid) {
		this.pmenuid = pmenuid;
	}
	public String getLevelp() {
		return levelp;
	}
	public void setLevelp(String levelp) {
		this.levelp = levelp;
	}
	public String getMenuname() {
		return menuname;
	}
	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
	public String getIsinternet() {
		return isinternet;
	}
	public void setIsinternet(String isinternet) {
		this.isinternet = isinternet;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSortno() {
		return sortno;
	}
	public void setSortno(String sortno) {
		this.sortno = sortno;
	}
	public String getIs_leaf() {
		return is_leaf;
	}
	public void setIs_leaf(String is_leaf) {
		this.is_leaf = is_leaf;
	}
	public String getMenuseq() {
		return menuseq;
	}
	public void setMenuseq(String menuseq) {
		this.menuseq = menuseq;
	}

}
