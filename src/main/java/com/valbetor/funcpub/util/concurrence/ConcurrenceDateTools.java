package com.valbetor.funcpub.util.concurrence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类. A new SimpleDateFormat is made for every call, so the methods are safe to use from
 * several threads at once.
 */
public class ConcurrenceDateTools {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parse(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}

	/** 年 */
	public static int getYeay(Date date) {
		return get(date, Calendar.YEAR);
	}

	/** 月 (1-12) */
	public static int getMonth(Date date) {
		return get(date, Calendar.MONTH) + 1;
	}

	/** 日 (1-31) */
	public static int getDys(Date date) {
		return get(date, Calendar.DATE);
	}

	/** 加减月数 */
	public static Date disMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	/** 加减天数 */
	public static Date disDay(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	private static int get(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}
}
