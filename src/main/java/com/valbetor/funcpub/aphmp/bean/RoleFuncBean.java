/*
 * Carries one role-function link row, joined with display names for the role, department, person
 * and function, plus the function URL, display type, register type and a numeric id. It is filled
 * from a JDOM element by the second constructor. It is turned back into an element by toXml or
 * toXmlList, which give the same result through XmlUtil, with the creation time given a fixed text
 * format.
 */
package com.valbetor.funcpub.aphmp.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class RoleFuncBean implements XmlAble, Serializable{
	
	/**
	 * 角色功能关联表实体类
	 */
	private static final long serialVersionUID = 8705828559454423546L;
	
	private String functionid;
	private String functionurl;
	private String displaytp;
	private Date createdt;
	private String roleid;
	private String cnname;
	private String rolename;
	private String deptname;
	private String functionname;
	private String registertype;
	/**
	 * A Long rather than a long, so an unset id stays null instead of becoming 0.
	 */
	private Long id;
	
	public RoleFuncBean(){
		
	}
	
	/**
	 * Fills the fields from the given element through XmlUtil.setDatasFromXml, so no field is set
	 * directly by this constructor.
	 */
	public RoleFuncBean(Element dataElement) {
        XmlUtil.setDatasFromXml(this, dataElement);
    }

	public String getFunctionid() {
		return functionid;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setFunctionid(String functionid) {
		this.functionid = functionid;
	}

	public String getFunctionurl() {
		return functionurl;
	}

	public void setFunctionurl(String functionurl) {
		this.functionurl = functionurl;
	}

	public String getFunctionname() {
		return functionname;
	}

	public void setFunctionname(String functionname) {
		this.functionname = functionname;
	}
	
	public String getDisplaytp() {
		return displaytp;
	}

	public void setDisplaytp(String displaytp) {
		this.displaytp = displaytp;
	}

	public Date getCreatedt() {
		return createdt;
	}

	public void setCreatedt(Date createdt) {
		this.createdt = createdt;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	
	public String getRegistertype() {
		return registertype;
	}

	public void setRegistertype(String registertype) {
		this.registertype = registertype;
	}
	
	@Override
	public Element toXmlList() throws BimisException {
		// The map passes per-field values to XmlUtil.toXmlList alongside the bean itself.
		Map<String, Object> fieldMap = new HashMap<String, Object>();
        // The raw value goes in first, so the map always has a createdt entry, null when no time
        // is set.
        fieldMap.put("createdt", createdt);
        // When a time is present, the entry is replaced by text in the 24-hour pattern
        // year-month-day hours:minutes:seconds.
        if(this.getCreatedt()!=null){
        	fieldMap.put("createdt", DatetimeUtil.formatDate(this.getCreatedt(),"yyyy-MM-dd HH:mm:ss"));
        }
        return (XmlUtil.toXmlList(this, fieldMap));
	}

	/**
	 * Delegates to toXmlList, so the single-item and list forms of this bean are the same element.
	 */
	@Override
	public Element toXml() throws BimisException {
		return toXmlList();
	}

}
