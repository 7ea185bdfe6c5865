/*
 * Holds one user's account and profile fields, the user's department and role set. The department
 * is kept both as a PcmcDept reference and as separate deptId, deptCode and deptName values. Three
 * builders turn the user into a JDOM Record element with different field choices. toXmlList is the
 * full filtered form, and toXml moves its children into a fresh Record. toNoDeptidXmlList leaves
 * out department and default-role data and writes values unfiltered, and toLockUserXmlList gives
 * only identity and lock time. None of them writes userpwd. Equality and hash code rest on
 * usercode alone, which decides how users behave inside HashSets such as PcmcDept's pcmcUsers.
 */
package com.valbetor.funcpub.entity;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

public class PcmcUser implements Serializable,XmlAble{

	private static final long serialVersionUID = 3491950072771519687L;

	private String usercode;//员工编号
	
	private String username;//员工姓名
     
	private String corpcode;//法人

	private String deptCode;//所属机构代码

	private String deptName;//所属机构名

	private Long userid; //员工id

	/**
	 * A primitive long, so it is never null and defaults to 0. It is separate from pcmcDept, and
	 * nothing here keeps the two in step.
	 */
	private long deptId;//所属机构

	/**
	 * May be null; toXmlList checks for that before reading the department's id.
	 */
	private PcmcDept pcmcDept;//所属部门的实体关系
	
	public PcmcUser() {
	} 
	
	 public PcmcUser(Long userid){
		this.userid=userid;
	 }
	 
     private String userpwd;//员工密码
     
     private String phone; //电话

     private Long pagesize;//页面元素缺省值

     private String menutype;//菜单风格

     private String disable;//是否有效

     private String remark;//备注
     
     private String skinname;//用户选择的主题
     
     private String email; //电子邮件
     
     /**
      * Written only by toLockUserXmlList; the other XML builders leave it out.
      */
     private String userLockTime;
     
     private Long defaultRole;
 
     /**
      * Empty by default. The full constructor and setPcmcUserRoles replace it with the given set
      * reference, which may be null.
      */
     private Set pcmcUserRoles = new HashSet();//员工分配的角色

     
     /**
      * Leaves deptId at 0, pcmcUserRoles empty and the remaining fields null.
      */
     public PcmcUser(PcmcDept pcmcDept, String usercode, String username, String userpwd, Long pagesize, String disable) {
         this.pcmcDept = pcmcDept;
         this.usercode = usercode;
         this.username = username;
         this.userpwd = userpwd;
         this.pagesize = pagesize;
         this.disable = disable;
     }
     
     /** full constructor */
     public PcmcUser(PcmcDept pcmcDept, String usercode, String username, String userpwd, String phone, Long pagesize, String menutype, String disable, String remark, Set pcmcUserRoles, long deptId, String deptCode, String deptName) {
         this.pcmcDept = pcmcDept;
         this.usercode = usercode;
         this.username = username;
         this.userpwd = userpwd;
         this.phone = phone;
         this.pagesize = pagesize;
         this.menutype = menutype;
         this.disable = disable;
         this.remark = remark;
         this.pcmcUserRoles = pcmcUserRoles;
         this.deptId = deptId;
         this.deptCode = deptCode;
         this.deptName = deptName;
     }

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

