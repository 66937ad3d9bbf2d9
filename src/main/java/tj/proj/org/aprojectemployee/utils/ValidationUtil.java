/*
 * Simple input checks for a phone number's shape and a password's length and letter-plus-digit
 * mix.
 */
package tj.proj.org.aprojectemployee.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {
    public static boolean isPhoneNumber(String tel) {
        // The length is checked after trimming but the prefix is not, so " 1…" with a leading
        // space fails.
        return (tel.trim().length() == 11 && tel.startsWith("1"));
    }

    /**
     * 判断 密码是否符合长度要求
     */
    public static boolean isValidPassword(String psw) {
        // Accepts 6 to 20 characters inclusive.
        return !DateUtil2.isEmpty(psw) && psw.length() >= 6 && psw.length() <= 20;
    }

    /**
     * 判断 密码是否为字母＋数字组合
     */
    public static boolean isAlphanumericPassword(String psw) {
        if (!DateUtil2.isEmpty(psw)) {
            Pattern letterPattern = Pattern.compile("[a-zA-Z]+");
            Pattern digitalPattern = Pattern.compile("[0-9]+");

            Matcher letterMatch = letterPattern.matcher(psw);
            Matcher digitalMatch = digitalPattern.matcher(psw);

            // find only needs one letter and one digit anywhere, and the length must be 8 to 20:
            // "abcdefg1" passes, "abcdefgh" fails.
            return letterMatch.find() && digitalMatch.find()
                    && psw.length() >= 8 && psw.length() <= 20;
        } else {
            return false;
        }
    }
}
