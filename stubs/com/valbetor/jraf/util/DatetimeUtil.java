/* Stand-in for the maker's framework (jraf): date and time helpers over the JDK. */
package com.valbetor.jraf.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatetimeUtil {

	public static Date getCurrentDate() {
		return new Date();
	}

	public static String getCurrentDate(String format) {
		return formatDate(new Date(), format);
	}

	public static Date getCurTime() {
		return new Date();
	}

	public static String formatDate(Date date, String format) {
		return date == null ? null : new SimpleDateFormat(format).format(date);
	}

	public static String convertDateToStr(Date date, String format) {
		return formatDate(date, format);
	}

	public static Date convertStrToDate(String text, String format) {
		return changeToDate(text, format);
	}

	public static Date changeToDate(String text, String format) {
		if (StringUtil.isNullOrEmpty(text)) return null;
		try {
			return new SimpleDateFormat(format).parse(text.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + text + " (" + format + ")", e);
		}
	}

	public static Timestamp changeToTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	/** Day of the week, 1 (Sunday) to 7 (Saturday), as Calendar numbers them. */
	public static Integer getDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	public static Date getNextDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, 1);
		return c.getTime();
	}

	public static String getYesterdayOfOneDay(Date date, String format) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, -1);
		return formatDate(c.getTime(), format);
	}
}
