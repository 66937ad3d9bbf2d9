/*
 * Reads the display width in pixels from the context's resources.
 */
package tj.proj.org.aprojectemployee.utils;

import android.content.Context;

/**
 * The size of the screen in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
