/*
 * Lets the user pick a date and a production line time slot. The view holds a scrolling row of ten
 * date labels, a header of line labels that scrolls horizontally with the slot grid, and a slot
 * list kept in step with an hour indicator list. setLines must come first, because it sets
 * intervalMinutes, which every slot and hour calculation divides by. setDateTime then records any
 * earlier choice, and setTimeData builds or relabels the dates and aligns the lists to the day's
 * starting hour. onScroll maps the first visible slot back to an hour to move the indicator, and
 * writeSelectionToIntent hands the final choice to the caller.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.adapter.CreationTimeIndicatorAdapter;
import tj.proj.org.aprojectemployee.adapter.TimeSlotAdapter;
import tj.proj.org.aprojectemployee.model.Machine;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.DensityUtil;

public class CreationDateTimePicker extends FrameLayout implements
		AbsListView.OnScrollListener, TimeSlotAdapter.OnTimeSelectedListener {
	ListView indicatorListView;
	ListView timeListView;
	private TimeSlotAdapter timeAdapter;
	private LinearLayout linePickerGroup;
	LinearLayout dateGroup;
	HorizontalScrollView scrollView;
	CreationTimeIndicatorAdapter indicatorAdapter;

	private LinearLayout.LayoutParams itemParams;
	/**
	 * Tag of the date being shown, in the unpadded year-month-day form that fillDateLabel writes.
	 */
	String selectedDate;
	private int selectedHour;
	private int selectedMinute;
	/**
	 * Hour of the reference time when the shown date is that same day, else 0; slot rows and
	 * indicator rows are counted from it.
	 */
	int hourOffset;
	private int selectedMinuteOfHour;
	// 当前slot位置的偏移量
	private int slotOffset;
	/**
	 * Slot length in minutes; it stays -1 until setLines sets it, and it is used as a divisor
	 * throughout.
	 */
	private int intervalMinutes = -1;
	private TextView refreshText;
	private View progressView;
	private OnClickListener dateClickListener = new CreationDateTimeTagClickListener(this);
	ListViewCallback listViewCallback;
	private SyncHorizontalScrollView titleScrollView;
	private SyncHorizontalScrollView contentScrollView;
	// 初次进入时需要默认选中的日期  如： 2014-3-8
	private String initialDate;

	public interface ListViewCallback {

		void onRetry();

		void onDateSelected(String selectedTag);
	}

	public CreationDateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CreationDateTimePicker(Context context) {
		super(context);
		initViews();
	}

	/**
	 * The returned tag, such as 2014-3-8, is unpadded to match the initialDate built in
	 * setDateTime, so the equality checks in setTimeOffset succeed. Moving the calendar forward
	 * lets successive calls fill successive dates.
	 */
	private String fillDateLabel(TextView dateText, Calendar date) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DATE);

		dateText.setText(month + "月" + day + "日");
		String tag = year + "-" + month + "-" + day;
		dateText.setTag(tag);
		date.add(Calendar.DATE, 1);// 日期后推1天（下次需要显示的日期）
		return tag;
	}

	/**
	 * Adds one fixed-size label per line, showing its code, to the header row that scrolls
	 * together with the slot grid.
	 */
	private void addLineLabels(List<Machine> lines) {
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				DensityUtil.dpToPx(getContext(), 80),
				DensityUtil.dpToPx(getContext(), 30));
		int margin = DensityUtil.dpToPx(getContext(), 10);
		lineParams.setMargins(margin, 0, margin, 0);

		int padding = DensityUtil.dpToPx(getContext(), 10);
		for (int i = 0; i < lines.size(); i++) {
			TextView label = new TextView(getContext());
			label.setText(lines.get(i).getCode() + "号线");
			label.setPadding(padding, 0, padding, 0);
			label.setGravity(Gravity.CENTER);
			linePickerGroup.addView(label, lineParams);
		}
	}

	/**
	 * Converts a time to a slot row. It takes the whole hours after the hour following hourOffset
	 * times the slots per hour, adds minute/intervalMinutes in integer division, adds slotOffset
	 * for the partial first hour, rounds up and clamps at 0. With 30-minute slots and no offset,
	 * 8:00 gives 16; with hourOffset 10 and slotOffset 1, 12:30 gives 2 + 1 + 1 = 4.
	 */
	final int timeToPosition(int hour, int minute) {
		double positionExact = (hour - (hourOffset > 0 ? hourOffset + 1 : 0))
				* 60.0D / intervalMinutes + minute / intervalMinutes
				+ slotOffset;
		int position = (int) Math.ceil(positionExact);
		return position >= 0 ? position : 0;
	}

	private void initViews() {
		inflate(getContext(), R.layout.creation_date_time_picker_layout, this);

		itemParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(
				getContext(), 80), DensityUtil.dpToPx(getContext(), 30));
		int margin = DensityUtil.dpToPx(getContext(), 10);
		itemParams.setMargins(margin, margin, margin, margin);

		scrollView = (HorizontalScrollView) findViewById(R.id.date_picker_scrollView);
		linePickerGroup = (LinearLayout) findViewById(R.id.line_picker_group);
		dateGroup = (LinearLayout) findViewById(R.id.date_picker_group);
		titleScrollView = (SyncHorizontalScrollView) findViewById(R.id.title_horsv);
		contentScrollView = (SyncHorizontalScrollView) findViewById(R.id.content_horsv);
		// Each scroll view is linked to the other so that the line header and the slot grid scroll
		// together horizontally.
		titleScrollView
				.setScrollView(contentScrollView);
		contentScrollView
				.setScrollView(titleScrollView);

		indicatorListView = (ListView) findViewById(R.id.time_picker_indicator);
		indicatorAdapter = new CreationTimeIndicatorAdapter(getContext());
		indicatorListView.setAdapter(indicatorAdapter);

		indicatorListView
				.setOnItemClickListener(new CreationDateTimeItemClickListener(this));

		timeListView = (ListView) findViewById(R.id.time_picker);

		timeAdapter = new TimeSlotAdapter(getContext(), itemParams, timeListView);
		timeAdapter.setOnTimeSelectedListener(this);
		timeListView.setAdapter(timeAdapter);
		timeListView.setOnScrollListener(this);
		View timeEmptyView = findViewById(R.id.time_picker_empty_view);
		progressView = findViewById(R.id.refresh_progress);
		refreshText = (TextView) findViewById(R.id.refresh_textView);
		// Starts disabled; setEmptyView enables it only in the failed state, so that a tap can
		// retry.
		refreshText.setEnabled(false);
		refreshText
				.setOnClickListener(new CreationDateTimeConfirmListener(this));
		timeListView.setEmptyView(timeEmptyView);
	}

	/**
	 * Relabels the existing date labels or else creates ten, then aligns both lists for the shown
	 * date. The same-day check runs before fillDateLabel moves the calendar forward by ten days;
	 * those day steps leave the hour and minute read later unchanged.
	 */
	private void setTimeOffset(Date time) {
		// Each date label is 100 dp wide, which the scroll position below relies on.
		int width = DensityUtil.dpToPx(getContext(), 10) * 10;
		LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dpToPx(getContext(), 10);
		dateParams.setMargins(margin, margin / 2, margin, margin / 2);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);

		boolean curDateIsSelectDate = DateUtil.isSameDay(selectedDate, calendar);// 当前所显示日期是否已经被选中

		if (dateGroup.getChildCount() > 0) {// 放置日期子view已经存在（日期控件已经存在）
			for (int i = 0; i < dateGroup.getChildCount(); i++) {
				TextView dayText = (TextView) dateGroup.getChildAt(i);
				fillDateLabel(dayText, calendar);
			}
		} else {// 放置日期的子view 不存在（创建日期子控件）
			int selectedDateIdx = 0;
			for (int i = 0; i < 10; i++) {
				TextView dayText = (TextView) inflate(getContext(),
						R.layout.textview_creation_date, null);
				String date = fillDateLabel(dayText, calendar);

				dayText.setOnClickListener(dateClickListener);
				// A remembered initial date selects and disables its matching label; without one,
				// the second label (the day after the reference date) is selected.
				if ( ! TextUtils.isEmpty(initialDate) ) {
					if ( initialDate.equals(date) ) {
						dayText.setSelected(true);
						dayText.setEnabled(false);
						selectedDateIdx = i;
					}
				} else if (i == 1) {
					dayText.setSelected(true);
					dayText.setEnabled(false);
				}
				dateGroup.addView(dayText, dateParams);
			}
			/** 滚动到选中日期 */
			int scrollX = (width * selectedDateIdx) + (selectedDateIdx - 1) * margin;
			// Posted so that the scroll runs after the new labels are laid out.
			scrollView.post(new ScrollRunnable(this, scrollX));
		}
		if ( TextUtils.isEmpty(selectedDate)) {
			// With no selected date, the second label's tag becomes the selection, matching the
			// default highlight.
			selectedDate = (String) dateGroup.getChildAt(1).getTag();
		}

		if (curDateIsSelectDate) {
			hourOffset = calendar.get(Calendar.HOUR_OF_DAY);
			selectedMinuteOfHour = calendar.get(Calendar.MINUTE);
			// Counts the slots left in the current hour; for example, minute 20 with 30-minute
			// slots gives (59 - 20) / 30 = 1.
			slotOffset = (59 - selectedMinuteOfHour) / intervalMinutes;
			// The adapter returns an extra hour shift, which the indicator adds to hourOffset for
			// its first row and its highlight.
			this.scrollOffset = timeAdapter.updateRange(hourOffset,
					selectedMinuteOfHour);
			indicatorAdapter.setHourOffset(hourOffset + this.scrollOffset);
			indicatorAdapter.setSelectedHour(hourOffset + this.scrollOffset);
		} else {
			hourOffset = 0;
			selectedMinuteOfHour = 0;
			slotOffset = 0;
			// another day starts at 0:00, so the hour rows are not shifted as today's are
			scrollOffset = 0;
			timeAdapter.reset();
			indicatorAdapter.setHourOffset(hourOffset);
		}
		// The saved choice is highlighted and scrolled to only when the shown date holds it; on
		// the reference day the indicator row is the hour minus hourOffset.
		if (selectedDate.equals(initialDate)) {
			timeAdapter.setHasSelection(true);
			timeListView.setSelection(timeAdapter.slotOffsetFor(selectedHour, selectedMinute));
			indicatorListView.setSelection(curDateIsSelectDate ? selectedHour - hourOffset : selectedHour);
		} else {
			timeAdapter.setHasSelection(false);
		}
		timeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the adapter's slot length to 0 and redraws; setTimeData later sets it back to
	 * intervalMinutes.
	 */
	public void clearSelection() {
		timeAdapter.setSlotMinutes(0);
		timeAdapter.notifyDataSetChanged();
	}


	/**
	 * Hour shift returned by timeAdapter.updateRange on the reference day, and 0 on any other day.
	 */
	int scrollOffset = 0;

	@Override
	public void onTimeSelected(int hour, int minute) {
		// Marks the shown date as the one that holds the choice, so setTimeOffset restores the
		// highlight when this date is shown again.
		this.initialDate = selectedDate;
		this.selectedHour = hour;
		this.selectedMinute = minute;
	}

	public void setDateTime(Date time, int slotData) {
		// A negative slot means there is no choice: both lists scroll to 8:00 and both dates are
		// cleared, and setTimeOffset then fills selectedDate from the second label. timeToPosition
		// needs intervalMinutes from setLines.
		if (slotData < 0) {
			timeListView.setSelection(timeToPosition(8, 0));
			indicatorListView.setSelection(8);
			initialDate = selectedDate = "" ;
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(time);
			timeAdapter.setSelectedIndex(slotData);
			selectedHour = c.get(Calendar.HOUR_OF_DAY);
			selectedMinute = c.get(Calendar.MINUTE);
			// Zero-pads to HH:mm, so 9:05 becomes 09:05.
			timeAdapter
					.setSelectedTime((selectedHour < 10 ? "0" + selectedHour
					: selectedHour)
							+ ":"
							+ (selectedMinute < 10 ? "0" + selectedMinute
									: selectedMinute));
			// Uses the same unpadded form as the tags from fillDateLabel, so the equality checks
			// in setTimeOffset match.
			initialDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DATE) ;
			selectedDate = initialDate;
		}
	}

	public void setLines(List<Machine> lines, int durations) {
		// Set before the adapter calls, so that later slot and hour arithmetic uses the real
		// interval.
		intervalMinutes = durations;
		addLineLabels(lines);
		timeAdapter.setSlots(lines);
		timeAdapter.setSlotMinutes(durations);
	}

	public void setTimeData(Map<Integer, List<String>> times, Date today) {
		// setTimeOffset runs last, after the adapter has the day's unavailable times and the slot
		// length.
		timeAdapter.setUnavailableTimes(times);
		timeAdapter.setSlotMinutes(intervalMinutes);
		setTimeOffset(today);
	}


	/**
	 * Returns false and leaves the intent unchanged unless both a time and a line are selected;
	 * the date extra joins selectedDate and the time, as in 2014-3-8 09:05.
	 */
	public boolean writeSelectionToIntent(Intent intent) {
		Machine line = timeAdapter.getSelectedSlot();
		String time = timeAdapter.getSelectedTime();
		if ((!TextUtils.isEmpty(time)) && (line != null)) {
			intent.putExtra("selectedDate", selectedDate + " " + time);
			intent.putExtra("lineCoed", line.getCode());
			intent.putExtra("lineId", line.getId());
			return true;
		}

		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Maps the first visible slot row to its hour. With no offset and 30-minute slots, row 5
		// gives 5 * 30 / 60 = 2. With hourOffset 10 and slotOffset 1, row 3 gives (3 - 1) * 30 /
		// 60 + 10 + 1 = 12, while rows before slotOffset belong to hour 10.
		int slotHour = 0;
		if (hourOffset > 0) {
			// 通过计算找到slot位于哪个小时之间，知道第几个slot之前是被放在一起的
			if (firstVisibleItem < slotOffset) {
				// 当前偏移量 和 小时偏移量相差一小时之内 小于偏移量都属于当前偏移量所属的小时
				slotHour = hourOffset;
			} else {
				slotHour = (firstVisibleItem - slotOffset) * intervalMinutes
						/ 60 + hourOffset + 1;
			}
		} else {
			slotHour = (int) (firstVisibleItem * intervalMinutes / 60);
		}

		// Indicator rows start at hourOffset, so the row for an hour is the hour minus hourOffset.
		// The indicator scrolls only when that row is off screen, and the highlight moves from the
		// view tagged with the old hour to the one tagged with the new hour.
		if (indicatorAdapter.getSelectedHour() != slotHour) {
			if (indicatorListView.getFirstVisiblePosition() > slotHour - hourOffset
					|| indicatorListView.getLastVisiblePosition() < slotHour - hourOffset) {
				indicatorListView.smoothScrollToPosition(slotHour - hourOffset);
			}
			View selectedTimeTv = indicatorListView
					.findViewWithTag(Integer.valueOf(slotHour));
			if (selectedTimeTv != null) {
				selectedTimeTv.setSelected(true);
			}

			int unSelectedSlot = indicatorAdapter.getSelectedHour();
			View unSelectedTimeTv = indicatorListView
					.findViewWithTag(Integer.valueOf(unSelectedSlot));
			if (unSelectedTimeTv != null) {
				unSelectedTimeTv.setSelected(false);
			}
			indicatorAdapter.setSelectedHour(slotHour);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Type 1 shows loading, 2 shows a failure and enables the text for retry, and 3 shows that
	 * there is no line data; any other value changes nothing.
	 */
	public void setEmptyView(int type) {
		switch (type) {
		case 1:
			progressView.setVisibility(View.VISIBLE);
			refreshText.setText("正在加载，请稍后...");
			refreshText.setEnabled(false);
			break;
		case 2:
			progressView.setVisibility(View.GONE);
			refreshText.setText("加载失败,点击重新加载...");
			refreshText.setEnabled(true);
			break;
		case 3:
			progressView.setVisibility(View.GONE);
			refreshText.setEnabled(false);
			refreshText.setText("没有生产线数据...");
			break;
		default:
			break;

		}
	}

	public void setListViewCallBack(ListViewCallback listViewCallback) {
		this.listViewCallback = listViewCallback;
	}
}
