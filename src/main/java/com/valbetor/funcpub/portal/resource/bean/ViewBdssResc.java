/*
 * Wraps a ViewBdssRescId as its id and renders both as one XML element.
 */
package com.valbetor.funcpub.portal.resource.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class ViewBdssResc implements XmlAble, Serializable {
	private static final long serialVersionUID = -5533030892935441814L;
	private ViewBdssRescId id;

	public Element toXmlList() throws BimisException {
		// Builds this bean's own element, then detaches every child of the id's element and
		// appends them to it, so the id's fields sit directly under it. A null id throws
		// NullPointerException.
		return XmlUtil.toXmlList(this).addContent(id.toXmlList().removeContent());
	}

	public Element toXml() throws BimisException {
		return toXmlList();
	}

	public ViewBdssRescId getId() {
		return id;
	}

	public void setId(ViewBdssRescId id) {
		this.id = id;
	}

}
