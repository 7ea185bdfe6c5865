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
 * JavaBean for table SYS_PRIV_SHARE
 * <p> 
 * 
 * 
 */
public class SysPrivShare implements XmlAble, Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable after fields are added; new fields read
	 * back as null.
	 */
	private static final long serialVersionUID = 1L;
	/**共享代码*/
	private Long shareId;
	/**拥有者代码*/
	private String ownerCode;
	/**分享者代码*/
	private String sharerCode;
	/**实体代码*/
	private String entityCode;
	/**CORPCODE*/
	private String corpcode;
	/**实例标识列*/
	private String dbColumnPK;
	/**实例标识列A（复合主键第一个）*/
	private String dbColumnPKA;
	/**实例标识列B（复合主键第二个）*/
	private String dbColumnPKB;
	/**实例标识列C（复合主键第三个）*/
	private String dbColumnPKC;
	/**实例标识列D（复合主键第四个）*/
	private String dbColumnPKD;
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
	public SysPrivShare() {
	}

	/**
	 * Full Constructor
	 */
	public SysPrivShare(Long shareId, String ownerCode,String sharerCode,
			String entityCode, String corpcode, String dbColumnPK,String dbColumnPKA,String dbColumnPKB,String dbColumnPKC,
			String dbColumnPKD, String isInsert, String isRead,
			String isUpdate, String isDelete,String isTransfer, String isShare, String createUser, Date createTime,
			String lastUpdateUser, Date lastUpdateTime) {
		// Argument order is owner, then sharer, then entity and corpcode, then the five key
		// columns, then the six permission flags. Apart from shareId and the dates all are
		// Strings, so a swap still compiles.
		this.shareId = shareId;
		// Goes through setOwnerCode rather than direct assignment, so a subclass override of that
		// setter runs here, while the later fields are still unset.
		setOwnerCode(ownerCode);
		this.sharerCode = sharerCode;
		this.entityCode = entityCode;
		this.corpcode = corpcode;
		this.dbColumnPK = dbColumnPK;
		// All five key fields are stored side by side; nothing here decides whether the single or
		// the composite set is used.
		this.dbColumnPKA = dbColumnPKA;
		this.dbColumnPKB = dbColumnPKB;
		this.dbColumnPKC = dbColumnPKC;
		this.dbColumnPKD = dbColumnPKD;		
		// Permission flags are Strings, stored without any check on their values.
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
	 * @return the shareId
	 */
	public Long getShareId() {
		return shareId;
	}

	/**
	 * @param shareId the shareId to set
	 */
	public void setShareId(Long shareId) {
		this.shareId = shareId;
	}

	/**
	 * @return the sharerCode
	 */
	public String getSharerCode() {
		return sharerCode;
	}

	/**
	 * @param sharerCode the sharerCode to set
	 */
	public void setSharerCode(String sharerCode) {
		this.sharerCode = sharerCode;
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
	 * @return the dbColumnPK
	 */
	public String getDbColumnPK() {
		return dbColumnPK;
	}

	/**
	 * @param dbColumnPK the dbColumnPK to set
	 */
	public void setDbColumnPK(String dbColumnPK) {
		this.dbColumnPK = dbColumnPK;
	}

	/**
	 * @return the dbColumnPKA
	 */
	public String getDbColumnPKA() {
		return dbColumnPKA;
	}

	/**
	 * @param dbColumnPKA the dbColumnPKA to set
	 */
	public void setDbColumnPKA(String dbColumnPKA) {
		this.dbColumnPKA = dbColumnPKA;
	}

	/**
	 * @return the dbColumnPKB
	 */
	public String getDbColumnPKB() {
		return dbColumnPKB;
	}

	/**
	 * @param dbColumnPKB the dbColumnPKB to set
	 */
	public void setDbColumnPKB(String dbColumnPKB) {
		this.dbColumnPKB = dbColumnPKB;
	}

	/**
	 * @return the dbColumnPKC
	 */
	public String getDbColumnPKC() {
		return dbColumnPKC;
	}

	/**
	 * @param dbColumnPKC the dbColumnPKC to set
	 */
	public void setDbColumnPKC(String dbColumnPKC) {
		this.dbColumnPKC = dbColumnPKC;
	}

	/**
	 * @return the dbColumnPKD
	 */
	public String getDbColumnPKD() {
		return dbColumnPKD;
	}

	/**
	 * @param dbColumnPKD the dbColumnPKD to set
	 */
	public void setDbColumnPKD(String dbColumnPKD) {
		this.dbColumnPKD = dbColumnPKD;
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

	/**
	 * @return the isTransfer
	 */
	public String getIsTransfer() {
		return isTransfer;
	}

	/**
	 * @param isTransfer the isTransfer to set
	 */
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
		// Both date keys are always present in the map and hold either null or a yyyy-MM-dd
		// HH:mm:ss string. The bean itself is passed to XmlUtil alongside the map.
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("createTime", createTime);	
		if (getCreateTime() != null) {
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
		// Delegates, so toXml and toXmlList return the same element.
		return toXmlList();
	}

	public String getOwnerCode() {
		return ownerCode;
	}

	public void setOwnerCode(String ownerCode) {
		// The constructor also sets ownerCode through this setter.
		this.ownerCode = ownerCode;
	}

}
