/*
 * Stand-in for the maker's framework (jraf): the logged-in user as the session keeps it, read from
 * pcmc_user, its department and its roles.
 */
package com.valbetor.jraf.services;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.bimis.pcmc.db.PcmcDept;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.cache.ssologin.UserTokenCacheService;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.web.SwitchCenter;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BimisUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long userID;
	private String userCode;
	private String userName;
	private String corpcode;
	private Long deptid;
	private String deptcode;
	private String areano;
	private String orgcode;
	private String disable;
	private String skinname;
	private String defaultrole;
	private String i18nCode;
	private List<Long> roleList = new ArrayList<Long>();
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * The user with that code in that corp; null for an unknown user. A wrong password throws a
	 * BimisException with errno 9999.
	 */
	public static BimisUser getAndVerifyPassword(String usercode, String password, String corpcode) throws BimisException {
		BimisUser bu = getInfoforCode(usercode, corpcode);
		if (bu != null && !password.equals(bu.password)) throw new BimisException("9999", "密码错误");
		return bu;
	}

	private transient String password;

	/** The password as the user's row keeps it, which a copy sent to another program carries (WSSession). */
	public String getPassword() { return password; }

	public static BimisUser getInfoforCode(String usercode, String corpcode) throws BimisException {
		Iterator<PcmcUser> it = PcmcUserHome.findByCode(usercode, corpcode);
		if (!it.hasNext()) return null;
		PcmcUser pu = it.next();
		BimisUser bu = new BimisUser();
		bu.password = pu.getUserpwd();
		bu.userID = pu.getUserid();
		bu.userCode = pu.getUsercode();
		bu.userName = pu.getUsername();
		bu.corpcode = pu.getCorpcode();
		bu.disable = pu.getDisable();
		bu.skinname = pu.getSkinname();
		bu.i18nCode = pu.getI18nCode();
		bu.defaultrole = pu.getDefaultRole() == null ? null : pu.getDefaultRole().toString();
		PcmcDept dept = pu.getPcmcDept();
		if (dept != null) {
			bu.deptid = dept.getDeptid();
			bu.deptcode = dept.getDeptcode();
			bu.areano = dept.getAreano();
			bu.orgcode = dept.getOrgcode();
		}
		try {
			PreparedStatement ps = JrafSession.getCurrentRootSession().getConnection()
					.prepareStatement("select roleid from pcmc_user_role where userid = ? order by roleid");
			ps.setLong(1, bu.userID);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) bu.roleList.add(rs.getLong(1));
			ps.close();
		} catch (Exception e) {
			throw new BimisException("BimisUser.getInfoforCode", e);
		}
		return bu;
	}

	/** Keeps the address this user logged in from, for the single sign-on check. */
	public void sync() {
		PkgUtil req = SwitchCenter.currentRequest();
		try {
			if (req != null) UserTokenCacheService.setToken(userID, req.getIP());
		} catch (org.jdom.JDOMException e) {
			throw new BimisException("BimisUser.sync", e);
		}
	}

	public Object getAttribute(String name) { return attributes.get(name); }
	public void setAttribute(String name, Object value) { attributes.put(name, value); }
	public int getUserID() { return userID.intValue(); }
	public String getUserCode() { return userCode; }
	public String getUserName() { return userName; }
	public String getCorpcode() { return corpcode; }
	public Long getDeptid() { return deptid; }
	public String getDeptcode() { return deptcode; }
	public String getAreano() { return areano; }
	public String getOrgcode() { return orgcode; }
	public String getDisable() { return disable; }
	public String getSkinname() { return skinname; }
	public void setSkinname(String skinname) { this.skinname = skinname; }
	public String getDefaultrole() { return defaultrole; }
	public void setDefaultrole(String defaultrole) { this.defaultrole = defaultrole; }
	public String getI18nCode() { return i18nCode; }
	public void setI18nCode(String i18nCode) { this.i18nCode = i18nCode; }
	public List<Long> getRoleList() { return roleList; }
	private Integer pagesize;
	private String telephone;
	private String email;
	public void setPagesize(Integer pagesize) { this.pagesize = pagesize; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public void setEmail(String email) { this.email = email; }
}
