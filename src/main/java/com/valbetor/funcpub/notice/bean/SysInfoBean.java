/*
 * Serializable notice record with its creator, start and end dates, optional attachment fields and
 * corpcode, made XmlAble by letting XmlUtil convert the bean. toXml simply calls toXmlList, so
 * both entry points produce the same element shape.
 */
package com.valbetor.funcpub.notice.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

/**
 * 系统公告（sys_info），filename为附件的原文件名
 */
public class SysInfoBean implements Serializable, XmlAble {

	private static final long serialVersionUID = 1L;

	private Long infoid;
	/**
	 * Held as a String, unlike the Long subsys of DocFileBean, so the two are not directly
	 * comparable.
	 */
	private String subsys;
	private String title;
	private String content;
	/**
	 * A Long, unlike the string user codes that MessageNoticeService passes in its query.
	 */
	private Long createuser;
	private Date createtime;
	/**
	 * Stored as given; nothing here checks that startdt comes before enddt or that either is set.
	 */
	private Date startdt;
	private Date enddt;
	private String fileid;
	private String filename;
	/**
	 * sndmod and ispriv are raw strings to which this class gives no meaning.
	 */
	private String sndmod;
	private String ispriv;
	private String corpcode;

	public Long getInfoid() {
		return infoid;
	}

	public void setInfoid(Long infoid) {
		this.infoid = infoid;
	}

	public String getSubsys() {
		return subsys;
	}

	public void setSubsys(String subsys) {
		this.subsys = subsys;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCreateuser() {
		return createuser;
	}

	public void setCreateuser(Long createuser) {
		this.createuser = createuser;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getStartdt() {
		return startdt;
	}

	public void setStartdt(Date startdt) {
		this.startdt = startdt;
	}

	public Date getEnddt() {
		return enddt;
	}

	public void setEnddt(Date enddt) {
		this.enddt = enddt;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSndmod() {
		return sndmod;
	}

	public void setSndmod(String sndmod) {
		this.sndmod = sndmod;
	}

	public String getIspriv() {
		return ispriv;
	}

	public void setIspriv(String ispriv) {
		this.ispriv = ispriv;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

	/**
	 * Conversion is left to XmlUtil, which may throw BimisException.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	/**
	 * Satisfies XmlAble by returning the list form, so both methods yield the same output shape.
	 */
	public Element toXml() throws BimisException {
		return toXmlList();
	}
}
