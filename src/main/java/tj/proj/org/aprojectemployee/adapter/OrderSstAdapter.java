/*
 * Lists orders by project name and delivery place, reusing row views whose holders are filled by
 * xUtils annotation injection. setItems replaces the list and addItems extends it, and both
 * redraw.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Order;

public class OrderSstAdapter extends ImageBaseAdapter{
    private List<Order> items;

    public OrderSstAdapter(Context context, List<Order> items) {
        super(context);
        this.items = items;
    }

    public void setItems(List<Order> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends into the same list object that was given to the constructor or setItems, so the
     * caller's list grows too. A null list is first replaced by a new one.
     */
    public void addItems(List<Order> list) {
        if(items == null) {
            items = new ArrayList<Order>();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the adapter can be built before any data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder = null;
        // Only a fresh view is inflated and injected; a recycled one brings its holder in its tag.
        // context is inherited from ImageBaseAdapter.
        if(convertView == null) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_order_sst_item, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        Order or = items.get(position);
        holder.nameView.setText(or.getProjectName());
        holder.addressView.setText(or.getADeliveryPlace());

        return convertView;
    }

    class OrderViewHolder{
        @ViewInject(R.id.listview_order_sst_name)
        private TextView nameView;

        @ViewInject(R.id.listview_order_sst_address)
        private TextView addressView;
    }
}
