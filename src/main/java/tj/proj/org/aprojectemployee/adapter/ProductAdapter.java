/*
 * Lists products with a name, an optional price and an order button. Every row is disabled for
 * list selection, so only the order button responds. One shared ProductClickListener serves every
 * row: it finds the product through the order view's tag and passes it to the ProductOrderListener
 * set by setOrderListener. setOrderVisible shows or hides the button on every row by redrawing.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Product;

public class ProductAdapter extends BaseAdapter{
    private Context context;
    private List<Product> items;
    private boolean orderVisible;

    /**
     * Package-visible so ProductClickListener can reach it; while null, order taps are ignored.
     */
    ProductOrderListener orderListener;

    /**
     * One instance is shared by all rows, which works because each row's product travels in its
     * tag.
     */
    View.OnClickListener clickListener = new ProductClickListener(ProductAdapter.this);

    public ProductAdapter(Context context, List<Product> items) {
        this.context = context;
        this.items = items;
    }

    public void setOrderListener(ProductOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    public void setOrderVisible(boolean orderVisible) {
        this.orderVisible = orderVisible;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returning false for every position stops the list's own item clicks and highlighting.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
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
        ProductViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_product_item_layout, null);
            holder = new ProductViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        Product product = items.get(position);
        holder.nameView.setText(product.getProductName());
        holder.orderView.setOnClickListener(clickListener);
        // A price of 0 or less counts as none: the price view is hidden but keeps its space.
        // Otherwise the price and unit are joined by a space.
        if(product.getPrice() > 0) {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(product.getPrice() + " " + product.getUnit());
        } else {
            holder.priceView.setVisibility(View.INVISIBLE);
        }
        // Reset on every bind so a recycled row orders the product it now shows.
        holder.orderView.setTag(product);
        holder.orderView.setVisibility(orderVisible ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    class ProductViewHolder{
        @ViewInject(R.id.listview_product_name)
        TextView nameView;
        @ViewInject(R.id.listview_product_price)
        TextView priceView;
        @ViewInject(R.id.listview_product_order)
        TextView orderView;
    }

    public interface ProductOrderListener {
        void onOrderClicked(Product product);
    }
}