	public long getDeptId() {
		return deptId;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setDeptId(long deptId) {
		this.deptId = deptId;
	}

	public String getUserLockTime() {
		return userLockTime;
	}

	public void setUserLockTime(String userLockTime) {
		this.userLockTime = userLockTime;
	}

	/**
	 * Fills the four fields that toLockUserXmlList reads.
	 */
	public PcmcUser(Long userid, String usercode, String username, String userLockTime){
		this.userid=userid;
		this.usercode=usercode;
		this.username=username;
		this.userLockTime=userLockTime;     
	}
	
    public Element toXmlList()throws BimisException{
	   Element rs=new Element("Record");
	   Element fd=null;
	   try{
		   fd=new Element("userid");
		   // A null userid becomes the text "null" after appending "", and filterNull turns that
		   // into an empty element.
		   fd.setText(filterNull(getUserid()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("deptid");
		   // Without this check, a user with no department would raise a NullPointerException. The
		   // catch would then wrap it, and the whole record would fail instead of showing an empty
		   // deptid.
		   if (null == getPcmcDept()) fd.setText(""); else fd.setText(filterNull(getPcmcDept().getDeptid()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("usercode");
		   fd.setText(filterNull(getUsercode()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("username");
		   fd.setText(filterNull(getUsername()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("phone");
		   fd.setText(filterNull(getPhone()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("pagesize");
		   fd.setText(filterNull(getPagesize()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("menutype");
		   fd.setText(filterNull(getMenutype()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("disable");
		   fd.setText(filterNull(getDisable()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("remark");
		   fd.setText(filterNull(getRemark()+""));
		   rs.addContent(fd);
		   		   
		   fd=new Element("skinname");
		   fd.setText(filterNull(getSkinname()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("userui");
		   // getUserUI joins its parts before filtering, so a null part stays inside the text. For
		   // example, userid 7, usercode "u01" and a null username give "7,u01,null", which
		   // filterNull keeps because the whole string is not "null".
		   fd.setText(filterNull(getUserUI()+""));
		   rs.addContent(fd);
		   
		   fd=new Element("email");
		   fd.setText(filterNull(getEmail()+""));
		   rs.addContent(fd);
		   
		   //默认角色
		   fd=new Element("defaultRole");
		   fd.setText(filterNull(getDefaultRole()+""));
		   rs.addContent(fd);
		   
		   //所属机构
		   fd=new Element("deptId");
		   // A long is never null, so an unset deptId is written as "0", not as empty text.
		   fd.setText(filterNull(getDeptId()+""));
		   rs.addContent(fd);
		   
		   return rs;
	   }catch(Exception ex){
		   // A BimisException gets this method's name added to its path and is rethrown; other
		   // exceptions are wrapped in a new BimisException with the same name.
		   if(ex instanceof BimisException){
			  ((BimisException)ex).addPath(("PcmcUser.toXmlList()"));
			  throw (BimisException)ex;
		   }else{
			  throw new BimisException("PcmcUser.toXmlList()",ex);
		   }
	   }
    }
    
    

	public Element toXml() throws BimisException {
		Element rs=new Element("Record");
		// removeContent detaches the children from the temporary Record. JDOM lets content have
		// only one parent, so adding the still-attached children to rs would fail.
		rs.addContent(this.toXmlList().removeContent());
		return rs;
	}
	
	public Long getUserid() {
		return this.userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public PcmcDept getPcmcDept() {
		return this.pcmcDept;
	}

	public void setPcmcDept(PcmcDept pcmcDept) {
		this.pcmcDept = pcmcDept;
	}

	public String getUsercode() {
		return this.usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	
	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return this.userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Long getPagesize() {
		return this.pagesize;
	}

	public void setPagesize(Long pagesize) {
		this.pagesize = pagesize;
	}

	public String getMenutype() {
		return this.menutype;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}

	public String getDisable() {
		return this.disable;
	}
	
	public void setDisable(String disable) {
		this.disable = disable;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Set getPcmcUserRoles() {
		return this.pcmcUserRoles;
	}

	public void setPcmcUserRoles(Set pcmcUserRoles) {
		this.pcmcUserRoles = pcmcUserRoles;
	}
	
	public String getSkinname() {
		return skinname;
	}

	public void setSkinname(String skinname) {
		this.skinname = skinname;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getDefaultRole() {
		return defaultRole;
	}

	public void setDefaultRole(Long defaultRole) {
		this.defaultRole = defaultRole;
	}
    
    /*****************组装返回数据*************
  	 * ====================简单字符串格式===================
  	 * userid
  	 * usercode
  	 * username
  	 * 
     */
    private String getUserUI(){
    	
    	// String concatenation writes nulls as "null". For example, userid null, usercode "u01"
    	// and username "Ann" give "null,u01,Ann".
    	return this.userid+","+this.usercode+","+this.username;
    	
    }
    
	/**
	 * 过滤空串
	 * 
	 * @param filed String
	 */
	private String filterNull(String filed) {
		// Same rule as PcmcDept.filterNull: null or any text that trims and lower-cases to "null"
		// gives ""; every other value is returned unchanged.
		if (filed != null && !"null".equals(filed.toLowerCase().trim()))
			return filed;
		else
			return "";
	}
	
	/**
	 * Values skip filterNull, so a null field shows up as the text "null"; for example, a null
	 * phone gives a phone element reading "null". The deptid, defaultRole and deptId elements are
	 * not written.
	 */
	public Element toNoDeptidXmlList()throws BimisException{
		   Element rs=new Element("Record");
		   Element fd=null;
		   try{

			   fd=new Element("userid");
			   fd.setText(getUserid()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("usercode");
			   fd.setText(getUsercode()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("username");
			   fd.setText(getUsername()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("phone");
			   fd.setText(getPhone()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("pagesize");
			   fd.setText(getPagesize()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("menutype");
			   fd.setText(getMenutype()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("disable");
			   fd.setText(getDisable()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("remark");
			   fd.setText(getRemark()+"");
			   rs.addContent(fd);
			   		   
			   fd=new Element("skinname");
			   fd.setText(getSkinname()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("userui");
			   fd.setText(getUserUI()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("email");
			   fd.setText(getEmail()+"");
			   rs.addContent(fd);
			   
			   return rs;
		   }catch(Exception ex){
			   if(ex instanceof BimisException){
				  ((BimisException)ex).addPath(("PcmcUser.toXmlList()"));
				  throw (BimisException)ex;
			   }else{
				  throw new BimisException("PcmcUser.toXmlList()",ex);
			   }
		   }
	    }
	
  /**
   * Only userLockTime goes through filterNull; a null userid, usercode or username is written as
   * the text "null".
   */
  public Element toLockUserXmlList()throws BimisException{
	 Element rs=new Element("Record");
		   Element fd=null;
		   try{

			   fd=new Element("userid");
			   fd.setText(getUserid()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("usercode");
			   fd.setText(getUsercode()+"");
			   rs.addContent(fd);
			   
			   fd=new Element("username");
			   fd.setText(getUsername()+"");
			   rs.addContent(fd);
		  
			   fd=new Element("userLockTime");
			   fd.setText(filterNull(getUserLockTime()+""));
			   rs.addContent(fd);
			   
			   
			   return rs;
		   }catch(Exception ex){
			   if(ex instanceof BimisException){
				  ((BimisException)ex).addPath(("PcmcUser.toXmlList()"));
				  throw (BimisException)ex;
			   }else{
				  throw new BimisException("PcmcUser.toXmlList()",ex);
			   }
		   }
	 
  }

/**
 * Based only on usercode, which keeps it consistent with equals. A null usercode hashes to 31, and
 * "A" hashes to 31 + 65 = 96. Changing usercode while the user is inside a HashSet leaves it
 * stored under its old hash.
 */
@Override
public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((usercode == null) ? 0 : usercode.hashCode());
	return result;
}

/**
 * Two users are equal exactly when their usercode values are equal, with two nulls counting as
 * equal; userid and every other field are ignored.
 */
@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	// Requires the exact same runtime class, so an instance of a subclass never equals a plain
	// PcmcUser.
	if (getClass() != obj.getClass())
		return false;
	final PcmcUser other = (PcmcUser) obj;
	if (usercode == null) {
		if (other.usercode != null)
			return false;
	} else if (!usercode.equals(other.usercode))
		return false;
	return true;
}
}
