/*
 * Serves holiday-calendar requests. Each public method reads its inputs from the request package
 * req and passes them to a new HolidayService built over the shared commonDao. It then writes the
 * outcome back into the same package. The two read methods return the children of an XML element.
 * The write methods return a CallMessage, which copies itself into the response through
 * toResponseMap.
 */
package com.valbetor.funcpub.holiday.actor;

import com.valbetor.funcpub.holiday.bean.HolidayInfo;
import com.valbetor.funcpub.holiday.service.HolidayService;
import com.valbetor.funcpub.util.BeanUtil;
import com.valbetor.funcpub.util.CallMessage;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.XmlUtil;

import java.util.Date;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 节假日维护
 * 
 */
public class HolidayActor extends Actor{
	
	/**
	 * 查询节假日
	 *
	 * @throws Exception
	 */
	public void queryHolidayListPage() throws Exception{
		
		String calendarDate = req.getReqDataStr("calendarDate");
		String dateType = req.getReqDataStr("dateType");
		String isHoliday = req.getReqDataStr("isHoliday");
		String weekDay = req.getReqDataStr("weekDay");
		
		HolidayService holidayService = new HolidayService(commonDao);
		// The filters may be empty; the request's paging info goes along with them for the page
		// query.
		Element list = holidayService.queryHolidayListPage(calendarDate, dateType, isHoliday, weekDay, req.getReqPageInfo());
		
		// removeContent detaches the row elements from their wrapper, so the response receives the
		// rows themselves rather than the wrapper.
		req.addRspData(list.removeContent());
		
	}
	
	/**
	 * 根据日期获取节假日
	 *
	 * @throws Exception
	 */
	public void getHoliday() throws Exception{
		
		String calendarDate = req.getReqDataStr("calendarDate");
		
		HolidayService holidayService = new HolidayService(commonDao);
		HolidayInfo holiday = holidayService.getHoliday(calendarDate);
		// The bean is turned into an element, and only that element's children are added to the
		// response.
		req.addRspData(XmlUtil.createDataObjectElement(holiday).removeContent());
	}
	
	/**
	 * 新增节假日
	 *
	 * @throws JDOMException
	 */
	public void addHoliday() throws JDOMException{
		HolidayService holidayService = new HolidayService(commonDao);
		HolidayInfo holiday = new HolidayInfo();
		// The bean is filled from the request data map before it is handed to the service.
		BeanUtil.populate(holiday, req.getReqDataMap());
		CallMessage message = holidayService.addHoliday(holiday);
		message.toResponseMap(req);
	}
	
	
	/**
	 * @throws JDOMException 
	 * 
	 *批量插入节假日
	 */
	public void addBacthHoliday() throws JDOMException{
		HolidayService holidayService = new HolidayService(commonDao);
		Date calendarDate = req.getReqDataDate("startDate");
		Date endDate = req.getReqDataDate("endDate");
		// weekDay may occur several times in the request; each value is collected into the list.
		List<String> weekDayList = req.getReqDataTexts("weekDay");
		CallMessage message = holidayService.addBacthHoliday(calendarDate, endDate, weekDayList);
		message.toResponseMap(req);
	}
	
	/**
	 * 修改节假日
	 *
	 * @throws Exception
	 */
	public void updateHoliday() throws Exception{
		HolidayService holidayService = new HolidayService(commonDao);

		HolidayInfo holiday = new HolidayInfo();
		BeanUtil.populate(holiday, req.getReqDataMap());
		CallMessage message = holidayService.updateHoliday(holiday);
		message.toResponseMap(req);
	}
	
	/**
	 * 删除节假日
	 *
	 */
	public void deleteHoliday() throws JDOMException{
		HolidayService holidayService = new HolidayService(commonDao);
		// calendarDate may occur several times, so one request can delete several days.
		List<String> calendarDate = req.getReqDataTexts("calendarDate");
		CallMessage message = holidayService.deleteHoliday(calendarDate);
		message.toResponseMap(req);
	}
}
