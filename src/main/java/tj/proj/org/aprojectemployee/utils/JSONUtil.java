/*
 * Parses JSON into objects with a default Gson, either by Class or by TypeToken. The TypeToken
 * form keeps generic arguments such as List of a type, which a Class value cannot carry. Empty
 * input and parse failures both yield null rather than throwing.
 */
package tj.proj.org.aprojectemployee.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JSONUtil {
    public static final Double VERSION_1_0 = 1.0D;
    public static final Double VERSION_1_1 = 1.1D;
    public static final Double VERSION_1_2 = 1.2D;

    public static <T> T fromJson(String jsonString, TypeToken<T> type) {
        return fromJson(jsonString, type, null);
    }

    /**
     * Returns null when DateUtil2.isEmpty reports the text empty or when Gson throws.
     */
    public static <T> T fromJson(String jsonString, TypeToken<T> type, String dateFormat) {
        T result = null;

        if (!DateUtil2.isEmpty(jsonString)) {
            GsonBuilder builder = new GsonBuilder();
            if (!DateUtil2.isEmpty(dateFormat)) {
            }

            Gson gson = builder.create();
            try {
                result = gson.fromJson(jsonString, type.getType());
            } catch (Exception e) {
                // The exception message is logged under "JsonUtils" and null is returned.
                Log.i("JsonUtils", e.getMessage());
            }
        }

        return result;
    }

    public static <T> T fromJson(String jsonString, Class<T> objectClass) {
        return fromJson(jsonString, objectClass, null);
    }

    /**
     * Same as the TypeToken form, except that a parse failure returns null without logging.
     */
    public static <T> T fromJson(String jsonString, Class<T> objectClass, String dateFormat) {
        T result = null;

        if (!DateUtil2.isEmpty(jsonString)) {
            GsonBuilder builder = new GsonBuilder();
            if (!DateUtil2.isEmpty(dateFormat)) {
            }

            Gson gson = builder.create();
            try {
                result = gson.fromJson(jsonString, objectClass);
            } catch (Exception e) {
            }
        }

        return result;
    }
}
