/*
 * Lets the user pick a production line and time slot for the company passed in, then returns the
 * choice to the caller. onCreate requests the company's lines with request code 257. When they
 * arrive, applyLineData fills the picker and requestSchedule asks for used production times with
 * code 258, which fillTimeSlots turns into a per-line map for the picker. Picking another day
 * repeats only the schedule request. dataState, minDate and initialLoad carry state between these
 * replies, and onResult routes each reply by its request code.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Machine;
import tj.proj.org.aprojectemployee.model.ProductionLine;
import tj.proj.org.aprojectemployee.model.ProductionSchedule;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.CreationDateTimePicker;

public class CreationTimeSelectActivity extends CommonActivity implements ResultListener, CreationDateTimePicker.ListViewCallback {
    @ViewInject(R.id.activity_creation_time_picker)
    private CreationDateTimePicker picker;

    @ViewInject(R.id.common_title)
    private TextView titleView;

    /**
     * Both requests send this required extra, and onCreate closes the screen when it is empty.
     */
    private String companyId;
    /**
     * Built with this activity as its ResultListener, so replies come back to onResult together
     * with the request code given to startUpload.
     */
    private TaskLauncher requestHelper;
    /**
     * Lines from the 257 reply. A null or empty list makes applyLineData call setEmptyView(3)
     * instead of filling the picker.
     */
    private List<Machine> lineList;
    /**
     * 0 until a successful lines response arrives, then 1. onRetry uses it to decide
     * which request to retry.
     */
    private int dataState = 0;
    /**
     * Lower bound for moving the picker to the server's current time on the first schedule reply.
     * It stays null until applyLineData finds at least one line and is epoch when no preselected
     * time parses.
     */
    private Date minDate;
    /**
     * Parses the caller's selectedDate and the server time string. DateTimePickerActivity formats
     * its selectedDate extra with the same pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * True until the first schedule reply is handled, so only that reply can move the picker's
     * date. Replies for days chosen later keep the user's date.
     */
    private boolean initialLoad = true;

    /**
     * Runs only for replies whose generic stat is 1, and parses the same text again with the type
     * token for its request code.
     */
    private void handleResponse(int reqCode, String result) {
        switch (reqCode) {
            case 257:
                // This is set before the parse result is checked. Once any lines reply with stat 1
                // has arrived, onRetry retries the schedule instead of the lines.
                dataState = 1;
                ApiResponse<Machine> response = JSONUtil.fromJson(result, new CreationTimeSelectPageToken(CreationTimeSelectActivity.this));
                if (response != null) {
                    lineList = response.getData();

                    // Lines are applied first because this sets minDate, which the schedule reply
                    // then compares against.
                    applyLineData();

                    requestSchedule(null);
                } else {
                    picker.setEmptyView(3);
                }
                break;
            case 258:
                Response<ProductionSchedule> schedule = JSONUtil.fromJson(result, new CreationTimeSelectDataToken(CreationTimeSelectActivity.this));
                if (schedule != null) {
                    // The server's current time is cut to minutes and parsed again. If that string
                    // does not match dateFormat, todaySchedule keeps the device clock's time.
                    String searchDay = DateUtil.formatDateMinute(schedule.getData().getNowTime());
                    Date todaySchedule = new Date();

                    try {
                        todaySchedule = dateFormat.parse(searchDay);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    ProductionLine[] lines = schedule.getData().getProductionLines();

                    fillTimeSlots(lines, todaySchedule);
                    // Cleared only after a parsed schedule reply, so a failed first attempt still
                    // gets the initial date move on retry.
                    initialLoad = false;
                } else {
                    picker.setEmptyView(3);
                }
                break;
        }
    }

    /**
     * Maps each line id to its used time strings and hands the map to the picker with the
     * reference day. Lines whose times parse to null are left out, and a repeated id keeps the
     * last line's times.
     */
    private void fillTimeSlots(ProductionLine[] lines, Date todaySchedule) {
        Map<Integer, List<String>> scheduleMap = new HashMap();

        for (ProductionLine line : lines) {
            String[] times = DateUtil.parseTimes(line.getProductionTimes());
            if (times != null)
                scheduleMap.put(line.getId(), Arrays.asList(times));
        }

        // With no preselected time minDate is epoch, so the picker moves to the server time and
        // position 0. With a preselected time, the picker stays on it while it is still later than
        // the server time.
        if (initialLoad) {
            // minDate stays unset when no production line was loaded
            if (minDate != null && todaySchedule.getTime() >= minDate.getTime())
                picker.setDateTime(todaySchedule, 0);
        }

        // Runs on every parsed schedule reply, so choosing a day replaces the time data with that
        // day's.
        picker.setTimeData(scheduleMap, todaySchedule);
    }

    /**
     * Calls setEmptyView(1) before sending. searchDay is the picker's date string, or null for the
     * first load and for retries.
     */
    private void requestSchedule(String searchDay) {
        picker.setEmptyView(1);

        List<ParamEntry> params = new ArrayList();
        params.add(new ParamEntry("CompanyId", companyId));
        // A null day is sent as an empty SearchDay value.
        params.add(new ParamEntry("SearchDay", searchDay == null ? "" : searchDay));
        requestHelper.startUpload(ApiEndpoints.getUsedProductionTimes(), params, 258);
    }

    /**
     * The screen's first request, sent again by onRetry while dataState is 0.
     */
    private void requestLines() {
        picker.setEmptyView(1);

        List<ParamEntry> params = new ArrayList();
        params.add(new ParamEntry("CompanyId", companyId));
        requestHelper.startUpload(ApiEndpoints.getProductionLinesByCompany(), params, 257);
    }

    private void applyLineData() {
        // With a null or empty list minDate stays null and no line is selected, but the caller
        // still goes on to request the schedule.
        if (lineList != null && lineList.size() > 0) {
            String selectedDate = getIntent().getStringExtra("selectedDate");
            String selectedLine = getIntent().getStringExtra("selectedLine");
            // min starts at Integer.MAX_VALUE so the first positive interval replaces it.
            // Intervals 30, 0 and 15 give 15, and when none is positive MAX_VALUE reaches
            // setLines.
            int min = Integer.MAX_VALUE;
            int selectedPosition = -1;
            // 解析数据
            for (int i = 0; i < lineList.size(); i++) {
                int interval = lineList.get(i).getTimeInterval();
                // Matches the caller's preselected line by code, and with duplicate codes the last
                // match wins.
                if (!TextUtils.isEmpty(selectedLine) && selectedLine.equals(lineList.get(i).getCode())) {
                    selectedPosition = i;
                }
                // 找出最小时间间隔(将设置为时间控件间隔)
                if (interval < min && interval > 0) {
                    min = interval;
                }
            }

            // 填充生产线数据
            picker.setLines(lineList, min);

            // With the epoch default, the check in fillTimeSlots passes for any server time when
            // no preselected time is used.
            minDate = new Date(0L);

            // A matched line with a parseable date puts the picker on that date and line and makes
            // that date the lower bound. A ParseException falls through to the default picker
            // state with minDate still at epoch.
            if (selectedPosition >= 0) {
                try {
                    minDate = dateFormat.parse(selectedDate);
                    picker.setDateTime(minDate, selectedPosition);
                    return;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // 初始化时间
            picker.setDateTime((Date) null, -1);
        } else {
            // No lines to show, so setEmptyView(3) replaces the picker content.
            picker.setEmptyView(3);
        }
    }

    @Override
    public void onResult(TaskState state, String result, int reqCode) {
        Log.i(className, result);
        boolean stat = handleState(state, result, true);

        if (stat) {
            // This first parse only reads stat, and handleResponse parses the text again with the
            // specific type.
            Response response = JSONUtil.fromJson(result, new CreationTimeSelectResultToken(this));
            if (response == null) {
                picker.setEmptyView(3);
                return;
            }
            // Any stat other than 1 shows only the server message, and the picker's empty view is
            // not changed here.
            switch (response.getStat()) {
                // 成功
                case 1:
                    handleResponse(reqCode, result);
                    break;
                default:
                    showToast(response.getMsg());
                    break;
            }
        } else {
            // handleState reported a failure, which uses setEmptyView(2) rather than the 3 used
            // for unparseable replies.
            picker.setEmptyView(2);
        }
    }

    @Override
    public void onDateSelected(String dateStr) {
        // Any slot chosen on the previous day is cleared before that day's times are replaced.
        picker.clearSelection();
        // 显示加载动画
        picker.setEmptyView(1);

        requestSchedule(dateStr);
    }

    @Override
    public void onRetry() {
        // Retries the stage that failed: lines until a lines reply with stat 1 has been handled,
        // then the schedule with no day.
        switch (dataState) {
            case 0:
                requestLines();
                break;
            case 1:
                requestSchedule(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_time_select);
        ViewUtils.inject(this);

        titleView.setText("选择生产时间");

        companyId = getIntent().getStringExtra("companyId");

        // Without a company id neither request is sent. The screen closes, and requestHelper and
        // the picker callback stay unset.
        if (TextUtils.isEmpty(companyId)) {
            showToast("下单公司有误！");
            finish();
        } else {
            requestHelper = new TaskLauncher(this, this);

            // Registered before requestLines, so the picker can reach onDateSelected and onRetry
            // from its first state.
            picker.setListViewCallBack(this);

            requestLines();
        }
    }

    @OnClick({R.id.common_back_icon, R.id.activity_creation_time_selecte})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
            case R.id.activity_creation_time_selecte:
                Intent data = new Intent();
                // When the picker reports no selection, a toast asks for one and the screen stays
                // open with no result set.
                if (picker.writeSelectionToIntent(data)) {
                    setResult(RESULT_OK, data);

                    finish();
                } else {
                    showToast("还没有选择生产时间!");
                }
                break;
        }
    }
}
