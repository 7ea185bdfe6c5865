/* Stand-in for the maker's platform (bimis): the department entity (pcmc_dept) with its numeric id. */
package com.valbetor.bimis.pcmc.db;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

public class PcmcDept implements Serializable, XmlAble {
	private static final long serialVersionUID = 1L;
	private Long deptid;
	private Long pdeptid;
	private String corpcode;
	private String deptcode;
	private String deptname;
	private String brsmna;
	private String levelp;
	private String disable;
	private String areano;
	private String orgcode;

	public Long getDeptid() { return deptid; }
	public void setDeptid(Long deptid) { this.deptid = deptid; }
	public Long getPdeptid() { return pdeptid; }
	public void setPdeptid(Long pdeptid) { this.pdeptid = pdeptid; }
	public String getCorpcode() { return corpcode; }
	public void setCorpcode(String corpcode) { this.corpcode = corpcode; }
	public String getDeptcode() { return deptcode; }
	public void setDeptcode(String deptcode) { this.deptcode = deptcode; }
	public String getDeptname() { return deptname; }
	public void setDeptname(String deptname) { this.deptname = deptname; }
	public String getBrsmna() { return brsmna; }
	public void setBrsmna(String brsmna) { this.brsmna = brsmna; }
	public String getLevelp() { return levelp; }
	public void setLevelp(String levelp) { this.levelp = levelp; }
	public String getDisable() { return disable; }
	public void setDisable(String disable) { this.disable = disable; }
	public String getAreano() { return areano; }
	public void setAreano(String areano) { this.areano = areano; }
	public String getOrgcode() { return orgcode; }
	public void setOrgcode(String orgcode) { this.orgcode = orgcode; }

	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	public Element toXml() throws BimisException {
		return toXmlList();
	}
}
