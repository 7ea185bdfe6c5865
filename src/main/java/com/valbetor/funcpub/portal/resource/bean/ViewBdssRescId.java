/*
 * Carries one resource as seen for one user: resource id, subsystem, type, code and name, plus a
 * user id. It serves as the id inside ViewBdssResc, whose toXmlList strips the children of this
 * bean's element and appends them to its own. Through that step, this bean's XML children end up
 * under the ViewBdssResc element.
 */
package com.valbetor.funcpub.portal.resource.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class ViewBdssRescId implements XmlAble, Serializable {
	private static final long serialVersionUID = -1057899357351640707L;
	private Long rescid;
	private Long subsys;
	private String resctp;
	private String resccd;
	private String rescna;
	private Long userid;

	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	/**
	 * toXml only forwards to toXmlList, so the two methods always return the same element.
	 */
	public Element toXml() throws BimisException {
		return toXmlList();
	}

	public Long getRescid() {
		return this.rescid;
	}

	public void setRescid(Long rescid) {
		this.rescid = rescid;
	}

	public Long getSubsys() {
		return this.subsys;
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

	public Long getUserid() {
		return this.userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

}
