/*
 * Looks up holiday date types through HolidayService. Each overload opens its own JRAF session and
 * closes it in a finally block before processing the result. The range overload returns a
 * LinkedHashMap from calendar date to date type. The single-date overload returns the type, or ""
 * when there is no record.
 */
package com.valbetor.funcpub.util;

import com.valbetor.funcpub.holiday.bean.HolidayInfo;
import com.valbetor.funcpub.holiday.service.HolidayService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.exception.JrafException;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 节假日相关方法
 * 
 */
public class CalendarUtil {
	
	/**
	 * 获取时间段内日期字典表
	 */
	public Map<Date, String> getDateType(Date startDate,Date endDate) {
		
		// LinkedHashMap keeps the service's order; for a repeated date the later type overwrites
		// the earlier one but keeps the first position.
		Map<Date, String> calendarMap = new LinkedHashMap<Date, String>();
		
		JrafSession jfs = JrafSessionFactory.getInstance().openSession();
		CommonDao commonDao = new CommonDao(jfs); 
		HolidayService holidayService = new HolidayService(commonDao);
		
		List<HolidayInfo> holidayInfoList = null;
		try {
			holidayInfoList = holidayService.queryHoliday(startDate, endDate);
		} finally {
			// The session is closed whether or not the query throws; an exception from
			// queryHoliday still propagates to the caller.
			jfs.close();
		}
		if(holidayInfoList!=null){
			for (HolidayInfo holidayInfo : holidayInfoList) {
				calendarMap.put(holidayInfo.getCalendarDate(), holidayInfo.getDateType());
			}
		}

		return calendarMap;
	}
	
	/**
	 * 获取当前日期类型
	 * @param calendarDate
	 * @return
	 */
	public String getDateType(Date calendarDate) {
		
		JrafSession jfs = JrafSessionFactory.getInstance().openSession();
		CommonDao commonDao = new CommonDao(jfs); 
		HolidayService holidayService = new HolidayService(commonDao);
		HolidayInfo holidayInfo = null;
		try {
			holidayInfo = holidayService.getHoliday(calendarDate);
		} catch (BimisException e) {
			// Only the message is carried into the JrafException; the original exception type and
			// cause are not kept.
			throw new JrafException(e.getMessage());
		} finally {
			jfs.close();
		}
		if(holidayInfo != null){
			return holidayInfo.getDateType();
		} else {
			// A missing holiday record yields an empty string rather than null.
			return "";
		}
	}
}
