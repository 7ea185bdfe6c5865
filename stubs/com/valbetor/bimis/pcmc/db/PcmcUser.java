/*
 * Stand-in for the maker's platform (bimis): the user entity, with the lock flag, language, its
 * department (the platform's PcmcDept) and its roles. Its XML is the module's entity.PcmcUser's.
 */
package com.valbetor.bimis.pcmc.db;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

public class PcmcUser implements Serializable, XmlAble {
	private static final long serialVersionUID = 1L;
	private Long userid;
	private String usercode;
	private String username;
	private String userpwd;
	private String corpcode;
	private long deptId;
	private String deptCode;
	private String deptName;
	private PcmcDept pcmcDept;
	private String phone;
	private Long pagesize;
	private String menutype;
	private String disable;
	private String frozen;
	private String remark;
	private String skinname;
	private String email;
	private String userLockTime;
	private Long defaultRole;
	private String i18nCode;
	private Set pcmcUserRoles = new HashSet();

	public Long getUserid() { return userid; }
	public void setUserid(Long userid) { this.userid = userid; }
	public String getUsercode() { return usercode; }
	public void setUsercode(String usercode) { this.usercode = usercode; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getUserpwd() { return userpwd; }
	public void setUserpwd(String userpwd) { this.userpwd = userpwd; }
	public String getCorpcode() { return corpcode; }
	public void setCorpcode(String corpcode) { this.corpcode = corpcode; }
	public long getDeptId() { return deptId; }
	public void setDeptId(long deptId) { this.deptId = deptId; }
	public String getDeptCode() { return deptCode; }
	public void setDeptCode(String deptCode) { this.deptCode = deptCode; }
	public String getDeptName() { return deptName; }
	public void setDeptName(String deptName) { this.deptName = deptName; }
	public PcmcDept getPcmcDept() { return pcmcDept; }
	public void setPcmcDept(PcmcDept pcmcDept) { this.pcmcDept = pcmcDept; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public Long getPagesize() { return pagesize; }
	public void setPagesize(Long pagesize) { this.pagesize = pagesize; }
	public String getMenutype() { return menutype; }
	public void setMenutype(String menutype) { this.menutype = menutype; }
	public String getDisable() { return disable; }
	public void setDisable(String disable) { this.disable = disable; }
	public String getFrozen() { return frozen; }
	public void setFrozen(String frozen) { this.frozen = frozen; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getSkinname() { return skinname; }
	public void setSkinname(String skinname) { this.skinname = skinname; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getUserLockTime() { return userLockTime; }
	public void setUserLockTime(String userLockTime) { this.userLockTime = userLockTime; }
	public Long getDefaultRole() { return defaultRole; }
	public void setDefaultRole(Long defaultRole) { this.defaultRole = defaultRole; }
	public String getI18nCode() { return i18nCode; }
	public void setI18nCode(String i18nCode) { this.i18nCode = i18nCode; }
	public Set getPcmcUserRoles() { return pcmcUserRoles; }
	public void setPcmcUserRoles(Set pcmcUserRoles) { this.pcmcUserRoles = pcmcUserRoles; }

	/** The same user as the module's entity, for its XML. */
	private com.valbetor.funcpub.entity.PcmcUser asEntity() {
		com.valbetor.funcpub.entity.PcmcUser u = new com.valbetor.funcpub.entity.PcmcUser(userid, usercode, username, userLockTime);
		if (pcmcDept != null) {
			com.valbetor.funcpub.entity.PcmcDept d = new com.valbetor.funcpub.entity.PcmcDept();
			d.setDeptid(pcmcDept.getDeptid() == null ? null : pcmcDept.getDeptid().toString());
			u.setPcmcDept(d);
		}
		u.setCorpcode(corpcode);
		u.setDeptId(deptId);
		u.setDeptCode(deptCode);
		u.setDeptName(deptName);
		u.setUserpwd(userpwd);
		u.setPhone(phone);
		u.setPagesize(pagesize);
		u.setMenutype(menutype);
		u.setDisable(disable);
		u.setRemark(remark);
		u.setSkinname(skinname);
		u.setEmail(email);
		u.setDefaultRole(defaultRole);
		return u;
	}

	public Element toXmlList() throws BimisException {
		return asEntity().toXmlList();
	}

	public Element toXml() throws BimisException {
		return asEntity().toXml();
	}

	public int hashCode() {
		return asEntity().hashCode();
	}

	public boolean equals(Object obj) {
		return obj instanceof PcmcUser && asEntity().equals(((PcmcUser) obj).asEntity());
	}
}
