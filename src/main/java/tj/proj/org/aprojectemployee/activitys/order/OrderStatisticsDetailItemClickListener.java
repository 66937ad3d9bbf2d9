/*
 * AdapterView item-click listener that holds an OrderStatisticsDetailActivity. Its onItemClick
 * body is empty, so tapping a row starts nothing.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.view.View;
import android.widget.AdapterView;

class OrderStatisticsDetailItemClickListener implements AdapterView.OnItemClickListener{

    OrderStatisticsDetailItemClickListener(OrderStatisticsDetailActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    final OrderStatisticsDetailActivity activity;
}
