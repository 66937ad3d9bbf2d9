/*
 * Reads and writes typed values in the private "tj_pref" preference file. Getters take an optional
 * default through varargs, and each putter commits its single change at once.
 */
package tj.proj.org.aprojectemployee.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于保存用户个性化参数。
 */
public class PreferencesUtil {
    private SharedPreferences preferences;

    public PreferencesUtil(Context context) {
        this.preferences = context.getSharedPreferences("tj_pref",
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first default is used; with none, the result is false.
     */
    public Boolean getBoolean(String key, Boolean... defValue) {
        return (defValue.length > 0) ? preferences.getBoolean(key, defValue[0]) :
                preferences.getBoolean(key, false);
    }

    /**
     * Only the first default is used; with none, the result is "".
     */
    public String getString(String key, String... defValue) {
        return (defValue.length > 0) ? preferences.getString(key, defValue[0]) :
                preferences.getString(key, "");
    }

    public void putBoolean2(String key, Boolean value) {
        // commit writes synchronously on the calling thread, and its success flag is discarded.
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putInt2(String key, Integer value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putString2(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * defValue is unboxed, so it must not be null.
     */
    public int getInt(String key, Integer defValue) {
        return preferences.getInt(key, defValue);
    }

}
