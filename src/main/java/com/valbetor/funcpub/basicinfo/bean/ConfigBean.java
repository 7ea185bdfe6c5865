package com.valbetor.funcpub.basicinfo.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * ClassName: ConfigBean 机构基本配置信息
 * @Description: 机构基本配置信息
 */
public class ConfigBean implements Serializable, XmlAble {

	// 系统名称
	private String sitename;

	public String getSitename() {
		return sitename;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	// 机构图标
	private String bankpic;

	public String getBankpic() {
		return bankpic;
	}

	public void setBankpic(String bankpic) {
		this.bankpic = bankpic;
	}

	// 版权信息
	private String footer;

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	// 登录时底部版权信息
	private String loginfooter;

	public String getLoginfooter() {
		return loginfooter;
	}

	public void setLoginfooter(String loginfooter) {
		this.loginfooter = loginfooter;
	}

	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	/**
	 * Builds no element of its own, so any change to the XML shape belongs in toXmlList.
	 */
	public Element toXml() throws BimisException {
		return this.toXmlList();
	}

}
