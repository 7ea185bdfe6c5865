/*
 * Holds one department record: its codes, names, parent link, contact and classification fields,
 * plus the set of users under it. Besides getters and setters it can render itself as a JDOM
 * element in two ways. toXml and toXmlList hand the whole object to XmlUtil. toXmlByUser builds a
 * fixed seven-field Record by hand and passes each value through filterNull, so a missing value
 * comes out as empty text. A failure inside that build is rethrown as a BimisException that
 * carries the method path.
 */
package com.valbetor.funcpub.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

public class PcmcDept implements Serializable,XmlAble{

	private static final long serialVersionUID = 1905122041950251207L;
	
	private String corpcode;//法人
	private String deptcode;//机构代码
	private String deptname;//机构名称
	private String pdeptcode;//父机构代码
	
	/**
	 * Parent id kept as a String; toXmlByUser writes it as the "pdeptid" element, next to this
	 * unit's own id.
	 */
	private String pdeptid;//父机构id
	/**
	 * This unit's id as a String; PcmcUser.toXmlList reads it through getPcmcDept().getDeptid() to
	 * fill its "deptid" element.
	 */
	private String deptid; //本机构id
	private String levelp; //级别
	private String linkman;//联系人
	private String phone;  //电话
	private String remark; //备注
	
	private String brsmna; //简写
	private String flag;   //标识
	private String roleid; //角色权限
	private String orgtype ; //组织机构类型
	private String orgseq ;  //组织机构序列
	private String orgbusssize ; //组织机构营业区分
	private String orgnaturetype ; //组织机构的性质
	private String orgbusstype ; //组织机构的经营方式
	private String disable; //是否有效
	private String areano; //所属地区
	private String orgcode; //组织机构代码
	
	/**
	 * Delegates the whole bean to XmlUtil; toXml calls this method, so both return the same kind
	 * of element.
	 */
	public Element toXmlList() throws BimisException{
		return XmlUtil.toXmlList(this);
	}
	
	/*
	 * 员工所对应的部门信息
	 */
	public Element toXmlByUser() throws BimisException{
		// Children are appended in a fixed order: deptid, deptcode, pdeptid, levelp, deptname,
		// brsmna, linkman; phone, remark and the org* fields are never written here.
		Element rs = new Element("Record");
		Element fd = null;
		try{
			fd = new Element("deptid");
			// Appending "" turns a null field into the text "null", which filterNull then maps to
			// "". For example, a null deptid becomes "null" and then an empty deptid element.
			fd.setText(filterNull(getDeptid()+""));
			rs.addContent(fd);
			fd = new Element("deptcode");
			fd.setText(filterNull(getDeptcode()+""));
			rs.addContent(fd);
			fd = new Element("pdeptid");
			fd.setText(filterNull(getPdeptid()+""));
			rs.addContent(fd);
			fd = new Element("levelp");
			fd.setText(filterNull(getLevelp()+""));
			rs.addContent(fd);
			fd = new Element("deptname");
			fd.setText(filterNull(getDeptname()+""));
			rs.addContent(fd);
			fd = new Element("brsmna");
			fd.setText(filterNull(getBrsmna()+""));
			rs.addContent(fd);			
			fd = new Element("linkman");
			fd.setText(filterNull(getLinkman()+""));
			rs.addContent(fd);
			
			
			return rs;
		}catch(Exception ex){
			// A BimisException gets this method's name added to its path and is rethrown as is;
			// any other exception is wrapped in a new BimisException named after this method.
			if(ex instanceof BimisException){
				((BimisException)ex).addPath(("PcmcDept.toXmlByUser()"));
				throw (BimisException)ex;
			}else{
				throw new BimisException("PcmcDept.toXmlByUser()",ex);
			}
		}
	}
	
	/**
	 * Starts as an empty HashSet, so the default and minimal constructors give a non-null set. The
	 * full constructor or setPcmcUsers may store any set, including null. PcmcUser equality uses
	 * only usercode, so a HashSet here keeps at most one user per usercode.
	 */
	private Set pcmcUsers = new HashSet(); //本机构属下的员工

	// Constructors

	/** default constructor */
	public PcmcDept() {
	}

	/** minimal constructor */
	public PcmcDept(String deptcode, String pdeptid, String deptname) {
		// Only these three fields are set; every other field, deptid included, stays null until a
		// setter is called.
		this.deptcode = deptcode;
		this.pdeptid = pdeptid;
		this.deptname = deptname;
	}

	/** full constructor */
	public PcmcDept(String deptcode, String pdeptid, String levelp,  String deptname, String linkman, String phone, String remark, Set pcmcUsers) {
		this.deptcode = deptcode;
		this.pdeptid = pdeptid;
		this.levelp = levelp;
		this.deptname = deptname;
		this.linkman = linkman;
		this.phone = phone;
		this.remark = remark;
		// Stores the caller's set reference directly, so later changes made through either
		// reference are seen by both.
		this.pcmcUsers = pcmcUsers;
	}
	public String getDeptcode() {
		return this.deptcode;
	}
	
	public String getPdeptcode() {
		return pdeptcode;
	}

	public void setPdeptcode(String pdeptcode) {
		this.pdeptcode = pdeptcode;
	}
	
	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

	public String getDeptid() {
		return this.deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}
	
	public String getPdeptid() {
		return this.pdeptid;
	}

	public void setPdeptid(String pdeptid) {
		this.pdeptid = pdeptid;
	}
	
	public String getLevelp() {
		return this.levelp;
	}

	public void setLevelp(String levelp) {
		this.levelp = levelp;
	}

	public String getDeptname() {
		return this.deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getLinkman() {
		return this.linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getBrsmna() {
		return brsmna;
	}

	public void setBrsmna(String brsmna) {
		this.brsmna = brsmna;
	}

	public Set getPcmcUsers() {
		return this.pcmcUsers;
	}

	public void setPcmcUsers(Set pcmcUsers) {
		this.pcmcUsers = pcmcUsers;
	}

	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}

	public String getOrgseq() {
		return orgseq;
	}

	public void setOrgseq(String orgseq) {
		this.orgseq = orgseq;
	}

	public String getOrgbusssize() {
		return orgbusssize;
	}

	public void setOrgbusssize(String orgbusssize) {
		this.orgbusssize = orgbusssize;
	}

	public String getOrgnaturetype() {
		return orgnaturetype;
	}

	public void setOrgnaturetype(String orgnaturetype) {
		this.orgnaturetype = orgnaturetype;
	}

	public String getOrgbusstype() {
		return orgbusstype;
	}

	public void setOrgbusstype(String orgbusstype) {
		this.orgbusstype = orgbusstype;
	}
	
	/**
	 * Same result as toXmlList, because it simply calls it.
	 */
	public Element toXml() throws BimisException {
		return toXmlList();
	}

	/**
	 * 过滤空串
	 * 
	 * @param filed String
	 */
	private String filterNull(String filed) {
		// Returns "" for null and for any text whose trimmed, lower-cased form is "null", so "
		// Null " gives "". Any other value comes back unchanged and untrimmed, so " A " stays " A
		// ".
		if (filed != null && !"null".equals(filed.toLowerCase().trim()))
			return filed;
		else
			return "";
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getDisable() {
		return disable;
	}

	public void setDisable(String disable) {
		this.disable = disable;
	}

	public String getAreano() {
		return areano;
	}

	public void setAreano(String areano) {
		this.areano = areano;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}
	
}
