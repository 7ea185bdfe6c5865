/*
 * Serializable bean holding four strings for one entry of an auto-complete text box. Each
 * constructor fills the leading two, three or four fields, and any field it skips stays null.
 * toXmlList turns the bean into a JDOM "Record" element whose children are iterm, show, hidden and
 * info, in that order.
 */
package com.valbetor.funcpub.tools.bean;

import com.valbetor.jraf.BimisException;

import java.io.Serializable;

import org.jdom.Element;

/**
 * 自动提示文本框
 */
public class AutoComplete implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 4971802311988998288L;
	private String iterm;
	private String show;
	private String hidden;
	private String info;
	
	/**
	 * Builds a fresh element tree on each call; the children carry the current getter values in a
	 * fixed order.
	 */
	public Element toXmlList() throws BimisException{
		Element rs = new Element("Record");
		Element itermElement = new Element("iterm").setText(this.getIterm());
		Element showElement = new Element("show").setText(this.getShow());
		Element hiddenElement = new Element("hidden").setText(this.getHidden());
		Element infoElement = new Element("info").setText(this.getInfo());
		
		rs.addContent(itermElement);
		rs.addContent(showElement);
		rs.addContent(hiddenElement);
		rs.addContent(infoElement);
		return rs;
	}
	
	public AutoComplete(){}
	public AutoComplete(String iterm,String show){
		this.iterm = iterm;
		this.show = show;
	}
	public AutoComplete(String iterm,String show,String hidden){
		this.iterm = iterm;
		this.show = show;
		this.hidden = hidden;
	}
	public AutoComplete(String iterm,String show,String hidden,String info){
		this.iterm = iterm;
		this.show = show;
		this.hidden = hidden;
		this.info = info;
	}
	public String getIterm() {
		return iterm;
	}
	public void setIterm(String iterm) {
		this.iterm = iterm;
	}
	public String getShow() {
		return show;
	}
	public void setShow(String show) {
		this.show = show;
	}
	public String getHidden() {
		return hidden;
	}
	public void setHidden(String hidden) {
		this.hidden = hidden;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
