/*
 * Applies the holiday calendar rules on top of HolidayDao: yyyy-MM-dd strings are parsed before
 * querying, and single-date lookups return the first row or null. addHoliday and updateHoliday
 * fill derived fields before writing: the holiday flag from the date-type dictionary, the weekday,
 * and the audit user and time. Outcomes are reported in a CallMessage rather than thrown.
 * deleteHoliday and addBacthHoliday run their loops inside one DAO transaction, committing at the
 * end and rolling back on any exception. addBacthHoliday walks a date range and marks each day WD
 * or WE by weekday, leaving dates that have a manual record alone.
 */
package com.valbetor.funcpub.holiday.service;

import com.valbetor.bimis.pcmc.factory.KnpParameter;
import com.valbetor.funcpub.holiday.bean.HolidayInfo;
import com.valbetor.funcpub.holiday.constants.DictCode;
import com.valbetor.funcpub.holiday.dao.HolidayDao;
import com.valbetor.funcpub.util.CallMessage;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class HolidayService {
    private Log log = new Log(HolidayService.class);

    /**
     * Source of data dictionary entries; isHoliday reads the date-type dictionary through it.
     */
    KnpParameter knpParameter = new KnpParameter();

    private HolidayDao holidayDao = null;

    public HolidayService(CommonDao commonDao) {
        holidayDao = new HolidayDao(commonDao);
    }

    /**
     * An empty or null calendarDate becomes a null date, which is passed to the DAO as is.
     */
    public Element queryHolidayListPage(String calendarDate, String dateType, String isHoliday, String weekDay, Element pageElement) throws BimisException {
        Date queryDate = null;
        if (!StringUtil.isNullOrEmpty(calendarDate)) {
            queryDate = DatetimeUtil.convertStrToDate(calendarDate, "yyyy-MM-dd");
        }

        return holidayDao.queryHolidayListPage(queryDate, dateType, isHoliday, weekDay, pageElement);
    }

    /**
     * 根据日期区间查询
     * @param startDate
     * @param endDate
     */
    public List<HolidayInfo> queryHoliday(Date startDate, Date endDate) {
        return holidayDao.queryHoliday(startDate, endDate);
    }

    /**
     * 根据日期查询
     * @param calendarDate
     */
    public HolidayInfo getHoliday(String calendarDate) throws BimisException {
        Date queryDate = null;
        if (!StringUtil.isNullOrEmpty(calendarDate)) {
            queryDate = DatetimeUtil.convertStrToDate(calendarDate, "yyyy-MM-dd");
        }

        List<HolidayInfo> holidayList = holidayDao.getHoliday(queryDate);

        // Only the first row is used, so any further rows for the same date are ignored.
        if (holidayList != null && holidayList.size() > 0) {
            return holidayList.get(0);
        }
        return null;
    }

    /**
     * 根据日期查询
     * @param calendarDate
     */
    public HolidayInfo getHoliday(Date calendarDate) throws BimisException {
        List<HolidayInfo> holidayList = holidayDao.getHoliday(calendarDate);

        if (holidayList != null && holidayList.size() > 0) {
            return holidayList.get(0);
        }
        return null;
    }


    /**
     * Counts records for the date whatever their operType, so addHoliday refuses any date that
     * already has a batch or a manual record.
     */
    private boolean isExistHolidayInfo(Date calendarDate) {
        return holidayDao.isExistHolidayInfo(calendarDate) > 0;
    }
    private boolean isExistHolidayInfo(Date calendarDate, String operType) {
        return holidayDao.isExistHolidayInfo(calendarDate, operType) > 0;
    }

    /**
     * The calendar date is the uniqueness key; a second add for the same date fails with
     * PCMC_ERROR_013 before anything is written.
     */
    public CallMessage addHoliday(HolidayInfo holiday) {
        CallMessage callMessage = new CallMessage();
        Date calendarDate = holiday.getCalendarDate();

        // 第一判断日期是否存在
        boolean isExist = isExistHolidayInfo(holiday.getCalendarDate());

        if (isExist) {
            callMessage.setFail("PCMC_ERROR_013", "该日期配置已存在");
            return callMessage;
        }

        // 设置是否工作日
        holiday.setIsHoliday(isHoliday(holiday.getDateType()));

        // 设置 周中第几天
        Integer weekDay = DatetimeUtil.getDayOfWeek(calendarDate);
        holiday.setWeekDay(weekDay);

        // 设置 操作时间，及操作员
        Date operatDate = DatetimeUtil.getCurrentDate();
        // Needs an authenticated user in the current context, because the user code goes into the
        // audit fields.
        String operatUser = UserAuthenticator.currentAuthenticator().getUser().getUserCode();

        holiday.setCreationDate(operatDate);
        holiday.setCreatedBy(operatUser);
        holiday.setLastUpdateDate(operatDate);
        holiday.setLastUpdatedBy(operatUser);

        Integer count = holidayDao.addHoliday(holiday);

        // A count of zero, meaning no row was inserted, is reported as failure without throwing.
        if (count > 0) {
            callMessage.setSuceessAndColseCurrent();
        } else {
            callMessage.setFail();
        }

        return callMessage;
    }

    /**
     * Looks up the dictionary entry for dateType and returns its parach attribute as text;
     * String.valueOf turns a missing parach key into the text null rather than a null reference.
     */
    private String isHoliday(String dateType) {
        // 根据日期类型从数据字典取是否工作日标志
        Map<String, Object> dictDateTypeMap = knpParameter.getDataMap(DictCode.DICT_DATE_TYPE, dateType);
        String attribute = String.valueOf(dictDateTypeMap.get("parach"));

        return attribute ;
    }

    /**
     * Unlike addHoliday, there is no existence check and the creation fields are left untouched;
     * only the last-update fields are refreshed.
     */
    public CallMessage updateHoliday(HolidayInfo holiday) {
        CallMessage callMessage = new CallMessage();

        // 设置是否工作日
        holiday.setIsHoliday(isHoliday(holiday.getDateType()));

        // 设置 周中第几天
        Integer weekDay = DatetimeUtil.getDayOfWeek(holiday.getCalendarDate());
        holiday.setWeekDay(weekDay);

        // 设置 操作时间，及操作员
        Date operatDate = DatetimeUtil.getCurrentDate();
        String operatUser = UserAuthenticator.currentAuthenticator().getUser().getUserCode();

        holiday.setLastUpdateDate(operatDate);
        holiday.setLastUpdatedBy(operatUser);

        Integer count = holidayDao.updateHoliday(holiday);

        // Zero updated rows means no record matched, which is reported as failure.
        if (count > 0) {
            callMessage.setSuceessAndColseCurrent();
        } else {
            callMessage.setFail();
        }

        return callMessage;
    }

    /**
     * Each string must be yyyy-MM-dd; any exception while parsing or deleting rolls back every
     * delete in the list, so the batch is all or nothing.
     */
    public CallMessage deleteHoliday(List<String> calendarDateList) {
        CallMessage callMessage = new CallMessage();

        // Called outside the try block, so a failure to begin propagates as a JrafException
        // instead of being reported in the CallMessage.
        holidayDao.beginTransaction();
        try {

            for (String calendarDate : calendarDateList) {
                Date queryDate = DatetimeUtil.convertStrToDate(calendarDate, "yyyy-MM-dd");
                holidayDao.deleteHoliday(queryDate);
            }

            holidayDao.commitTransaction();
            callMessage.setSuceess();

        } catch (Exception e) {
            log.logError(e.getMessage());
            holidayDao.rollBack();
            callMessage.setFail();
        }

        return callMessage;
    }

    /**
     * Fills every day from calendarDate to endDate inclusive; weekDayList holds
     * DatetimeUtil.getDayOfWeek numbers as strings. For example, a day whose weekday is 3 becomes
     * WD only if "3" is in the list, and WE otherwise.
     */
    public CallMessage addBacthHoliday(Date calendarDate, Date endDate, List<String> weekDayList) {
        //得到起始时间
        Date countDate = calendarDate;
        CallMessage callMessage = new CallMessage();
        // One bean is reused for every day, so each pass overwrites the date, operType, dateType
        // and weekDay before the add or update reads it.
        HolidayInfo holiday = new HolidayInfo();

        try {
            holidayDao.beginTransaction();

            // The comparison is inclusive, and a start date after endDate skips the loop and
            // commits nothing; a null start date throws inside the try and ends in rollback.
            while (countDate.compareTo(endDate) <= 0) {
                holiday.setCalendarDate(countDate);

                //操作类型  批量为'A'
                holiday.setOperType("A");

                // 设置 周中第几天
                Integer weekDay = DatetimeUtil.getDayOfWeek(countDate);

                if (!weekDayList.contains(String.valueOf(weekDay))) {

                    holiday.setDateType("WE");
                } else {
                    holiday.setDateType("WD");
                }
                holiday.setWeekDay(weekDay);
                // 批量记录存在则更新,无手工记录则添加
                if (isExistHolidayInfo(countDate, "A")) {
                    // The CallMessage returned here is not inspected, so a zero-row update or a
                    // refused add does not stop the loop or trigger rollback.
                    this.updateHoliday(holiday);
                } else if (!isExistHolidayInfo(countDate, "M")) {
                    this.addHoliday(holiday);
                }
                //移动到下一天

                countDate = DatetimeUtil.getNextDay(countDate);
            }

            // Reached only after every day has been processed; any exception before this point
            // lands in the catch and rolls back the whole range.
            holidayDao.commitTransaction();
            callMessage.setSuceessAndColseCurrent();
        } catch (Exception e) {
            log.logError(e.getMessage());
            holidayDao.rollBack();
            callMessage.setFail();
        }
        return callMessage;
    }
}
