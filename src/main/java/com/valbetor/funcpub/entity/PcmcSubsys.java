/*
 * Plain serializable holder for one subsystem entry: an id, three name fields, image, link and
 * pubinfo URLs, an order index and an issystem value. It has only constructors and accessors, with
 * no XML rendering.
 */
package com.valbetor.funcpub.entity;

import java.io.Serializable;

public class PcmcSubsys implements Serializable {

	private static final long serialVersionUID = 8087411249254508499L;
	
	/**
	 * No constructor sets this; it stays null until setSubsysid is called.
	 */
	private Long subsysid;
	private String shortname;
	private String enname;
	private String cnname;
	private String imgurl;
	private String linkurl;
	private String pubinfourl;
	/**
	 * A Long object, not a primitive, so it can be null, as it is after the default and minimal
	 * constructors.
	 */
	private Long orderidx;
	private String issystem;

	// Constructors

	/** default constructor */
	public PcmcSubsys() {
	}

	/** minimal constructor */
	public PcmcSubsys(String shortname, String enname, String cnname, String linkurl) {
		// The minimal constructor leaves imgurl, pubinfourl, orderidx, subsysid and issystem null.
		this.shortname = shortname;
		this.enname = enname;
		this.cnname = cnname;
		this.linkurl = linkurl;
	}

	/** full constructor */
	public PcmcSubsys(String shortname, String enname, String cnname, String imgurl, 
			String linkurl, String pubinfourl, Long orderidx) {
		// The full constructor sets every field except subsysid and issystem.
		this.shortname = shortname;
		this.enname = enname;
		this.cnname = cnname;
		this.imgurl = imgurl;
		this.linkurl = linkurl;
		this.pubinfourl = pubinfourl;
		this.orderidx = orderidx;
	}
	
	public Long getSubsysid() {
		return this.subsysid;
	}

	public void setSubsysid(Long subsysid) {
		this.subsysid = subsysid;
	}

	public String getShortname() {
		return this.shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getEnname() {
		return this.enname;
	}

	public void setEnname(String enname) {
		this.enname = enname;
	}

	public String getCnname() {
		return this.cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getImgurl() {
		return this.imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getLinkurl() {
		return this.linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getPubinfourl() {
		return this.pubinfourl;
	}

	public void setPubinfourl(String pubinfourl) {
		this.pubinfourl = pubinfourl;
	}

	public Long getOrderidx() {
		return this.orderidx;
	}

	public void setOrderidx(Long orderidx) {
		this.orderidx = orderidx;
	}

	public String getIssystem() {
		return issystem;
	}

	public void setIssystem(String issystem) {
		this.issystem = issystem;
	}
}
