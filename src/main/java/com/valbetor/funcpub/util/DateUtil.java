package com.valbetor.funcpub.util;

import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.util.Log;

import java.text.ParseException;
import java.util.Date;

/**
 * Computes period boundary dates from a base date and a type code. getDate keeps its working
 * values in instance fields, so each call overwrites the values left by the previous call.
 */
public class DateUtil {

    private Log log = new Log(DateUtil.class);

    private int yearCur;

    private int monthCur;

    private int dayCur;

    private Date returnVal;

    /**
     * Position of the current month within a 3-, 6- or 12-month block, from 1 to the block length.
     * A remainder of 0 is mapped to the block length, so the last month of a block counts as its
     * final position rather than 0.
     */
    private int monthMod;

    /**
     * Constructor
     */
    public DateUtil() {
    }

    /**
     * 根据日期类型计算日期
     * @param dt java.util.Date
     * @param dateType String
     * @return Date
     */
    public Date getDate(Date dt, String dateType) {

        // dateType must not be null, because it is upper-cased before every comparison; matching
        // therefore ignores case. An unrecognised code returns dt itself. A ParseException is
        // logged and the method returns null.
        try {

            this.yearCur = ConcurrenceDateTools.getYeay(dt);
            this.monthCur = ConcurrenceDateTools.getMonth(dt);
            this.dayCur = ConcurrenceDateTools.getDys(dt);

            // Y: 当年12月31日
            if ("Y".equals(dateType.toUpperCase())) {
                String date = yearCur + "-12-31";
                returnVal = ConcurrenceDateTools.parse(date, "yyyy-MM-dd");
            }

            // H: 当前半年度最后1天
            else if ("H".equals(dateType.toUpperCase())) {
                if (monthCur % 6 == 0) {
                    monthMod = 6;
                } else {
                    monthMod = monthCur % 6;
                }
                // For example, month 5 gives monthMod 5, so the date moves forward 6 - 5 + 1 = 2
                // months into July. The next step then goes back by the day-of-month of that
                // shifted date.
                returnVal = ConcurrenceDateTools.disMonth(dt, 6 - monthMod + 1);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            }

            // Q: 当季末日
            else if ("Q".equals(dateType.toUpperCase())) {
                if (monthCur % 3 == 0) {
                    monthMod = 3;
                } else {
                    monthMod = monthCur % 3;
                }
                // For example, month 8 gives monthMod 2, a shift of 3 - 2 + 1 = 2 months into
                // October, before stepping back by that date's day-of-month.
                returnVal = ConcurrenceDateTools.disMonth(dt, 3 - monthMod + 1);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            }

            // QB: 当季季初日
            else if ("QB".equals(dateType.toUpperCase())) {
                // (monthCur - 1) % 3 is 0, 1 or 2 months back to the first month of the quarter.
                // For month 6 it is 2, which reaches April.
                returnVal = ConcurrenceDateTools.disMonth(dt, 0 - (monthCur - 1) % 3);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 1 - ConcurrenceDateTools.getDys(returnVal));
            }

            // M: 本月最后一天
            else if ("M".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disMonth(dt, 1);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            }

            // MB: 本月初一天
            else if ("MB".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disDay(dt, 1 - dayCur);
            }

            // NB: 下月1号
            else if ("NB".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disMonth(dt, 1);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 1 - ConcurrenceDateTools.getDys(returnVal));
            }

