/*
 * Shows monthly records as rows with the year and month, a volume and an amount of money.
 * setRecords replaces the list but ignores null and keeps the current records. addRecords appends
 * and creates the list on first use. getView highlights positive figures with a shared color span,
 * shows a plain zero otherwise, and reuses rows through an xUtils-injected holder.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.MonthlyVolume;

public class DistributionSSTListAdapter extends BaseAdapter {

	private List<MonthlyVolume> records;
	private Context context;
	/**
	 * One span instance is reused for the text of every row.
	 */
	private ForegroundColorSpan highlightSpan;

	public DistributionSSTListAdapter(Context context) {
		this.context = context;
		highlightSpan = new ForegroundColorSpan(
				Color.parseColor("#7fc333"));
	}

	public void setRecords(List<MonthlyVolume> records) {
		if (records != null) {
			this.records = records;
			notifyDataSetChanged();
		}
	}

	/**
	 * The given list must not be null; the records list is created here if setRecords has never
	 * stored one.
	 */
	public void addRecords(List<MonthlyVolume> records) {
		if (this.records == null) {
			this.records = new ArrayList<MonthlyVolume>();
		}

		this.records.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return records.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_dtb_sst_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MonthlyVolume mv = records.get(position);
		// The label is the year, the character 年, the month, then 月; month 3 ends in "3月".
		holder.timeField.setText(mv.getYear() + "年" + mv.getMonth() + "月");

		// A zero or negative value shows a plain 0, so a recycled row never keeps the last row's
		// figures.
		if (mv.getVolume() > 0) {
			// A volume of 12 shows as "12" in the highlight color, followed by an unstyled 方 unit.
			String value = String.valueOf(mv.getVolume());
			SpannableStringBuilder builder = new SpannableStringBuilder(
					value);

			// The span covers only the digits. With SPAN_EXCLUSIVE_EXCLUSIVE, text added at its
			// edges, such as the unit appended next, does not take the color.
			builder.setSpan(highlightSpan, 0, value.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.weightField.setText(builder);
			holder.weightField.append("方");
		} else
			holder.weightField.setText("0方");

		if (mv.getMoney() > 0) {
			// The money amount follows the same pattern with the 元 unit, so 250 shows as a
			// highlighted "250" followed by 元.
			String value = String.valueOf(mv.getMoney());
			SpannableStringBuilder builder = new SpannableStringBuilder(
					value);

			builder.setSpan(highlightSpan, 0, value.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.commissionField.setText(builder);
			holder.commissionField.append("元");
		} else
			holder.commissionField.setText("0元");

		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.listview_dtb_sst_time)
		TextView timeField;

		@ViewInject(R.id.listview_dtb_sst_commossion_field)
		TextView commissionField;

		@ViewInject(R.id.listview_dtb_sst_weight_field)
		TextView weightField;
	}

}
