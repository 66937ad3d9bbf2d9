/*
 * Binds a list of ActionItem advertisements to rows that show a title and an image loaded through
 * ImageBaseAdapter's displayImage2. Each row is inflated once and then reused through a view
 * holder kept in the view's tag. setAdvertisements swaps the whole backing list and redraws.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.ActionItem;

public class AdvertisementAdapter extends ImageBaseAdapter {
    private List<ActionItem> advertisements;

    public AdvertisementAdapter(Context context, List<ActionItem> advertisements) {
        super(context);
        this.advertisements = advertisements;
        initDisplayOptions(R.mipmap.plugin_camera_no_pictures);
    }

    public void setAdvertisements(List<ActionItem> advertisements) {
        this.advertisements = advertisements;
        notifyDataSetChanged();
    }

    public ActionItem getAdvertisement(int position) {
        // The list must be non-null and the position in range, or the List call throws.
        return advertisements.get(position);
    }

    @Override
    public int getCount() {
        // Unlike the other list adapters, there is no null guard here, so a null list throws a
        // NullPointerException as soon as the list view asks for a count.
        return advertisements.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdvertisement(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot and not a particular advertisement
        // once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionItem advertisement = getAdvertisement(position);
        AdvertisementViewHolder viewHolder;
        // A null convertView means nothing can be reused: inflate the layout and cache its two
        // child views. Otherwise reuse the holder stored in the tag.
        if (convertView == null) {
            viewHolder = new AdvertisementViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.advertisement_item_layout, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.advertisement_item_title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.advertisement_item_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdvertisementViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(advertisement.getName());
        displayImage2(advertisement.getImgUrl(), viewHolder.imageView);
        return convertView;
    }

    /**
     * Holds the looked-up child views so that reused rows skip findViewById.
     */
    class AdvertisementViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
