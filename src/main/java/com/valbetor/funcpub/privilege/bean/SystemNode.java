/*
 * Groups one system's pages: holds a system code and name plus a map of PageNode objects keyed by
 * string, which keeps insertion order when walked because it is a LinkedHashMap.
 */
package com.valbetor.funcpub.privilege.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 系统节点，每个系统对应一个系统节点<br>
 * 
 * 
 */
public class SystemNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String systemCode;
	private String systemName;
	/**
	 * This class never reads or checks the map's keys or values.
	 */
	private LinkedHashMap<String, PageNode> pageNodes;

	public SystemNode(){}
	
	public SystemNode(String systemCode, String systemName, LinkedHashMap<String, PageNode> pageNodes) {
		super();
		this.systemCode = systemCode;
		this.systemName = systemName;
		// The map reference is kept as passed, so later changes the caller makes to it show
		// through getPageNodes.
		this.pageNodes = pageNodes;
	}

	/**
	 * @return the systemCode
	 */
	public String getSystemCode() {
		return systemCode;
	}

	/**
	 * @param systemCode
	 *            the systemCode to set
	 */
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * @return the pageNodes
	 */
	public LinkedHashMap<String, PageNode> getPageNodes() {
		return pageNodes;
	}

	/**
	 * @param pageNodes
	 *            the pageNodes to set
	 */
	public void setPageNodes(LinkedHashMap<String, PageNode> pageNodes) {
		this.pageNodes = pageNodes;
	}

	
}
