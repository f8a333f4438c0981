/* Stand-in for the host platform: date helpers (by calendar day in the default time zone). */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    /** 同一天；都为空为 true，一个为空为 false */
    public static boolean dayEquals(Date a, Date b) {
        if (a == null || b == null) {
            return a == b;
        }
        return day(a).equals(day(b));
    }

    /** a 的日期早于 b 的日期 */
    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && day(a).isBefore(day(b));
    }

    /** a 的日期晚于 b 的日期 */
    public static boolean dayAfter(Date a, Date b) {
        return a != null && b != null && day(a).isAfter(day(b));
    }

    public static Date addDay(Date date, long days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