            // ED: 下月1号后第89天
            else if ("ED".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disMonth(dt, 1);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 1 - ConcurrenceDateTools.getDys(returnVal));
                // 3 * 30 - 1 = 89 days after the first of next month.
                returnVal = ConcurrenceDateTools.disDay(returnVal, 3 * 30 - 1);
            }

            // YB: 当前自然年第一天
            else if ("YB".equals(dateType.toUpperCase())) {
                String date = yearCur + "-01-01";
                returnVal = ConcurrenceDateTools.parse(date, "yyyy-MM-dd");
            }

            // LM: 该月1号前一天
            else if ("LM".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disDay(dt, 0 - ConcurrenceDateTools.getDys(dt));
            }

            // NM: 下月月底
            else if ("NM".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disMonth(dt, 2);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            }

            // LY 上一自然年最后1天
            else if ("LY".equals(dateType.toUpperCase())) {
                if (monthCur % 12 == 0) {
                    monthMod = 12;
                } else {
                    monthMod = monthCur % 12;
                }
                // Here 1 - monthMod equals 1 - monthCur. For May that is -4, which reaches January
                // before stepping back by its day-of-month.
                returnVal = ConcurrenceDateTools.disMonth(dt, 1 - monthMod);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            }

            // LQ: 上一季末日
            else if ("LQ".equals(dateType.toUpperCase())) {
                if (monthCur % 3 == 0) {
                    monthMod = 3;
                } else {
                    monthMod = monthCur % 3;
                }
                // For May, monthMod is 2, giving a shift of -1 month to April.
                returnVal = ConcurrenceDateTools.disMonth(dt, 1 - monthMod);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            }

            // LH: 当年6月30日
            else if ("LH".equals(dateType.toUpperCase())) {
				String date = yearCur + "-06-30";
				returnVal = ConcurrenceDateTools.parse(date, "yyyy-MM-dd");
            }

            // LT: 上1阶段
            else if ("LT".equals(dateType.toUpperCase())) {
                // The month is split into days 1-10, 11-20 and 21 onward. The boundaries built
                // below are the 10th and 20th of the current month.
                if (dayCur <= 10) { // 该月1-10天
                    returnVal = ConcurrenceDateTools.disDay(dt, 0 - ConcurrenceDateTools.getDys(dt));
                } else if (dayCur <= 20) { // 该月11-20
                    String date = yearCur + "-" + monthCur + "-10";
                    returnVal = ConcurrenceDateTools.parse(date, "yyyy-MM-dd");
                } else { // 该月21日至月末
                    String date = yearCur + "-" + monthCur + "-20";
                    returnVal = ConcurrenceDateTools.parse(date, "yyyy-MM-dd");
                }
            }

            // T: 下1阶段
            else if ("T".equals(dateType.toUpperCase())) {
                if (dayCur <= 10) {
                    String date = yearCur + "-" + monthCur + "-10";
                    returnVal = ConcurrenceDateTools.parse(date, "yyyy-MM-dd");
                } else if (dayCur <= 20) {
                    String date = yearCur + "-" + monthCur + "-20";
                    returnVal = ConcurrenceDateTools.parse(date, "yyyy-MM-dd");
                } else {
                    returnVal = ConcurrenceDateTools.disMonth(dt, 1);
                    returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
                }
            }

            // LD: 上1天日期
            else if ("LD".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disDay(dt, -1);
            }

            // DS: 当前日期一年前次日日期
            else if ("DS".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disMonth(dt, -12);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 1);
            }

            // MS: 当前日期一年前月末日期
            else if ("MS".equals(dateType.toUpperCase())) {
                // The shift is -11 months rather than -12 because the next step goes back by the
                // day-of-month of the shifted date.
                returnVal = ConcurrenceDateTools.disMonth(dt, -11);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            }

            // QS: 当前日期一年前季末日期
            else if ("QS".equals(dateType.toUpperCase())) {
                returnVal = ConcurrenceDateTools.disMonth(dt, -12);
                if (monthCur % 3 == 0) {
                    monthMod = 3;
                } else {
                    monthMod = monthCur % 3;
                }
                // monthMod comes from the current month, not from the date a year back. Together
                // with the +1 below, this lands one month past the quarter's last month. For May:
                // -12 reaches May of the prior year, +1 gives June, +1 gives July, and stepping
                // back by the day-of-month follows.
                returnVal = ConcurrenceDateTools.disMonth(returnVal, 3 - monthMod);
                returnVal = ConcurrenceDateTools.disMonth(returnVal, 1);
                returnVal = ConcurrenceDateTools.disDay(returnVal, 0 - ConcurrenceDateTools.getDys(returnVal));
            } else {
                returnVal = dt;
            }

            return returnVal;

        } catch (ParseException e) {
            log.logError(e.getMessage());
            return null;
        }
    }
}
