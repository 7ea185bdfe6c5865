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
 * JavaBean for table SYS_PRIV_ENTITY
 * <p> 
 * 
 * 
 */
public class SysPrivEntity implements XmlAble, Serializable {
	/**
	 * Fixed at 1L, so serialized instances stay readable after fields are added; new fields read
	 * back as null.
	 */
	private static final long serialVersionUID = 1L;
	/**实体代码*/
	private String entityCode;
	/**实体名称*/
	private String entityName;
	/**系统代码*/
	private String systemCode;
	/**CORPCODE*/
	private String corpcode;
	/**实体表名*/
	private String dbTable;
	/**字段标题*/
	private String dbColumnTitle;
	/**实例标识列*/
	private String dbColumnPK;
	/**实例标识类型（单主键）*/
	private String dbPKType;
	/**是否复合主键，否：N，是：Y*/
	private String isComposite;
	/**实例标识列A（复合主键第一个）*/
	private String dbColumnPKA;
	/**实例标识类型A*/
	private String dbPKTypeA;
	/**实例标识列B（复合主键第二个）*/
	private String dbColumnPKB;
	/**实例标识类型B*/
	private String dbPKTypeB;
	/**实例标识列C（复合主键第三个）*/
	private String dbColumnPKC;
	/**实例标识类型C*/
	private String dbPKTypeC;
	/**实例标识列D（复合主键第四个）*/
	private String dbColumnPKD;
	/**实例标识类型D*/
	private String dbPKTypeD;
	/**所属人字段*/
	private String dbColumnOwner;
	/**所属机构字段*/
	private String dbColumnDept;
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
	public SysPrivEntity() {
	}

