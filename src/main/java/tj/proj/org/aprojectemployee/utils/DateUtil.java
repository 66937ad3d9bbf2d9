/*
 * Static string helpers for ISO-like timestamps of the form yyyy-MM-ddTHH:mm:ss with an optional
 * fraction and "+" offset. They cut out the date or the time, drop the zone and seconds, or
 * compare a date string with a Calendar day. Null or empty input gives "" or false, except in
 * parseTimes, which returns null.
 */
package tj.proj.org.aprojectemployee.utils;

import android.text.TextUtils;

import java.util.Calendar;

public class DateUtil {
    public static String getDatePart(String dt) {
        String date = "";
        if (!TextUtils.isEmpty(dt)) {
            // Everything before the first "T". A value without "T" is returned whole.
            String[] arrs = dt.split("T");
            date = arrs[0];
        }
        return date;
    }

    public static boolean isSameDay(String strDate, Calendar date) {
        if (TextUtils.isEmpty(strDate)) {
            return false;
        }

        StringBuilder sb = new StringBuilder();
        // The month is stored zero-based in Calendar, hence the +1. Month and day are not
        // zero-padded: the fifth of March gives YYYY-3-5, so a string such as YYYY-03-05 does not
        // match.
        sb.append(date.get(Calendar.YEAR)).append("-")
                .append(date.get(Calendar.MONTH) + 1).append("-")
                .append(date.get(Calendar.DAY_OF_MONTH));

        return strDate.equals(sb.toString());
    }

    /**
     * 对API返回的日期格式进行处理，提取具体时间值
     */
    public static String[] parseTimes(String[] times) {
        String[] ret = null;
        if (times != null && times.length > 0) {
            ret = new String[times.length];
            for (int i = 0; i < times.length; i++) {
                // 如：2017-04-02T10:10:00+08:00
                int zoneIdx = times[i].split("\\+")[0].indexOf('T');
                int cidx = times[i].split("\\+")[0].lastIndexOf(':');
                ret[i] = times[i].split("\\+")[0].substring(zoneIdx + 1, cidx);
            }
        }
        return ret;
    }

    /**
     * 去掉时区和小数秒部分，并把日期与时间之间的 T 替换为空格
     */
    public static String formatDateTime (String datetime) {
        String ret = null;
        if (TextUtils.isEmpty(datetime)) {
            ret = "";
        } else {
            // Everything from the first "+" on is removed. The offset is dropped, but a "-" offset
            // stays in the string.
            int zoneIdx = datetime.indexOf("+");
            if (zoneIdx >= 0) {
                datetime = datetime.substring(0, zoneIdx);
            }
            int dotIdx = datetime.lastIndexOf(".");
            // replace keeps the length, so dotIdx found before replacing still marks the start of
            // the fractional seconds: "…T10:10:00.123" becomes "… 10:10:00".
            ret = dotIdx == -1 ? datetime.replace('T', ' ')
                    : datetime.replace('T', ' ').substring(0, dotIdx);
        }
        return ret;
    }

    /**
     * 调整为 yyyy-MM-dd HH:mm 的格式
     */

    public static String formatDateMinute (String datetime) {
        String ret = null;
        if (TextUtils.isEmpty(datetime)) {
            ret = "";
        } else {
            String[] arrs = datetime.split("\\+");
            String tmp = arrs[0].replace("T", " ");
            ret = tmp;
            arrs = tmp.split(":");
            // Three or more colon parts means seconds are present, and only hours and minutes are
            // kept: "… 10:10:00" becomes "… 10:10". A value with just hours and minutes is
            // returned unchanged.
            if (arrs.length >= 3) {
                ret = arrs[0] + ":" + arrs[1];
            }
        }
        return ret;
    }
}
