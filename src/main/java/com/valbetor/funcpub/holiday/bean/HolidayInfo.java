/*
 * Holds one calendar day's holiday record: the date and its text form, weekday, date type, holiday
 * flag, operation type, description and audit columns. Setting calendarDate through its setter
 * also fills calendarDateStr in yyyy-MM-dd form. The full-argument constructor assigns the date
 * field directly and leaves calendarDateStr null. setCalendarDateStr changes only the text, so the
 * two date fields agree only when the text was last set by setCalendarDate. weekDay is stored as
 * given and is never derived from the date.
 */
package com.valbetor.funcpub.holiday.bean;

import com.valbetor.jraf.util.DatetimeUtil;

import java.math.BigDecimal;
import java.util.Date;

public class HolidayInfo {
	/**
	 * 日期
	 */
	private Date calendarDate;
	/**
	 * 日期（yyyy-MM-dd）
	 */
	private String calendarDateStr;
	/**
	 * 星期
	 */
	private Integer weekDay;
	/**
	 * 日期类型（周末，节假日）
	 */
	private String dateType;
	/**
	 * 是否节假日
	 */
	private String isHoliday;
	/**
	 * 操作类型（自定义）
	 */
	private String operType;
	/**
	 * 节日描述
	 */
	private String dateDesc;
	/**
	 * 创建日期
	 */
	private Date creationDate;

	/**
	 * 创建人
	 */
	private String createdBy;

	/**
	 * 最后更新日期
	 */
	private Date lastUpdateDate;

	/**
	 * 最后更新人
	 */
	private String lastUpdatedBy;

	/**
	 * 最后更新登录
	 */
	private String lastUpdateLogin;

	/**
	 * 属性组ID
	 */
	private java.math.BigDecimal attributeGroupId;

	/**
	 * Lets callers such as HolidayActor create an empty instance and fill it afterwards.
	 */
	public HolidayInfo() {

	}

	public HolidayInfo(Date calendarDate, Integer weekDay, String dateType,
			String isHoliday, String operType, String dateDesc,
			Date creationDate, String createdBy, Date lastUpdateDate,
			String lastUpdatedBy, String lastUpdateLogin,
			BigDecimal attributeGroupId) {
		super();
		// Assigns the field directly, not through setCalendarDate, so calendarDateStr stays null
		// after this constructor.
		this.calendarDate = calendarDate;
		this.weekDay = weekDay;
		this.dateType = dateType;
		this.isHoliday = isHoliday;
		this.operType = operType;
		this.dateDesc = dateDesc;
		this.creationDate = creationDate;
		this.createdBy = createdBy;
		this.lastUpdateDate = lastUpdateDate;
		this.lastUpdatedBy = lastUpdatedBy;
		this.lastUpdateLogin = lastUpdateLogin;
		this.attributeGroupId = attributeGroupId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public String getLastUpdateLogin() {
		return lastUpdateLogin;
	}

	public void setLastUpdateLogin(String lastUpdateLogin) {
		this.lastUpdateLogin = lastUpdateLogin;
	}

	public void setCalendarDate(Date calendarDate) {
		// A null date leaves any earlier calendarDateStr in place, so clearing the date does not
		// clear its text.
		if (calendarDate != null) {
			calendarDateStr = DatetimeUtil.convertDateToStr(calendarDate, "yyyy-MM-dd");
		}
		this.calendarDate = calendarDate;
	}

	public Date getCalendarDate() {
		return calendarDate;
	}

	public String getCalendarDateStr() {
		return calendarDateStr;
	}

	/**
	 * Changes only the text; calendarDate is not parsed or updated from it.
	 */
	public void setCalendarDateStr(String calendarDateStr) {
		this.calendarDateStr = calendarDateStr;
	}

	public Integer getWeekDay() {
		return weekDay;
	}

	/**
	 * Stored as given, with no check against calendarDate.
	 */
	public void setWeekDay(Integer weekDay) {
		this.weekDay = weekDay;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getDateType() {
		return dateType;
	}

	public void setIsHoliday(String isHoliday) {
		this.isHoliday = isHoliday;
	}

	public String getIsHoliday() {
		return isHoliday;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperType() {
		return operType;
	}

	public void setDateDesc(String dateDesc) {
		this.dateDesc = dateDesc;
	}

	public String getDateDesc() {
		return dateDesc;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setAttributeGroupId(BigDecimal attributeGroupId) {
		this.attributeGroupId = attributeGroupId;
	}

	public BigDecimal getAttributeGroupId() {
		return attributeGroupId;
	}

}
