/*
 * Shows a short toast pinned to the top of the screen at a given offset. Its custom view is a
 * tinted, semi-transparent bar holding white 14dp text with an icon on its left. The two shorter
 * overloads fill in black, alpha 140 and, unless given, the default icon.
 */
package tj.proj.org.aprojectemployee.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tj.proj.org.aprojectemployee.R;

public class ToastUtil {

    public static void showToast(Activity activity, int iconRes, String text, int topOffset) {
        showToast(activity, text, topOffset, Color.BLACK, 140, iconRes);
    }
    public static void showToast(Activity activity, String text, int topOffset) {
        showToast(activity, text, topOffset, Color.BLACK, 140, R.mipmap.pop_ico);
    }

    /**
     * Gravity TOP with a y offset places the toast topOffset pixels below the top edge.
     */
    public static void showToast(Activity activity, String text, int topOffset, int backgroundColor, int alpha, int iconRes) {

        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.TOP, 0, topOffset); //设置Toast的位置
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);

        // The division happens first: a 1080 px screen gives 216 × 4 = 864 px minimum width.
        layout.setMinimumWidth(ScreenUtil.getScreenWidth(activity) / 5 * 4);
        layout.setMinimumHeight(DensityUtil.dpToPx(activity, 50.0F));
        layout.setBackgroundColor(backgroundColor);
        // The alpha range is 0–255, so 140 makes the bar about 55% opaque.
        layout.getBackground().setAlpha(alpha);

        TextView toastText = new TextView(activity);
        toastText.setGravity(Gravity.CENTER_VERTICAL);
        toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        toastText.setTextColor(Color.WHITE);
        toastText.setText(text);
        Drawable icon = activity.getResources().getDrawable(iconRes);
        // The icon is drawn left of the text at its intrinsic size.
        toastText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        layout.addView(toastText);

        toast.setView(layout);
        toast.show();
    }
}
