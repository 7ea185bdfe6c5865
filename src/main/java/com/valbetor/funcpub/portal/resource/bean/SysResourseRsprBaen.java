/*
 * Holds one resource permission grant: its own id, the type and id of the subject that receives
 * it, the kind of privilege granted and a role id. Every field is a nullable value set through a
 * setter. The two type fields are free-form strings with no check on their content. XML output is
 * handed whole to XmlUtil.toXmlList.
 */
package com.valbetor.funcpub.portal.resource.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class SysResourseRsprBaen implements XmlAble, Serializable {
	private static final long serialVersionUID = 3455283484539047127L;
	/** 资源权限id */
	private Long rsprid;
	/** 被授权主体类型 */
	private String scgptp;
	/** 被授权主体id */
	private Long scgpid;
	/** 授予权限类型 */
	private String privtp;
	/** 角色id */
	private Long rlusid;

	public Long getRsprid() {
		return rsprid;
	}

	public void setRsprid(Long rsprid) {
		this.rsprid = rsprid;
	}

	public String getScgptp() {
		return this.scgptp;
	}

	public void setScgptp(String scgptp) {
		this.scgptp = scgptp;
	}

	public Long getScgpid() {
		return this.scgpid;
	}

	public void setScgpid(Long scgpid) {
		this.scgpid = scgpid;
	}

	public String getPrivtp() {
		return this.privtp;
	}

	public void setPrivtp(String privtp) {
		this.privtp = privtp;
	}

	public Long getRlusid() {
		return this.rlusid;
	}

	public void setRlusid(Long rlusid) {
		this.rlusid = rlusid;
	}

	/**
	 * Same call as toXml below.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	public Element toXml() throws BimisException {
		return XmlUtil.toXmlList(this);
	}
}
