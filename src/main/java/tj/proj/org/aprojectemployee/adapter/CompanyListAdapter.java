/*
 * Lists Supplier companies with a name, address, rating, distance and logo. The first match of the
 * current search keyword in the name is shown in red. The list can be replaced, appended to or
 * shrunk by one supplier, and each of these redraws at once. setSearchKeyword and setUserLocation
 * do not redraw, so they only take effect the next time rows are bound. The distance column
 * depends on the sort mode fixed at construction: 69 formats a distance carried by the supplier,
 * and 70 computes one from the user's location.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.utils.DensityUtil;
import tj.proj.org.aprojectemployee.utils.GeoUtil;
import tj.proj.org.aprojectemployee.views.ImageViewCircle;

public class CompanyListAdapter extends ImageBaseAdapter {
    private List<Supplier> companies;
    private ForegroundColorSpan highlightSpan;
    private String searchKeyword;
    private LocationInfo userLocation;
    /**
     * The -1 default is always overwritten by the constructor. A mode other than 69 or 70 never
     * writes the distance view, so a reused row keeps whatever distance text it last showed.
     */
    private int sortMode = -1;
    private int logoSize;

    public CompanyListAdapter(Context context, List<Supplier> companies, int sortType) {
        super(context);
        this.companies = companies;
        this.sortMode = sortType;
        // A single red span is shared by every row's freshly built title string.
        highlightSpan = new ForegroundColorSpan(Color.RED);
        // The logo request width is twice 48 dp in pixels. For example, if dpToPx turns 48 into
        // 96, logoSize is 192 and the URL ends in "?w=192".
        logoSize = DensityUtil.dpToPx(context, 48) * 2;
        initDisplayOptions(R.mipmap.default_company_logo);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setCompanies(List<Supplier> companies) {
        this.companies = companies;
        notifyDataSetChanged();
    }

    public void setUserLocation(LocationInfo location) {
        this.userLocation = location;
    }

    public void removeCompany(Supplier company) {
        if (company != null && companies != null) {
            // Removal matches through Supplier.equals and only affects the first match. A null
            // supplier or a null list is ignored.
            companies.remove(company);
            notifyDataSetChanged();
        }
    }

    public void addCompanies(List<Supplier> suppliers) {
        if (companies == null) {
            companies = new ArrayList<Supplier>();
        }
        // The suppliers are appended to the list object that was passed in earlier, so the
        // caller's list grows too. A null argument throws.
        companies.addAll(suppliers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getCount tolerates a null list by reporting zero rows, so getItem and getView are never
        // asked for a position in that case.
        return companies != null ? companies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_company_list, null);
            holder = new CompanyViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }

        Supplier supplier = companies.get(position);
        Log.i("CompanyListAdapter","-Latitude->>"+supplier.getLatitude()+"-Longitude->>"+supplier.getLongitude());

        String companyName = supplier.getName();
        SpannableString title = new SpannableString(companyName);

        if (!TextUtils.isEmpty(searchKeyword)) {
            // Matching is case-sensitive and only the first occurrence is highlighted. For
            // example, the name "Alpha Beta" with the keyword "Beta" gives index 6, and the span
            // covers 6 to 10.
            int index = companyName.indexOf(searchKeyword);
            if (index >= 0) {
                title.setSpan(highlightSpan, index, index + searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.nameView.setText(title);
        holder.addressView.setText(supplier.getAddress());
        holder.ratingBar.setRating((float) supplier.getAppraisal());
        switch (sortMode) {
            case 69: // distance supplied with the item
                // The supplier's distance is multiplied by 1000 before formatting, so 2.5 is
                // passed on as 2500.0.
                holder.distanceView.setText(GeoUtil.formatDistance(supplier.getDistance() * 1000.0));
                break;

            case 70: // distance computed from the user's location
                double distance = 0;
                // The distance is computed only when a user location is known and both supplier
                // coordinates are above zero. Any coordinate at or below zero falls back to the
                // fixed "0.0m" text.
                if (userLocation != null && supplier.getLatitude() > 0 && supplier.getLongitude() > 0) {
                    distance = GeoUtil.calculateDistance(supplier.getLatitude(), supplier.getLongitude(),
                            userLocation.getLatitude(), userLocation.getLongitude());
                    holder.distanceView.setText(GeoUtil.formatDistance((distance)));
                } else {
                    holder.distanceView.setText("0.0m");
                }
                break;
        }
        // The width query parameter is appended straight onto the image URL string.
        displayImage2(supplier.getImgUrl() + "?w=" + logoSize, holder.logo);
        return convertView;
    }

    /**
     * ViewUtils.inject fills each field from the view with the annotated id.
     */
    private class CompanyViewHolder {
        @ViewInject(R.id.listview_follow_company_icon)
        private ImageViewCircle logo;
        @ViewInject(R.id.listview_follow_company_name)
        private TextView nameView;
        @ViewInject(R.id.listview_follow_company_address)
        private TextView addressView;
        @ViewInject(R.id.listview_follow_company_distance)
        private TextView distanceView;
        @ViewInject(R.id.listview_follow_ratingBar)
        private RatingBar ratingBar;
    }
}
