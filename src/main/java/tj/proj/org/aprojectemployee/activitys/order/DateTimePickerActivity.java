/*
 * Shows a date-time picker and returns the chosen moment as a "yyyy-MM-dd HH:mm" string in the
 * selectedDate extra, refusing times that are not after now. The change listener is built with
 * this activity and can reach its package-private calendar and updateTitle. calendar holds the
 * value that confirm reads.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.views.DateTimePicker;

public class DateTimePickerActivity extends CommonActivity {
    @ViewInject(R.id.date_time_picker_container)
    private FrameLayout container;

    private DateTimePicker picker;

    /**
     * Starts at the current moment, and onCreate moves it one day ahead, so confirming without
     * changes passes the future-time check.
     */
    Calendar calendar = Calendar.getInstance();

    void updateTitle(long when) {
        // The title shows the weekday, the date with year and the time, formatted by DateUtils for
        // the device's locale.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        setTitle(DateUtils.formatDateTime(this, when, flags));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time_picker);
        ViewUtils.inject(this);

        picker = new DateTimePicker(this);
        container.addView(picker);

        picker.setOnDateTimeChangedListener(new DateTimePickerListener(this));

        // Adds one calendar day to the creation moment, and the title starts from that value.
        calendar.add(Calendar.DATE, 1);

        updateTitle(calendar.getTimeInMillis());
    }

    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Compared with the clock at tap time, so a picked time that has passed since
                // being chosen is rejected.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    showToast("生产时间不能小于当前时间");
                } else {
                    Intent intent = new Intent();
                    // The pattern drops seconds and milliseconds and matches the pattern
                    // CreationTimeSelectActivity uses to parse selectedDate.
                    String result = (String) DateFormat.format("yyyy-MM-dd HH:mm", calendar);
                    intent.putExtra("selectedDate", result);

                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.btn_cancel:
                // Cancel returns RESULT_CANCELED with no data, so the caller gets no date.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
