package com.valbetor.funcpub.privilege.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 页面节点,由URL节点组成，对应一个页面<br>
 * 
 * 
 */
public class PageNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pageName;
	private String pageTitle;
	private String pageNamespace;
	/**
	 * A LinkedHashMap, so iterating the nodes returns them in the order they were put. The map is
	 * held by reference: the constructor, setNodes and getNodes share one instance with the
	 * caller, so edits made outside show up here.
	 */
	private LinkedHashMap<String,PagePrivilegeNode> nodes;
	public PageNode (){}

	/**
	 * The map may be null; nothing here creates an empty one in its place.
	 */
	public PageNode(String pageName, String pageTitle,String pageNamespace, LinkedHashMap<String,PagePrivilegeNode> nodes) {
		super();
		this.pageName = pageName;
		this.pageTitle = pageTitle;
		this.pageNamespace=pageNamespace;
		this.nodes = nodes;
	}
	/**
	 * @return the pageName
	 */
	public String getPageName() {
		return pageName;
	}
	/**
	 * @param pageName the pageName to set
	 */
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	/**
	 * @return the pageTitle
	 */
	public String getPageTitle() {
		return pageTitle;
	}
	/**
	 * @param pageTitle the pageTitle to set
	 */
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}
	/**
	 * @return the nodes
	 */
	public LinkedHashMap<String,PagePrivilegeNode> getNodes() {
		return nodes;
	}
	/**
	 * @param nodes the nodes to set
	 */
	public void setNodes(LinkedHashMap<String,PagePrivilegeNode> nodes) {
		this.nodes = nodes;
	}
	/**
	 * @return the pageNamespace
	 */
	public String getPageNamespace() {
		return pageNamespace;
	}
	/**
	 * @param pageNamespace the pageNamespace to set
	 */
	public void setPageNamespace(String pageNamespace) {
		this.pageNamespace = pageNamespace;
	}
	
	
	

}
