/*
 * Pairs a SysResoursePK key object with string-typed group id, resource id, resource name and
 * group name. Nothing keeps sysPk in step with the string rsgpid or rescid, since each is set on
 * its own. Both XML methods call XmlUtil.toXmlList on the whole bean.
 */
package com.valbetor.funcpub.portal.resource.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class SysResourseGr implements XmlAble, Serializable {
	private static final long serialVersionUID = -5180652396995464774L;
	/** pk主键 */
	private SysResoursePK sysPk;
	/** 资源分组名 */
	private String rsgpna;
	private String rsgpid;
	private String rescna;
	private String rescid;

	public String getRescid() {
		return rescid;
	}

	public void setRescid(String rescid) {
		this.rescid = rescid;
	}

	public SysResoursePK getSysPk() {
		return sysPk;
	}

	public void setSysPk(SysResoursePK sysPk) {
		this.sysPk = sysPk;
	}

	public String getRsgpna() {
		return this.rsgpna;
	}

	public void setRsgpna(String rsgpna) {
		this.rsgpna = rsgpna;
	}

	public String getRsgpid() {
		return rsgpid;
	}

	public void setRsgpid(String rsgpid) {
		this.rsgpid = rsgpid;
	}

	public String getRescna() {
		return rescna;
	}

	public void setRescna(String rescna) {
		this.rescna = rescna;
	}

	/**
	 * SysResoursePK does not implement XmlAble, so how sysPk shows up in this output is left to
	 * XmlUtil.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	public Element toXml() throws BimisException {
		return XmlUtil.toXmlList(this);
	}
}
