package com.valbetor.funcpub.privilege.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>
 * JavaBean for table SYS_PRIV_DATA
 * <p> 
 * 
 * 
 */
public class SysPrivData implements XmlAble, Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable after fields are added; new fields read
	 * back as null.
	 */
	private static final long serialVersionUID = 1L;
	/**CORPCODE*/
	private String corpcode;
	private String systemCode;
	/**角色标识*/
	private Long roleId;
	/**实体代码*/
	private String entityCode;
	/**新建权限*/
	private String isInsert;
	/**读权限*/
	private String isRead;
	/**修改权限*/
	private String isUpdate;
	/**删除权限*/
	private String isDelete;
	/**归属转移权限*/
	private String isTransfer;
	/**共享权限*/
	private String isShare;
	/**创建人*/
	private String createUser;
	/**创建时间*/
	private Date createTime;
	/**最后修改人*/
	private String lastUpdateUser;
	/**最后修改时间*/
	private Date lastUpdateTime;

	/**
	 * Minimal Constructor
	 */
	public SysPrivData() {
	}

	/**
	 * Full Constructor
	 */
	public SysPrivData(String corpcode, String systemCode,Long roleId, String entityCode, String isInsert, String isRead,
			String isUpdate, String isDelete, String isTransfer, String isShare, String createUser, Date createTime,
			String lastUpdateUser, Date lastUpdateTime) {
		// Arguments are positional and mostly Strings. The six permission flags follow entityCode
		// in the order insert, read, update, delete, transfer, share, so swapping two of them
		// still compiles.
		this.corpcode = corpcode;
		this.systemCode = systemCode;
		this.roleId = roleId;
		this.entityCode = entityCode;
		this.isInsert = isInsert;
		this.isRead = isRead;
		this.isUpdate = isUpdate;
		this.isDelete = isDelete;
		this.isTransfer = isTransfer;
		this.isShare = isShare;
		this.createUser = createUser;
		this.createTime = createTime;
		this.lastUpdateUser = lastUpdateUser;
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * @return the corpcode
	 */
	public String getCorpcode() {
		return corpcode;
	}

	/**
	 * @param corpcode the corpcode to set
	 */
	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

	/**
	 * @return the roleId
	 */
	public Long getRoleId() {
		return roleId;
	}

	/**
	 * @param roleId the roleId to set
	 */
	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	/**
	 * @return the entityCode
	 */
	public String getEntityCode() {
		return entityCode;
	}

	/**
	 * @param entityCode the entityCode to set
	 */
	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	/**
	 * @return the isInsert
	 */
	public String getIsInsert() {
		return isInsert;
	}

	/**
	 * @param isInsert the isInsert to set
	 */
	public void setIsInsert(String isInsert) {
		this.isInsert = isInsert;
	}

	/**
	 * @return the isRead
	 */
	public String getIsRead() {
		return isRead;
	}

	/**
	 * @param isRead the isRead to set
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * @return the isUpdate
	 */
	public String getIsUpdate() {
		return isUpdate;
	}

	/**
	 * @param isUpdate the isUpdate to set
	 */
	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * @return the isDelete
	 */
	public String getIsDelete() {
		return isDelete;
	}

	/**
	 * @param isDelete the isDelete to set
	 */
	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	
	public String getIsTransfer() {
		return isTransfer;
	}

	public void setIsTransfer(String isTransfer) {
		this.isTransfer = isTransfer;
	}

	/**
	 * @return the isShare
	 */
	public String getIsShare() {
		return isShare;
	}

	/**
	 * @param isShare the isShare to set
	 */
	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	/**
	 * @return the createUser
	 */
	public String getCreateUser() {
		return createUser;
	}

	/**
	 * @param createUser the createUser to set
	 */
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the lastUpdateUser
	 */
	public String getLastUpdateUser() {
		return lastUpdateUser;
	}

	/**
	 * @param lastUpdateUser the lastUpdateUser to set
	 */
	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}

	/**
	 * @return the lastUpdateTime
	 */
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public Element toXmlList() throws BimisException {
		// The two Date fields are given to XmlUtil as text. Both keys are always in the map: the
		// raw value, null when unset, is put first and is replaced by the formatted string only
		// when the date is present.
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("createTime", createTime);	
		if (getCreateTime() != null) {
			// The pattern gives 19 characters on a 24-hour clock; half past two in the afternoon
			// prints its time part as 14:30:00.
			fieldMap.put("createTime", DatetimeUtil.formatDate(getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		}
		fieldMap.put("lastUpdateTime", lastUpdateTime);	
		if (getLastUpdateTime() != null) {
			fieldMap.put("lastUpdateTime", DatetimeUtil.formatDate(getLastUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
		}
		return XmlUtil.toXmlList(this,fieldMap);
	}

	@Override
	public Element toXml() throws BimisException {
		// Returns the same element as toXmlList; changes to the XML form belong there so both stay
		// in step.
		return toXmlList();
	}

	/**
	 * Set by the second constructor argument, right after corpcode.
	 */
	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

}
