/*
 * Tests one date against a period boundary chosen by a type code and returns "1" on a match, "0"
 * otherwise. judgeDate recomputes every field from the given date on each call, so the fields only
 * carry the last call's intermediate values and result.
 */
package com.valbetor.funcpub.util;

import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class JudgeDate {
	private String returnStr;
	private String yearStr;
	private String monthStr;
	private String dayStr;
	private Date nextDate;
	private String nextDateDayStr;
	private Date bctend;
	private Date ectend;

	/**
	 * @param dt
	 * @param judgeType
	 *            YB:年初 Y:年末 QB:季初 Q:季末 MB:月初 M:月末
	 * @throws ParseException
	 */
	public String judgeDate(Date dt, String judgeType) throws ParseException {
		DateUtil du = new DateUtil();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int yearCur = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded so they
		// compare against "01" to "12".
		int monthCur = cal.get(Calendar.MONTH) + 1;
		int dayCur = cal.get(Calendar.DATE);

		yearStr = yearCur + "";
		monthStr = String.format("%02d", monthCur);
		dayStr = String.format("%02d", dayCur);

		// Day of the date that disDay(dt, 1) returns, zero-padded; the Q and M cases test whether
		// it is "01".
		nextDate = ConcurrenceDateTools.disDay(dt, 1);
		cal.setTime(nextDate);
		nextDateDayStr = String.format("%02d", cal.get(Calendar.DATE));

		// Both come from DateUtil codes "LT" and "T". TB and T compare them to dt with
		// Date.equals, which matches only the exact millisecond, time of day included.
		bctend = ConcurrenceDateTools.disDay(du.getDate(dt, "LT"), 1);
		ectend = du.getDate(dt, "T");

		if ("YB".equals(judgeType)) {
			if ("01".equals(monthStr) && "01".equals(dayStr)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		} else if ("Y".equals(judgeType)) {
			if ("12".equals(monthStr) && "31".equals(dayStr)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		} else if ("QB".equals(judgeType)) {
			if (("01".equals(monthStr) || "04".equals(monthStr)
					|| "07".equals(monthStr) || "10".equals(monthStr))
					&& "01".equals(dayStr)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		} else if ("Q".equals(judgeType)) {
			if (("03".equals(monthStr) || "06".equals(monthStr)
					|| "09".equals(monthStr) || "12".equals(monthStr))
					&& "01".equals(nextDateDayStr)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		} else if ("MB".equals(judgeType)) {
			if ("01".equals(dayStr)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		} else if ("M".equals(judgeType)) {
			if ("01".equals(nextDateDayStr)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		} else if ("TB".equals(judgeType)) {
			if (dt.equals(bctend)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		} else if ("T".equals(judgeType)) {
			if (dt.equals(ectend)) {
				returnStr = "1";
			} else {
				returnStr = "0";
			}
		}
		// An unknown judgeType leaves returnStr as it was, so the previous call's result is
		// returned, or null on a new instance.
		return returnStr;
	}

}
