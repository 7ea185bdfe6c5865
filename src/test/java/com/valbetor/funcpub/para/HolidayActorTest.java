/*
 * Tests the holiday calendar in pcmc_holiday: adding one day by hand, generating every day of a
 * range from a list of working week days, listing holidays, reading, updating and deleting days.
 * Week days are numbered from Sunday as 1. The finally block clears the whole table, so the counts
 * here assume it starts empty. field builds a named element, which lets one request repeat a field
 * such as weekDay or calendarDate.
 */
package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.Test;

public class HolidayActorTest {

	private static Element field(String name, String value) {
		return new Element(name).setText(value);
	}

	@Test
	public void holidaysAreAddedInBatchListedUpdatedAndDeleted() throws Exception {
		start();
		login("admin", "admin123");
		try {
			// 2030-01-01 is a Tuesday (week day 3); a manual holiday is kept by the batch
			PkgUtil add = post("pcmc", "holiday", "addHoliday", "calendarDate", "2030-01-01", "dateType", "HD", "operType", "M", "dateDesc", "元旦");
			assertEquals("200", add.getRspDataStr("retCode"));
			// is_holiday follows the HD type, week_day is derived from the date, and created_by is
			// the logged-in user.
			assertEquals("1 3 admin", value("select concat(is_holiday, ' ', week_day, ' ', created_by) from pcmc_holiday where calendar_date = '2030-01-01'"));
			PkgUtil again = post("pcmc", "holiday", "addHoliday", "calendarDate", "2030-01-01", "dateType", "WD", "operType", "M");
			// A second add for the same date is answered with 300 and this message.
			assertEquals("300", again.getRspDataStr("retCode"));
			assertEquals("该日期配置已存在", again.getRspDataStr("retMessage"));

			// Monday (2) to Friday (6) are working days, the rest weekend
			PkgUtil batch = post("pcmc", "holiday", "addBacthHoliday", "startDate", "2030-01-01", "endDate", "2030-01-07",
					field("weekDay", "2"), field("weekDay", "3"), field("weekDay", "4"), field("weekDay", "5"), field("weekDay", "6"));
			assertEquals("200", batch.getRspDataStr("retCode"));
			// The seven-day range gives seven rows, the manual day counted once.
			assertEquals("7", value("select count(*) from pcmc_holiday where calendar_date between '2030-01-01' and '2030-01-07'"));
			// The manually added first day keeps its HD type after the batch.
			assertEquals("HD", value("select date_type from pcmc_holiday where calendar_date = '2030-01-01'"));

			// isHoliday 1 lists the manual holiday and the two weekend days of the range.
			PkgUtil holidays = post("pcmc", "holiday", "queryHolidayListPage", "isHoliday", "1");
			StringBuilder days = new StringBuilder();
			for (Object r : holidays.getRspData().getChildren("Record")) days.append(((Element) r).getChildText("calendarDateStr")).append(' ');
			assertEquals("2030-01-01 2030-01-05 2030-01-06 ", days.toString());

			PkgUtil got = post("pcmc", "holiday", "getHoliday", "calendarDate", "2030-01-05");
			// Days outside the given working week days get type WE.
			assertEquals("WE", ((Element) got.getRspData().getChildren("Record").get(0)).getChildText("dateType"));

			assertEquals("200", post("pcmc", "holiday", "updateHoliday", "calendarDate", "2030-01-02", "dateType", "HD", "dateDesc", "调休").getRspDataStr("retCode"));
			// The update sets oper_type A and takes is_holiday from the new HD type.
			assertEquals("HD 1 A", value("select concat(date_type, ' ', is_holiday, ' ', oper_type) from pcmc_holiday where calendar_date = '2030-01-02'"));
			// A date with no row is answered with 300.
			assertEquals("300", post("pcmc", "holiday", "updateHoliday", "calendarDate", "2031-01-02", "dateType", "HD").getRspDataStr("retCode"));

			// a bad date rolls back the whole delete
			assertEquals("300", post("pcmc", "holiday", "deleteHoliday", field("calendarDate", "2030-01-01"), field("calendarDate", "x")).getRspDataStr("retCode"));
			// The count is still 7, so the valid date in the failed request was not deleted
			// either.
			assertEquals("7", value("select count(*) from pcmc_holiday"));
			assertEquals("200", post("pcmc", "holiday", "deleteHoliday", field("calendarDate", "2030-01-01"), field("calendarDate", "2030-01-02")).getRspDataStr("retCode"));
			// Deleting two days leaves five rows.
			assertEquals("5", value("select count(*) from pcmc_holiday"));
		} finally {
			execute("delete from pcmc_holiday");
		}
	}
}
