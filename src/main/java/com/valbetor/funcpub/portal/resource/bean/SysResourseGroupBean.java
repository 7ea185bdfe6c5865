/*
 * Describes a resource group: its id, its name, a resource type and the subsystem it belongs to.
 * It is a plain mutable bean with no checks, so any field may be null. Unlike in SysResourseGr,
 * rsgpid here is a Long.
 */
package com.valbetor.funcpub.portal.resource.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class SysResourseGroupBean implements XmlAble, Serializable {
	private static final long serialVersionUID = -3540599065460187967L;
	/** 分组id */
	private Long rsgpid;
	/** 资源分组名 */
	private String rsgpna;
	/** 资源类型 */
	private String resctp;
	/** 子系统 */
	private Long subsys;

	public Long getSubsys() {
		return subsys;
	}

	public void setSubsys(Long subsys) {
		this.subsys = subsys;
	}

	public String getResctp() {
		return this.resctp;
	}

	public void setResctp(String resctp) {
		this.resctp = resctp;
	}

	public Long getRsgpid() {
		return this.rsgpid;
	}

	public void setRsgpid(Long rsgpid) {
		this.rsgpid = rsgpid;
	}

	public String getRsgpna() {
		return this.rsgpna;
	}

	public void setRsgpna(String rsgpna) {
		this.rsgpna = rsgpna;
	}

	/**
	 * Both XML methods make the same XmlUtil.toXmlList call and return its element.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	public Element toXml() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

}
