/*
 * Stateless static helpers: text checks, date formatting, array-to-list copying, phone masking,
 * and a display width in which non-ASCII characters count double.
 */
package tj.proj.org.aprojectemployee.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text, time and list helpers shared by the screens and the network tasks.
 */
public class DateUtil2 {

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * yyyy-MM-dd HH:mm:ss, as shown in the "last refreshed" labels.
     */
    public static String formatTime(long millis) {
        // A new formatter each call, because SimpleDateFormat keeps mutable state and callers may
        // be on different threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * A name part for files: yyyyMMddHHmmss.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * The array of a reply as a list; null gives an empty list.
     */
    public static <T> List<T> toList(T[] items) {
        // Copied into an ArrayList because Arrays.asList alone gives a fixed-size list; the copy
        // can grow.
        return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * An 11-digit mobile number with its middle four digits hidden: 138****5678.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            // Any other length is returned unchanged.
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Display length: a character outside ASCII counts as two.
     */
    public static int getLength(String text) {
        return width(text, text.length());
    }

    /**
     * One more than the number of leading characters whose display length fits in maxLength.
     */
    public static int getCutIndex(String text, int maxLength) {
        int index = 0;
        // Example: "ab中" with maxLength 3: widths 1 and 2 fit but 4 does not, so index stops at 2
        // and 3 is returned.
        while (index < text.length() && width(text, index + 1) <= maxLength) {
            index++;
        }
        return index + 1;
    }

    private static int width(String text, int count) {
        int length = 0;
        for (int i = 0; i < count; i++) {
            // Only the first count characters are measured, so count must not exceed the text
            // length.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
