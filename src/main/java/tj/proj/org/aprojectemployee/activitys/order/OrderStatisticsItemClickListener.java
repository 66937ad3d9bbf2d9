/*
 * Opens OrderStatisticsDetailActivity for a tapped order row and passes the order's project id
 * under the extra "ProjectId". A row whose adapter item is null starts nothing.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.model.Order;

class OrderStatisticsItemClickListener implements AdapterView.OnItemClickListener{
    OrderStatisticsItemClickListener(OrderStatisticsActivity activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the list adapter holds Order items; any other item type throws
        // ClassCastException here.
        Order order = (Order)parent.getItemAtPosition(position);
        if(order!=null){
            Intent intent = new Intent(this.activity, OrderStatisticsDetailActivity.class);
            intent.putExtra("ProjectId", order.getProjectId());

            activity.startActivity(intent);
        }
    }

    final OrderStatisticsActivity activity;
}
