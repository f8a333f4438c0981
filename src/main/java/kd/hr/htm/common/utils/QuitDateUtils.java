/*
 * Date helper: formateDate truncates a date to a pattern by formatting and parsing it again (e.g.
 * yyyy-MM-dd drops the time); a null date gives null.
 */
package kd.hr.htm.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 离职日期工具
 */
public class QuitDateUtils {

    private QuitDateUtils() {
    }

    /**
     * 按格式截取日期：先格式化再解析，如 yyyy-MM-dd 去掉时分秒；null 返回 null
     */
    public static Date formateDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(format.format(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
