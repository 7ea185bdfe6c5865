/*
 * Maps one row of the pcmc_subsys table to a subsystem record: the id, short name and Chinese name
 * are stored through property-style getters, and the directory name is kept in memory only. The
 * named query SysNameBean.getAllSubsys loads every row. The bean can turn itself into an XML
 * element through XmlUtil.
 */
package com.valbetor.funcpub.filemanager.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.jdom.Element;

/**
 * 子系统
 */
@Entity
@Table(name = "pcmc_subsys")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE,region = "POJO")
@NamedQueries( { @NamedQuery(name = "SysNameBean.getAllSubsys", query = " from SysNameBean s") })
public class SysNameBean implements Serializable,XmlAble {

	private static final long serialVersionUID = 1L;
	private String subsysId;
	private String shortName;
	private String dircName;
	private String cnname;
	
	@Column(name="cnname")
	public String getCnname() {
		return cnname;
	}
	public void setCnname(String cnname) {
		this.cnname = cnname;
	}
	@Id
	@Column(name="subsysId")
	public String getSubsysId() {
		return subsysId;
	}
	public void setSubsysId(String subsysId) {
		this.subsysId = subsysId;
	}
	@Column(name="shortName")
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	// Marked transient, so the directory name is never read from or written to the table and lives
	// only as long as this object.
	@Transient
	public String getDircName() {
		return dircName;
	}
	public void setDircName(String dircName) {
		this.dircName = dircName;
	}
	
	
	// Hands the whole conversion to XmlUtil, passing this bean; any BimisException it raises is
	// passed on to the caller.
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}
	
	// Returns the same element as toXmlList, so both XmlAble entry points give identical output.
	public Element toXml() throws BimisException {
		return toXmlList();
	}

}
