/*
 * Runs the holiday mapper statements through one shared CommonDao, naming each statement by
 * appending an id to a single namespace prefix. Lookup, count and delete methods build a parameter
 * map from their arguments, while insert and update pass the HolidayInfo bean itself. Some methods
 * rethrow BimisException as the unchecked JrafException and others declare it, so callers differ
 * in what they must catch. The transaction methods delegate to the same CommonDao, so writes
 * issued between beginTransaction and commitTransaction or rollBack go through whatever
 * transaction that CommonDao holds.
 */
package com.valbetor.funcpub.holiday.dao;

import com.valbetor.funcpub.holiday.bean.HolidayInfo;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.exception.JrafException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class HolidayDao {
    /**
     * Supplied by the caller; every statement and every transaction call in this class goes
     * through it.
     */
    private CommonDao commonDao = null;

    public HolidayDao(CommonDao commonDao) {
        this.commonDao = commonDao;
    }

    /** mybatis的命名空间 */
    private String mybatisNameSpace = "com.valbetor.pcmc.mybatis.holiday.";

    /**
     * All four filters go into the map even when null, and pageElement is handed to CommonDao for
     * paging; the element it builds is returned unchanged.
     */
    public Element queryHolidayListPage(Date calendarDate, String dateType, String isHoliday, String weekDay, Element pageElement) throws BimisException {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("calendarDate", calendarDate);
        param.put("dateType", dateType);
        param.put("isHoliday", isHoliday);
        param.put("weekDay", weekDay);

        return commonDao.queryByNamedSqlWithPage(mybatisNameSpace + "queryHoliday_entityRule_listPage", pageElement, param);

    }

    /**
     * 根据日期区间查询
     * @param startDate
     * @param endDate
     */
    public List<HolidayInfo> queryHoliday(Date startDate, Date endDate) {

        // The checked BimisException is turned into a JrafException carrying only its message, so
        // HolidayService.queryHoliday needs no throws clause.
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("startDate", startDate);
            param.put("endDate", endDate);

            return commonDao.queryByNamedSqlForList(mybatisNameSpace + "queryHoliday", param);
        } catch (BimisException e) {
            throw new JrafException(e.getMessage());
        }
    }

    /**
     * Returns every matching row; HolidayService keeps only the first one or returns null when the
     * list is empty.
     */
    public List<HolidayInfo> getHoliday(Date calendarDate) throws BimisException {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("calendarDate", calendarDate);

        return commonDao.queryByNamedSqlForList(mybatisNameSpace + "getHoliday", param);
    }

    /**
     * Uses the same isExist statement as the overload below but puts no operType key in the map;
     * HolidayService treats any count above zero as an existing date.
     */
    public Integer isExistHolidayInfo(Date calendarDate) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("calendarDate", calendarDate);
        // Goes to the SqlSession directly, so no BimisException wrapping applies and the raw count
        // from the statement is returned.
        Integer count = (Integer) commonDao.getSqlSession().selectOne(mybatisNameSpace + "isExist", param);
        return count;
    }
    /**
     * The return type is int, so the Integer from selectOne is unboxed at the return and a null
     * result would throw NullPointerException; addBacthHoliday passes operType "A" or "M".
     */
    public int isExistHolidayInfo(Date calendarDate,String operType) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("calendarDate", calendarDate);
        param.put("operType", operType);
        Integer count = (Integer) commonDao.getSqlSession().selectOne(mybatisNameSpace + "isExist", param);
        return count;
    }

    public Integer addHoliday(HolidayInfo holiday) {
        try {
            // The returned count of inserted rows is what HolidayService checks against zero to
            // decide success.
            return commonDao.insertByNamedSql(mybatisNameSpace + "addHoliday", holiday);
        } catch (BimisException e) {
            throw new JrafException(e.getMessage());
        }
    }

    public Integer updateHoliday(HolidayInfo holiday) {
        try {
            return commonDao.updateByNamedSql(mybatisNameSpace + "updateHoliday", holiday);
        } catch (BimisException e) {
            throw new JrafException(e.getMessage());
        }
    }

    /**
     * BimisException is left to the caller; HolidayService.deleteHoliday catches it and rolls back
     * the whole batch.
     */
    public Integer deleteHoliday(Date calendarDate) throws BimisException {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("calendarDate", calendarDate);
        return commonDao.deleteByNamedSql(mybatisNameSpace + "deleteHoliday", param);
    }

    /**
     * Must come before the writes it should group; HolidayService calls it before looping over
     * dates.
     */
    public void beginTransaction() {
        try {
            commonDao.beginTransaction();
        } catch (BimisException e) {
            throw new JrafException(e.getMessage());
        }
    }

    public void commitTransaction() {
        try {
            commonDao.commitTransaction();
        } catch (BimisException e) {
            throw new JrafException(e.getMessage());
        }
    }

    /**
     * Unlike begin and commit, no checked exception is caught here, so failures from
     * CommonDao.rollBack propagate as thrown.
     */
    public void rollBack() {

        commonDao.rollBack();

    }

}
