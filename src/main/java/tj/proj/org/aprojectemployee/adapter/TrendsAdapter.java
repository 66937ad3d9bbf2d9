/*
 * Lists articles by title and creation date, reusing row views whose TrendViewHolder is filled by
 * findViewById once per inflate. setTrends replaces the list and addTrends appends to it, and each
 * redraws.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Article;
import tj.proj.org.aprojectemployee.utils.DateUtil;

public class TrendsAdapter extends BaseAdapter{

	class TrendViewHolder {
		private TextView timeView;
		private TextView titleView;
	}

	private List<Article> trends;
	private Context context;

	public TrendsAdapter(Context context, List<Article> trends) {
		this.trends = trends;
		this.context = context;
	}

	public void setTrends(List<Article> trends) {
		this.trends = trends;
		notifyDataSetChanged();
	}

    /**
     * Appends into the list object passed in earlier, so the caller's list grows too. A null list
     * is first replaced with a new one.
     */
    public void addTrends(List<Article> trends) {
        if(this.trends == null) {
            this.trends = new ArrayList<Article>();
        }
        this.trends.addAll(trends);
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return trends.size();
	}

	@Override
	public Object getItem(int position) {
		return trends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrendViewHolder holder = null;
		// Lookups happen only on inflate; recycled views bring their holder in the tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_trendst_index_item, null);
			holder = new TrendViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.trendst_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.trendst_time);
			convertView.setTag(holder);
		} else {
			holder = (TrendViewHolder) convertView.getTag();
		}
		
		Article trend = (Article) getItem(position);
		// Only the date part of the creation time is shown, via DateUtil.getDatePart.
		holder.timeView.setText(DateUtil.getDatePart(trend.getCreationTime()));
		holder.titleView.setText(trend.getTitle());
		
		return convertView;
	}

}