	/**
	 * Full Constructor
	 */
	public SysPrivEntity(String entityCode, String entityName, String systemCode, String corpcode, String dbTable,
			String dbColumnPK, String dbPKType, String isComposite, String dbColumnPKA, String dbPKTypeA, String dbColumnPKB, String dbPKTypeB, String dbColumnPKC, String dbPKTypeC, String dbColumnPKD, String dbPKTypeD, String dbColumnOwner,
			String dbColumnDept, String createUser, Date createTime, String lastUpdateUser, Date lastUpdateTime,String dbColumnTitle) {
		// 23 positional arguments, nearly all Strings. dbColumnTitle is the last one although its
		// field sits next to dbTable, and the composite key column and type pairs run A to D. A
		// misplaced argument still compiles.
		this.entityCode = entityCode;
		this.entityName = entityName;
		this.systemCode = systemCode;
		this.corpcode = corpcode;
		this.dbTable = dbTable;
		this.dbColumnPK = dbColumnPK;
		this.dbPKType = dbPKType;
		this.isComposite = isComposite;
		this.dbColumnPKA = dbColumnPKA;
		this.dbPKTypeA = dbPKTypeA;
		this.dbColumnPKB = dbColumnPKB;
		this.dbPKTypeB = dbPKTypeB;
		this.dbColumnPKC = dbColumnPKC;
		this.dbPKTypeC = dbPKTypeC;
		this.dbColumnPKD = dbColumnPKD;
		this.dbPKTypeD = dbPKTypeD;
		this.dbColumnOwner = dbColumnOwner;
		this.dbColumnDept = dbColumnDept;
		this.createUser = createUser;
		this.createTime = createTime;
		this.lastUpdateUser = lastUpdateUser;
		this.lastUpdateTime = lastUpdateTime;
		this.dbColumnTitle = dbColumnTitle;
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
	 * @return the entityName
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * @param entityName the entityName to set
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * @return the systemCode
	 */
	public String getSystemCode() {
		return systemCode;
	}

	/**
	 * @param systemCode the systemCode to set
	 */
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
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
	 * @return the dbTable
	 */
	public String getDbTable() {
		return dbTable;
	}

	/**
	 * @param dbTable the dbTable to set
	 */
	public void setDbTable(String dbTable) {
		this.dbTable = dbTable;
	}

	/**
	 * @return the dbColumnPK
	 */
	public String getDbColumnPK() {
		// The single-key column, paired with dbPKType. It is used when the key is not composite.
		return dbColumnPK;
	}

	/**
	 * @param dbColumnPK the dbColumnPK to set
	 */
	public void setDbColumnPK(String dbColumnPK) {
		this.dbColumnPK = dbColumnPK;
	}

	/**
	 * @return the dbColumnOwner
	 */
	public String getDbColumnOwner() {
		return dbColumnOwner;
	}

	/**
	 * @param dbColumnOwner the dbColumnOwner to set
	 */
	public void setDbColumnOwner(String dbColumnOwner) {
		this.dbColumnOwner = dbColumnOwner;
	}

	/**
	 * @return the dbColumnDept
	 */
	public String getDbColumnDept() {
		return dbColumnDept;
	}

	/**
	 * @param dbColumnDept the dbColumnDept to set
	 */
	public void setDbColumnDept(String dbColumnDept) {
		this.dbColumnDept = dbColumnDept;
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

	/**
	 * @return the dbPKType
	 */
	public String getDbPKType() {
		return dbPKType;
	}

	/**
	 * @param dbPKType the dbPKType to set
	 */
	public void setDbPKType(String dbPKType) {
		this.dbPKType = dbPKType;
	}

	/**
	 * @return the isComposite
	 */
	public String getIsComposite() {
		// Nothing here enforces Y or N or checks that the matching key columns are filled; code
		// reading the entity decides which set applies.
		return isComposite;
	}

	/**
	 * @param isComposite the isComposite to set
	 */
	public void setIsComposite(String isComposite) {
		this.isComposite = isComposite;
	}

	/**
	 * @return the dbColumnPKA
	 */
	public String getDbColumnPKA() {
		// First of up to four composite key columns. Each column from A to D pairs with the type
		// field of the same letter, so setting one without the other leaves half of a key
		// description.
		return dbColumnPKA;
	}

	/**
	 * @param dbColumnPKA the dbColumnPKA to set
	 */
	public void setDbColumnPKA(String dbColumnPKA) {
		this.dbColumnPKA = dbColumnPKA;
	}

	/**
	 * @return the dbPKTypeA
	 */
	public String getDbPKTypeA() {
		return dbPKTypeA;
	}

	/**
	 * @param dbPKTypeA the dbPKTypeA to set
	 */
	public void setDbPKTypeA(String dbPKTypeA) {
		this.dbPKTypeA = dbPKTypeA;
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
	 * @return the dbPKTypeB
	 */
	public String getDbPKTypeB() {
		return dbPKTypeB;
	}

	/**
	 * @param dbPKTypeB the dbPKTypeB to set
	 */
	public void setDbPKTypeB(String dbPKTypeB) {
		this.dbPKTypeB = dbPKTypeB;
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
	 * @return the dbPKTypeC
	 */
	public String getDbPKTypeC() {
		return dbPKTypeC;
	}

	/**
	 * @param dbPKTypeC the dbPKTypeC to set
	 */
	public void setDbPKTypeC(String dbPKTypeC) {
		this.dbPKTypeC = dbPKTypeC;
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
	 * @return the dbPKTypeD
	 */
	public String getDbPKTypeD() {
		return dbPKTypeD;
	}

	/**
	 * @param dbPKTypeD the dbPKTypeD to set
	 */
	public void setDbPKTypeD(String dbPKTypeD) {
		this.dbPKTypeD = dbPKTypeD;
	}

	/**
	 * @return the dbColumnTitle
	 */
	public String getDbColumnTitle() {
		// Filled by the last constructor argument, not by its position among the fields.
		return dbColumnTitle;
	}

	/**
	 * @param dbColumnTitle the dbColumnTitle to set
	 */
	public void setDbColumnTitle(String dbColumnTitle) {
		this.dbColumnTitle = dbColumnTitle;
	}

	@Override
	public Element toXmlList() throws BimisException {
		// Same date handling as SysPrivData: both date keys are always present and hold either
		// null or a yyyy-MM-dd HH:mm:ss string. The bean itself is passed to XmlUtil alongside the
		// map.
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("createTime", createTime);	
		if (getCreateTime() != null) {
			// The null check keeps a missing date from ever reaching formatDate.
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

}
