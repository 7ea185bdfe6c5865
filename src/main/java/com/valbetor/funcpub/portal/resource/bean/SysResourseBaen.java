/*
 * Holds one resource record as a mutable, serializable bean: its id, type, code and name, owning
 * subsystem and function, an effective and an expiry date, a legal-entity code, and extra name and
 * link fields. Callers fill it through setters and read it back through getters. No field is
 * validated or defaulted, so any of them may be null. XML output is handed whole to XmlUtil, and
 * sorting orders beans by rescid alone.
 */
package com.valbetor.funcpub.portal.resource.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

public class SysResourseBaen implements Comparable<SysResourseBaen>, XmlAble,
		Serializable {

	private static final long serialVersionUID = 6781819661267062623L;
	/** 资源ID */
	private Long rescid;
	/** 资源类型 */
	private String resctp;
	/** 所属子系统 */
	private Long subsys;
	/** 资源代码 */
	private String resccd;
	/** 资源名称 */
	private String rescna;
	/** 所属功能ID */
	private Long menuid;
	/** 生效日期 */
	private Date begndt;
	/** 过期日期 */
	private Date matudt;
	/** 法人代码 */
	private String corpcode;
	private String cnname;
	private String menuname;

	private String linkurl;

	public Long getRescid() {
		return this.rescid;
	}

	public void setRescid(Long rescid) {
		this.rescid = rescid;
	}

	public String getResctp() {
		return this.resctp;
	}

	public void setResctp(String resctp) {
		this.resctp = resctp;
	}

	public Long getSubsys() {
		return this.subsys;
	}

	public void setSubsys(Long subsys) {
		this.subsys = subsys;
	}

	public String getResccd() {
		return this.resccd;
	}

	public void setResccd(String resccd) {
		this.resccd = resccd;
	}

	public String getRescna() {
		return this.rescna;
	}

	public void setRescna(String rescna) {
		this.rescna = rescna;
	}

	public Long getMenuid() {
		return this.menuid;
	}

	public void setMenuid(Long menuid) {
		this.menuid = menuid;
	}

	public Date getBegndt() {
		return this.begndt;
	}

	public void setBegndt(Date begndt) {
		this.begndt = begndt;
	}

	public Date getMatudt() {
		return this.matudt;
	}

	public void setMatudt(Date matudt) {
		this.matudt = matudt;
	}

	public String getLinkurl() {
		return this.linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getCnname() {
		return this.cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getMenuname() {
		return this.menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	/**
	 * Passes this bean to XmlUtil.toXmlList. toXml below makes the same call, so both methods
	 * yield the same element and either may throw BimisException.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	public Element toXml() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	/**
	 * Orders by rescid, a null rescid before any other: 0 when both are equal or both null. o
	 * must not be null, since o.rescid is read directly.
	 */
	public int compareTo(SysResourseBaen o) {
		if (this.rescid == null) {
			return o.rescid == null ? 0 : -1;
		}
		// For rescid 5 against 12, Long.compareTo returns a negative value, so 5 sorts first.
		// Because only rescid is compared, a TreeSet keeps just one of two beans that share a
		// rescid.
		return o.rescid == null ? 1 : this.rescid.compareTo(o.rescid);
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}
}
